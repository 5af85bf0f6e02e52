/*
 * Integer type codes that IData implementations return from getType to identify themselves.
 * Client-side objects use the 8100 to 8109 range and server-side objects use 8110 to 8114. Each
 * code is distinct, so a code names exactly one object kind.
 */
package com.welterio.message.utils;

public class MESSAGE_OBJECT_TYPES {
	
	/**
	 * Client-side codes, one per client object kind, 8100 through 8109.
	 */
	public static final int MESSAGE_CLIENT_OBJECT 					=8100;
	public static final int MESSAGE_CLIENT_SEND_OBJECT 				=8101;
	public static final int MESSAGE_CLIENT_DATAMESSAGE__OBJECT 		=8102;
	public static final int MESSAGE_CLIENT_TRANSFERMESSAGE__OBJECT 	=8103;
	public static final int MESSAGE_CLIENT_GLOBAL_OBJECT 			=8104;
	public static final int MESSAGE_CLIENT_HANDLER_OBJECT 			=8105;
	public static final int MESSAGE_CLIENT_OPERATE_OBJECT 			=8106;
	public static final int MESSAGE_CLIENT_SESSION_MONITOR_OBJECT 	=8107;
	public static final int MESSAGE_CLIENT_LOGINMESSAGE_OBJECT 		=8108;
	public static final int MESSAGE_CLIENT_MESSAGERECEIVER_OBJECT 	=8109;
	
	/**
	 * Server-side codes start at 8110, right after the client range.
	 */
	public static final int MESSAGE_SERVER_OBJECT 					=8110;
	public static final int MESSAGE_SERVER_GLOBAL_OBJECT 			=8111;
	public static final int MESSAGE_SERVER_CACHEMESSAGE_OBJECT 		=8112;
	public static final int MESSAGE_SERVER_MESSAGEDAO_OBJECT 		=8113;
	public static final int MESSAGE_SERVER_CACHE2DB_OBJECT 			=8114;
	
	
	
	
	
	
}
