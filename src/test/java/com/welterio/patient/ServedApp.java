package com.welterio.patient;

import com.welterio.patient.app.App;

import stubserver.StubServer;

/**
 * The app's own App, started after the stand-in server, as the backend runs before a user opens the app
 * (App.onCreate already asks it for the enum tree). With -Dserver.running=true the stand-in server that the
 * README starts is used instead.
 */
public class ServedApp extends App {
	@Override
	public void onCreate() {
		if (!Boolean.getBoolean("server.running")) {
			try {
				StubServer.start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		super.onCreate();
	}
}
