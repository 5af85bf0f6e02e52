/*
 * Runs message commands on a worker thread through one MessageUtils instance and reports the
 * outcome to the handler with SendResult. ctSendMsg sends a single message and reports a
 * BooleanCmdResult. ctGetMsg receives the pending messages and picks a result class by their
 * count. Any other type throws, which CmdRunnable.run reports as B_TH_RUN_EXCEPTION.
 */
package com.welterio.cmd.async;

import android.os.Handler;

import com.welterio.cmd.ICmd;
import com.welterio.cmd.IGetMsgCmd;
import com.welterio.cmd.ISendMsgCmd;
import com.welterio.cmd.impl.ext.BooleanCmdResult;
import com.welterio.cmd.impl.ext.MsgCmdResult;
import com.welterio.cmd.impl.ext.MsgListCmdResult;
import com.welterio.common.utils.MessageUtils;
import com.welterio.message.dataImpl.DataMessage;

import java.util.List;

/**
 * resolve message command.
 * 
 *
 */
public final class MINAResolver extends CmdRunnable {
	
	static {
		TAG = "MINAResolver";
	}
	
	/**
	 * Static, so every MINAResolver thread calls the same MessageUtils object.
	 */
	private static MessageUtils msgUtils = MessageUtils.getInstance();
	
	public MINAResolver(int cmdMark, ICmd cmd, Handler sender) {
		super(cmdMark, cmd, sender);
	}
	
	@Override
	public void OnRun(ICmd.CmdType type, ICmd cmd) {
		
		MsgCmdResult msgResult = null;
		switch(type) {
		case ctSendMsg:
			ISendMsgCmd sendMsg = (ISendMsgCmd) cmd;
			BooleanCmdResult boolResult = new BooleanCmdResult();
			// setResult(true) is called only when sendMessage returns true; on false the result is
			// sent without it being set.
			if(msgUtils.sendMessage(sendMsg.getUserName(), sendMsg.getPassword(),
					sendMsg.getRoleIdStr(), sendMsg.getHost(), sendMsg.getPort(),
					sendMsg.getReceiver(), sendMsg.getKind(), sendMsg.getMsgKind(),
					sendMsg.getContent(), sendMsg.getLevel(), sendMsg.getPeriodOfValidity(),
					sendMsg.isForGroup()) == true) {
				boolResult.setResult(true);
			}
			
			SendResult(cmd, boolResult);
			break;
			
		case ctGetMsg:
			IGetMsgCmd getMsg = (IGetMsgCmd) cmd;
			List<DataMessage> msgList = msgUtils.receiveMessage(getMsg.getUserName(),
				getMsg.getPassword(), getMsg.getRoleIdStr(), getMsg.getHost(),
				getMsg.getPort(), getMsg.getMillis());
			
			// Count 0 sends an empty MsgCmdResult and count 1 sends a MsgCmdResult with that
			// message. A larger count, for example 3, sends one MsgListCmdResult holding all
			// three. A null list would throw here and be reported as a run exception.
			switch(msgList.size()) {
			case 0:
				msgResult = new MsgCmdResult();
				SendResult(cmd, msgResult);
				break;
			case 1:
				msgResult = new MsgCmdResult();
				msgResult.setMessage(msgList.get(0));
				SendResult(cmd, msgResult);
				break;
			default:
				MsgListCmdResult msgListResult = new MsgListCmdResult();
				msgListResult.setMessages(msgList);
				SendResult(cmd, msgListResult);
				break;
			}
			break;
		default:
			throw new IllegalArgumentException("cmd type is wrong.");
		}// switch cmd type.
	}
}
