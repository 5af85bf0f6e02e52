/*
 * Worker loop that hands the command object to the subclass's OnRun, sleeps one minute and repeats
 * while the run flag stays set; the constructor also registers the thread as the command's return
 * listener.
 */
package com.welterio.services;

import android.util.Log;

import com.welterio.cmd.async.AsyncCmd;

public abstract class ServiceThread extends Thread implements AsyncCmd.OnCmdReturn{
	public static final String TAG="ServiceThread";

	private static int WAIT_MILLIS=1000*60;
	private static int JOIN_MILLIS=1000*60+1000*30;

	private AsyncCmd asyncCmd=null;
	
	private boolean isRun=false;
	
	public ServiceThread(AsyncCmd asyncCmd)
	{
		this.asyncCmd=asyncCmd;
		asyncCmd.setOnCmdReturn(this);
	}
	
	@Override
	public void run() 
	{
		Log.v(TAG, "ServiceThread run...");
		while(isRun)
		{
			try
			{
				OnRun(asyncCmd);
				sleep(WAIT_MILLIS);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		Log.v(TAG, "ServiceThread run end.");
	}
	
	public void StopThread()
	{
		isRun=false;
		try {
			// Interrupting ends the sleep at once; the exception is caught inside the loop, which
			// then sees the cleared flag and exits. join then waits at most 90 s (60000 + 30000
			// ms).
			interrupt();
			join(JOIN_MILLIS);
		}
		catch (InterruptedException e){
			e.printStackTrace();
		}
	}
	
	public void StartThread()
	{
		isRun=true;
		this.start();
	}

	protected abstract void OnRun(AsyncCmd cmd);
}
