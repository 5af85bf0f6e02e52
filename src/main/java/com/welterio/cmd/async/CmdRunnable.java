package com.welterio.cmd.async;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welterio.cmd.ICmd;
import com.welterio.cmd.ICmdResult;

/**
 * an abstract class when parser command.
 *
 */
public abstract class CmdRunnable extends Thread {
	
	protected static String TAG = "CmdRunnable";
	/**
	 * Resolvers that walk several commands check this between steps; setRun(false) stops them
	 * before the next step.
	 */
	protected boolean isRun = true;// command whether to run continue.
	
	private int cmdMark = ICmd.UNKNOW_MARK;// command mark let's the system distinguish what type of command.
	private ICmd cmd = null;// command.
	private Handler sender = null;// command parser after invoke method.
	
	@SuppressWarnings("unused")
	private CmdRunnable() {};
	
	public CmdRunnable(int cmdMark, ICmd cmd, Handler sender) {
		
		this.cmdMark = cmdMark;
		this.cmd = cmd;
		this.sender = sender;
	};
	
	/**
	 * abstract method parser command.
	 * @param cmd
	 */
	public abstract void OnRun(ICmd.CmdType cmdType, ICmd cmd);
	
	/**
	 * do a command.
	 */
	public void run() {
		
		// Any exception from OnRun, including a failed cast of a mismatched command, is reported
		// as B_TH_RUN_EXCEPTION with no result object.
		try {
			switch(cmd.getCmdType()) {
			case ctUnknow:
				// Message layout: what holds the command mark, arg1 the command serial, and arg2
				// the status code.
				Message msg = sender.obtainMessage(cmdMark);
				msg.arg1 = cmd.getSerial();
				msg.arg2 = AsyncCmd.B_TH_TYPE_UNKNOW;
				sender.sendMessage(msg);
				break;
			default:
				OnRun(cmd.getCmdType(), cmd);
				break;
			}
		} catch(Exception e) {
			
			Log.v(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
			Message msg = sender.obtainMessage(cmdMark);
			msg.arg1 = cmd.getSerial();
			msg.arg2 = AsyncCmd.B_TH_RUN_EXCEPTION;
			sender.sendMessage(msg);
		}
	}
	
	/**
	 * send result.
	 * @param cmd
	 * @param result
	 */
	protected void SendResult(ICmd cmd, ICmdResult result) {
		
		Message msg = sender.obtainMessage(cmdMark, result);
		msg.arg1 = cmd.getSerial();
		// Delivered results also carry B_NULL_VALUE in arg2; the result object itself rides in
		// obj.
		msg.arg2 = AsyncCmd.B_NULL_VALUE;
		sender.sendMessage(msg);
	}
	
	/**
	 * set thread whether to running keeping.
	 * @param isRun
	 */
	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}
	
	public ICmd getCmd() {
		return cmd;
	}
	
	public int getCmdMark() {
		return cmdMark;
	}
}
