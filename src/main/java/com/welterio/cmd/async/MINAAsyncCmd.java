/*
 * AsyncCmd subclass whose factory wraps each command sent in a MINAResolver thread reporting to
 * this handler.
 */
package com.welterio.cmd.async;

import android.os.Handler;

import com.welterio.cmd.ICmd;

/**
 * The async message command.
 *
 */
public class MINAAsyncCmd extends AsyncCmd {
	
	protected CmdRunnable CreateCmd(int cmdMark, ICmd cmd, Handler handler) {
		return new MINAResolver(cmdMark, cmd, handler);
	}
}
