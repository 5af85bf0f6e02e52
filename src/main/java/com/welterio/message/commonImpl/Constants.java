/*
 * Holds the shared string constants for the messaging code. The dotted lowercase strings have the
 * form of configuration keys. The others are fixed values: default credentials, the group name for
 * everyone, login result codes and send/receive mode markers.
 */
package com.welterio.message.commonImpl;

/**
 * 常量字符串
 */
public class Constants {

	/**
	 * Keys for the server handler, host and port settings.
	 */
	public static final String MESSAGE_SERVERHANDLER = "message.server.handler";
	public static final String MESSAGE_SERVER_HOST = "message.server.host";
	public static final String MESSAGE_SERVER_PORT = "message.server.port";
	
	public static final String MESSAGE_RECEIVER = "message.receiver";
	public static final String MESSAGE_EXTEND = "message.extend";

	public static final String MESSAGE_USERNAME = "message.username";
	/**
	 * Default values paired with the username and password keys above.
	 */
	public static final String DEFULAT_USERNAME = "ADMIM";
	public static final String MESSAGE_PASSWORD = "message.password";
	public static final String DEFULAT_PASSWORD = "YOUR_DEFAULT_PASSWORD";
	public static final String GRPUP_ALL = "ALL";
	/**
	 * Login outcome strings: wrong password, wrong username or success.
	 */
	public static final String LOGIN_AUTHORITY_PASSWORD_WRONG = "password_wrong";
	public static final String LOGIN_AUTHORITY_USERNAME_WRONG = "username_wrong";
	public static final String LOGIN_AUTHORITY_SUCCESS = "login_success";
	
	/**
	 * Mode markers for a side that only sends or only receives.
	 */
	public static final String ONLY_SEND = "only_send";
	public static final String ONLY_RECEIVE = "only_receive";
	
	public static final String PLATFORM = "PLATFORM";
}
