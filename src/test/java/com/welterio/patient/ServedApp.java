package com.welterio.patient;

import com.welterio.patient.app.App;

import java.net.BindException;

import stubserver.StubServer;

/**
 * The app's own App, started after the stand-in server, as the backend runs before a user opens the app
 * (App.onCreate already asks it for the enum tree). A server already running on the ports is used as it is.
 */
public class ServedApp extends App {
	@Override
	public void onCreate() {
		try {
			StubServer.start();
		} catch (BindException e) {
			// the README's stand-in server is running
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}
