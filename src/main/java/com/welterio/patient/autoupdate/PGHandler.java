/*
 * Receives the download thread's progress and completion messages and calls AUMDLDialog on the
 * looper of the thread that created the handler.
 */
package com.welterio.patient.autoupdate;

import android.os.Handler;
import android.os.Message;

public class PGHandler extends Handler
{

	private AUMDLDialog dlDialog = null;

	private PGHandler()
	{
	}

	public PGHandler(AUMDLDialog dlDialog)
	{
		this();
		this.dlDialog = dlDialog;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Unknown message codes are ignored.
		switch (msg.what)
		{
			case AUMDLDialog.DOWN_UPDATE:
				dlDialog.RefreshProgress();
				break;
			case AUMDLDialog.DOWN_OVER:
				dlDialog.InstallApk();
				break;
			default:
				break;
		}
	}

}
