/*
 * Android service base that builds one worker thread on the first start request, starts it, and
 * stops it when the service is destroyed; subclasses supply both the command object and the
 * thread. The command is made in onCreate, which the system runs before onStartCommand, so the
 * thread receives it.
 */
package com.welterio.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welterio.app.utils.NotificationSender;
import com.welterio.cmd.async.AsyncCmd;

public abstract class BGService extends Service {
	
	public static final String TAG="BGService";
	
	private static NotificationSender notificationSender=null;

	private AsyncCmd asyncCmd=null;
	private ServiceThread bgThread=null;
	
	public BGService()
	{

	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		asyncCmd=CreateAsyncCmd();
	}	
	
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.v(TAG, "onStartCommand");
		// Because the method is synchronized, later start requests find the thread already set and
		// do nothing.
		if(bgThread==null)
		{
			bgThread=CreateServiceThread(asyncCmd,notificationSender);
		
			bgThread.StartThread();
			Log.v(TAG, "start thread.");
		}

		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		bgThread.StopThread();
	}
	
	protected abstract AsyncCmd CreateAsyncCmd();
	protected abstract ServiceThread CreateServiceThread(AsyncCmd asyncCmd,NotificationSender notificationSender);
}
