/*
 * Supplies the BGService base with a MINA-based async command and a PushThread built on it,
 * through its two factory overrides.
 */
package com.welterio.patient.service;

import com.welterio.app.utils.NotificationSender;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.async.MINAAsyncCmd;
import com.welterio.services.BGService;
import com.welterio.services.ServiceThread;

public class PushService extends BGService{

	@Override
	protected AsyncCmd CreateAsyncCmd() {
		return new MINAAsyncCmd();
	}

	@Override
	protected ServiceThread CreateServiceThread(AsyncCmd aAsyncCmd,NotificationSender aSender) {
		// The thread receives only the command; the sender passed in here is not handed on, since
		// PushThread builds its own sender per message.
		return new PushThread(aAsyncCmd);
	}
	
}
