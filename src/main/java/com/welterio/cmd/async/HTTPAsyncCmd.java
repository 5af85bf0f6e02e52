/*
 * AsyncCmd subclass whose factory makes each thread Send starts an HTTPResolver reporting to this
 * handler.
 */
package com.welterio.cmd.async;

import android.os.Handler;

import com.welterio.cmd.ICmd;

/**
 * async execute http command.
 *
 */
public class HTTPAsyncCmd extends AsyncCmd {
	
	protected CmdRunnable CreateCmd(int cmdMark, ICmd cmd, Handler handler) {
		return new HTTPResolver(cmdMark, cmd, handler);
	}
}
