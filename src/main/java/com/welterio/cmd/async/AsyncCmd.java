package com.welterio.cmd.async;

import android.os.Handler;
import android.os.Message;

import com.welterio.cmd.ICmd;
import com.welterio.cmd.ICmdList;
import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.impl.SendCmd;

import java.util.ArrayList;
import java.util.List;

/**
 * with async process all command.
 * 
 *
 */
public abstract class AsyncCmd extends Handler {
	
	/**
	 * These status codes travel in msg.arg2 and reach OnCmdReturn.CmdResult as errCode.
	 */
	public static final int B_TH_RUN_EXCEPTION = Integer.MIN_VALUE;// run exception.
	public static final int B_NULL_VALUE = Integer.MIN_VALUE + 1;// object is null.
	public static final int B_TH_TYPE_UNKNOW = Integer.MIN_VALUE + 3;// command type is unknow.
	
	private OnCmdReturn onCmdReturn = null;// an interface when command be have.
	
	private OnCmdSend onCmdSend = null;// an interface when a command be send.
	private List<CmdRunnable> runnableList = new ArrayList<CmdRunnable>();// save all thread which running command.
	private ISendCmd sendCmd = new SendCmd();// send command info.
	
	/**
	 * find those are terminated and clear from list.
	 */
	private void ClearThread() {
		
		// Removing at i shifts the next entry into slot i, so i is stepped back to check that slot
		// again and no terminated thread is skipped.
		for(int i = 0; i < runnableList.size(); i ++) {
			switch(runnableList.get(i).getState()) {
			case TERMINATED:
				runnableList.remove(i);
				i --;
				break;
			}// switch end.
		}
	}
	
	/**
	 * run command.
	 * @param cmd
	 */
	public void Send(ISendCmd.SendType type, ICmd cmd) {
		// Send and Close both lock runnableList, so a send never adds threads while Close is
		// joining and clearing them.
		synchronized(runnableList) {
			ClearThread();
			// sendCmd is one shared instance, so every Send overwrites its type and command, and
			// callbacks see only the latest send.
			sendCmd.setSendType(type);
			sendCmd.setCmd(cmd);// send type and command.
			if(onCmdSend != null) onCmdSend.BeforeSend(sendCmd);
			
			CmdRunnable sr = null;
			switch(type) {
			case stSerial:// serial do commands.
				// Serial mode starts one thread for the whole command, so a list command's
				// elements are walked in order inside that thread.
				sr = CreateCmd(cmd.getMark(), cmd, this);
				runnableList.add(sr);
				sr.start();
				break;
			case stConcurrence:// concurrence do commands.
				switch(cmd.getCmdMode()) {
				case cmSingle:// command is a single command.
					sr = CreateCmd(cmd.getMark(), cmd, this);
					runnableList.add(sr);
					sr.start();
					break;
				case cmList:// command is a command list.
					// Every element thread reports the list's mark as msg.what, so results are
					// matched to their element by the serial in arg1.
					int markCmd = cmd.getMark();
					ICmdList cmdList = (ICmdList) cmd;
					List<ICmd> list = cmdList.getCmdList();
					for(int i = 0; i < list.size(); i ++) {
						sr = CreateCmd(markCmd, list.get(i), this);
						runnableList.add(sr);
						sr.start();
					}
					break;
				default:
					throw new IllegalArgumentException("cmd mode is wrong.");
				}
				break;
			default:
				throw new IllegalArgumentException("send cmd type is wrong.");
			}
		}
	}
	
	/**
	 * command run result.
	 */
	@Override
	public void handleMessage(Message msg) {
		
		// Runs on the handler's looper thread. On the unknown-type and run-exception paths msg.obj
		// is null, so ret is null.
		if(onCmdReturn != null) onCmdReturn.CmdResult(msg.what, msg.arg1, msg.arg2, (ICmdResult)msg.obj);
		if(onCmdSend != null) {
			// The counter is decremented only while an OnCmdSend listener is set.
			sendCmd.DecrementCmdCount();// command counter minus one.
			onCmdSend.AfterReturn(sendCmd);
		}
	}
	
	public void setOnCmdReturn(OnCmdReturn onCmdReturn) {
		this.onCmdReturn = onCmdReturn;
	}
	
	public void setOnCmdSend(OnCmdSend onCmdSend) {
		this.onCmdSend = onCmdSend;
	}
	
	/**
	 * auto create command.
	 * @param cmdMark
	 * @param cmd
	 * @param handler
	 * @return
	 */
	protected abstract CmdRunnable CreateCmd(int cmdMark, ICmd cmd, Handler handler);
	
	public interface OnCmdSend {
		
		/**
		 * before send command notice.
		 * @param sender
		 * @return
		 */
		int BeforeSend(ISendCmd sender);
		
		/**
		 * when receive command result notice.
		 * @param sender
		 * @return
		 */
		int AfterReturn(ISendCmd sender);
	}
	
	public interface OnCmdReturn {
		
		/**
		 * when parser a command after notice.
		 * @param cmdMark
		 * @param serial
		 * @param errCode
		 * @param ret
		 */
		void CmdResult(int cmdMark, int serial, int errCode, ICmdResult ret);
	}
	
	public void Close() {
		synchronized(runnableList) {
			for(int i = 0; i < runnableList.size(); i ++) {
				CmdRunnable run = runnableList.get(i);
				if(run != null) {
					try {
						run.setRun(false);
						// join blocks until the thread returns. setRun(false) only ends loops that
						// check isRun, so a thread inside a blocking call is waited out.
						run.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			runnableList.clear();
		}
	}
}
