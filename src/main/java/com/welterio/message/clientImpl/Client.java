/*
 * Sets up and opens the client's connection to the message server over Apache MINA. getInstance
 * fills an environment with host, port, credentials and a MessageReceiver and runs Init, which
 * checks them and keeps the host, port and receiver; a connect method must then be called to open
 * a socket and log in. Each connect variant builds a fresh connector that serializes Java objects,
 * publishes the new session in ClientGlobal.session and logs in through MessageOperator, which
 * reads that same static field. The variants differ only in the login kind they send (empty,
 * only_send or only_receive) and in whether host and port come as arguments or from Init.
 */
package com.welterio.message.clientImpl;

import com.welterio.base.component.IComponent;
import com.welterio.base.env.IEnv;
import com.welterio.base.env.impl.Env;
import com.welterio.message.client.IClient;
import com.welterio.message.commonImpl.ClientGlobal;
import com.welterio.message.utils.MESSAGE_OBJECT_TYPES;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class Client implements IClient {
	
	/**
	 * Port parsed in Init; used by the connect variants that take no host or port.
	 */
	private int iPort;
	
	/**
	 * Starts as rsUnknow; Init moves it to rsRunning on success, or to rsFailed when host, port or
	 * receiver is missing or the receiver has the wrong type.
	 */
	private IComponent.RunStatus runStatus = IComponent.RunStatus.rsUnknow;
	
	/**
	 * Session from the last connect attempt; every connect variant copies it into
	 * ClientGlobal.session.
	 */
	private IoSession session = null;
	
	/**
	 * Handler set on every connector, so it gets each message of the session; null until Init
	 * succeeds.
	 */
	private MessageReceiver messageReceiver = null;
	
	/**
	 * Host kept by Init, replaced by the server.host system property where that is set.
	 */
	private String host = null;
	
	/**
	 * Builds a client and runs Init on the given settings, returning null if Init returns false or
	 * throws, for example when host is null. It does not connect: call connect, connectOnlySend or
	 * connectOnlyReceive afterwards.
	 */
	public static Client getInstance(String host, String port, String username, String password,
			String extend, MessageReceiver messageReceiver) {
		
		Client client = new Client();
		
		Env env = new Env();
		
		env.setAttr("message.server.host", host);
		
		env.setAttr("message.server.port", port);
		
		env.setAttr("message.username", username);
		
		env.setAttr("message.password", password);
		
		env.setAttr("message.extend", extend);
		
		env.setAttr("message.receiver", messageReceiver);
		
		boolean flag = false;
		
		try {
			
			flag = client.Init(env);
			
			if (flag) {
				return client;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
	}

	/**
	 * Validates the environment and keeps host, port and receiver; returns true when the client
	 * ends up running and false for any status outside the listed cases.
	 */
	public boolean Init(IEnv env) throws Exception {

		String host;
		String port;
		
		boolean result = false;

		// Login state is cleared on every call, even when already running, so after a later Init
		// the authority-checked sends fail until a new login succeeds.
		ClientGlobal.sessionId = null;
		
		ClientGlobal.authorityForMessage = false;
		
		// The whole environment, credentials included, is published for any code reading
		// ClientGlobal.env; Init itself reads only host, port and receiver.
		ClientGlobal.env = env;
		
		// rsUnknow, rsInitializing and rsFailed all re-run validation, so a failed client can be
		// initialized again with a corrected environment; rsRunning returns true without
		// re-reading anything.
		switch (runStatus) {
		case rsUnknow:
		case rsInitializing:
		case rsFailed:
			runStatus = IComponent.RunStatus.rsInitializing;

			
			host = (String) env.getAttr("message.server.host");
			if (host == null) {
				runStatus = IComponent.RunStatus.rsFailed;
				throw new IllegalArgumentException("message.server.host is null.");
			}
			
			// server.host, where set, points the push channel at another machine
			this.host = System.getProperty("server.host", host);

			port = (String) env.getAttr("message.server.port");
			if (port == null) {
				runStatus = IComponent.RunStatus.rsFailed;
				throw new IllegalArgumentException("message.server.port is null.");
			}
			
			// A receiver of any other type makes the cast throw ClassCastException, which is
			// rethrown as IllegalArgumentException.
			try {
				this.messageReceiver = (MessageReceiver) env.getAttr("message.receiver");
			} catch (Exception e) {
				runStatus = IComponent.RunStatus.rsFailed;
				throw new IllegalArgumentException("message.receiver is not instance of MessageReceiver.");
			}
			
			if (this.messageReceiver == null) {
				runStatus = IComponent.RunStatus.rsFailed;
				throw new IllegalArgumentException("message.receiver is null.");
			}
			
			// Example: port "8080" gives iPort 8080, while "80a" throws IllegalArgumentException.
			try {
				iPort = Integer.parseInt(port);
			} catch (Exception e) {
				throw new IllegalArgumentException("message.server.port format wrong.");
			}
			
			runStatus = IComponent.RunStatus.rsRunning;

			result = true;
			break;
		case rsRunning:
			result = true;
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Opens a new connection to the given host and port and logs in; returns true only when the
	 * server answers login_success.
	 */
	public boolean connect(String host, int port, String username, String password,
			String extend) {
		
		boolean res = false;
		
		IoConnector connector = new NioSocketConnector();
		
		// The connection attempt gives up after 1000 ms.
		connector.setConnectTimeoutMillis(1000L);
		
		// Read operations let MessageOperator fetch replies with session.read() while the handler
		// still receives each message.
		connector.getSessionConfig().setUseReadOperation(true);
		
		// Messages go over the wire as serialized Java objects, so both ends need the same message
		// classes.
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(
				new ObjectSerializationCodecFactory()));
		
		// messageReceiver comes from Init, so Init must have succeeded first.
		connector.setHandler(messageReceiver);
		
		try {
			
			ConnectFuture connectFuture = 
					connector.connect(new InetSocketAddress(host, port));
			connectFuture.awaitUninterruptibly();
			
			// getSession throws when the connect failed or timed out, which sends control to the
			// catch that disposes the connector.
			session = connectFuture.getSession();
			
			// Must be set before the login because MessageOperator only talks through
			// ClientGlobal.session.
			ClientGlobal.session = session;
			
			// The kind goes out as the last field of the login content; this variant sends an
			// empty kind.
			String s = new MessageOperator().userAuthorityCheck
					(username, password, extend, "");
			
			// Only login_success counts; username_wrong, password_wrong and null (no reply,
			// timeout, exception) all lead to closing.
			if ("login_success".equals(s)) {
				res = true;
			} else {
				// On a rejected login the session is closed at once and its connector disposed, so
				// no socket stays open.
				if (ClientGlobal.session != null) {
					ClientGlobal.session.close(true);
					ClientGlobal.session.getService().dispose();
				}				
			}
			
		} catch (Exception e) {
			connector.dispose();
		}		
		
		ClientGlobal.session = session;		
		
		return res;
	}
	
	/**
	 * Same steps as connect, but logs in with kind only_send.
	 */
	public boolean connectOnlySend(String host, int port, String username, String password,
			String extend) {
		
		boolean res = false;
		
		IoConnector connector = new NioSocketConnector();
		
		connector.setConnectTimeoutMillis(1000L);
		
		connector.getSessionConfig().setUseReadOperation(true);
		
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(
				new ObjectSerializationCodecFactory()));
		
		connector.setHandler(messageReceiver);
		
		try {
			
			ConnectFuture connectFuture = connector.connect(new InetSocketAddress(host, port));
			connectFuture.awaitUninterruptibly();
			
			
			session = connectFuture.getSession();
			
			ClientGlobal.session = session;
			
			String s = new MessageOperator().userAuthorityCheck
					(username, password, extend, "only_send");
			
			if ("login_success".equals(s)) {
				res = true;				
			} else {
				if (ClientGlobal.session != null) {
					ClientGlobal.session.close(true);
					ClientGlobal.session.getService().dispose();
				}				
			}
			
		} catch (Exception e) {
			connector.dispose();
		}		
		
		ClientGlobal.session = session;		
		
		return res;

		
	}
	
	/**
	 * Like connectOnlySend above, but connects to the host and iPort kept by Init.
	 */
	public boolean connectOnlySend(String username, String password,
			String extend) {
		
		boolean res = false;
		
		IoConnector connector = new NioSocketConnector();
		
		connector.setConnectTimeoutMillis(1000L);
		
		connector.getSessionConfig().setUseReadOperation(true);
		
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(
				new ObjectSerializationCodecFactory()));
		
		connector.setHandler(messageReceiver);
		
		try {
			
			ConnectFuture connectFuture = connector.connect(new InetSocketAddress(host, iPort));
			connectFuture.awaitUninterruptibly();
			
			
			session = connectFuture.getSession();
			
			ClientGlobal.session = session;
			
			String s = new MessageOperator().userAuthorityCheck
					(username, password, extend, "only_send");
			
			if ("login_success".equals(s)) {
				res = true;			
				
			} else {
				
				if (ClientGlobal.session != null) {
					ClientGlobal.session.close(true);
					ClientGlobal.session.getService().dispose();
				}				
			}
			
		} catch (Exception e) {
			connector.dispose();
		}		
		
		ClientGlobal.session = session;
		
		return res;

		
	}
	
	/**
	 * Same steps as connect, but logs in with kind only_receive.
	 */
	public boolean connectOnlyReceive(String host, int port, String username, String password,
			String extend) {
		
		boolean res = false;
		
		IoConnector connector = new NioSocketConnector();
		
		connector.setConnectTimeoutMillis(1000L);
		
		connector.getSessionConfig().setUseReadOperation(true);
		
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(
				new ObjectSerializationCodecFactory()));
		
		connector.setHandler(messageReceiver);
		
		try {
			
			ConnectFuture connectFuture = 
					connector.connect(new InetSocketAddress(host, port));
			connectFuture.awaitUninterruptibly();
			
			
			session = connectFuture.getSession();
			
			ClientGlobal.session = session;
			
			String s = new MessageOperator().userAuthorityCheck
					(username, password, extend, "only_receive");
			
			if ("login_success".equals(s)) {
				res = true;				
				

			} else {
				if (ClientGlobal.session != null) {
					ClientGlobal.session.close(true);
					ClientGlobal.session.getService().dispose();
				}				
			}
			
		} catch (Exception e) {
			connector.dispose();
		}		
		
		ClientGlobal.session = session;
		
		return res;

		
	}
	
	/**
	 * Like connectOnlyReceive above, but connects to the host and iPort kept by Init.
	 */
	public boolean connectOnlyReceive(String username, String password,
			String extend) {
		
		boolean res = false;
		
		IoConnector connector = new NioSocketConnector();
		
		connector.setConnectTimeoutMillis(1000L);
		
		connector.getSessionConfig().setUseReadOperation(true);
		
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(
				new ObjectSerializationCodecFactory()));
		
		connector.setHandler(messageReceiver);
		
		try {
			
			ConnectFuture connectFuture = 
					connector.connect(new InetSocketAddress(host, iPort));
			connectFuture.awaitUninterruptibly();
			
			session = connectFuture.getSession();
			
			ClientGlobal.session = session;
			
			String s = new MessageOperator().userAuthorityCheck
					(username, password, extend, "only_receive");
			
			if ("login_success".equals(s)) {
				res = true;
			} else {
				if (ClientGlobal.session != null) {
					ClientGlobal.session.close(true);
					ClientGlobal.session.getService().dispose();
				}				
			}
			
		} catch (Exception e) {
			connector.dispose();
		}		
		
		ClientGlobal.session = session;
		
		return res;

		
	}
	
	/**
	 * Like connect above, but connects to the host and iPort kept by Init.
	 */
	public boolean connect(String username, String password,
			String extend) {
		
		boolean res = false;
		
		IoConnector connector = new NioSocketConnector();
		
		connector.setConnectTimeoutMillis(1000L);
		
		connector.getSessionConfig().setUseReadOperation(true);
		
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(
				new ObjectSerializationCodecFactory()));
		
		connector.setHandler(messageReceiver);
		
		try {
			
			// host here may come from the server.host system property rather than from the
			// environment.
			ConnectFuture connectFuture = connector.connect(new InetSocketAddress(host, iPort));
			connectFuture.awaitUninterruptibly();
			
			
			session = connectFuture.getSession();
			
			ClientGlobal.session = session;
			
			String s = new MessageOperator().userAuthorityCheck
					(username, password, extend, "");
			
			if ("login_success".equals(s)) {
				res = true;
				

			} else {
				if (ClientGlobal.session != null) {
					ClientGlobal.session.close(true);
					ClientGlobal.session.getService().dispose();
				}				
			}
			
		} catch (Exception e) {
			connector.dispose();
		}		
		
		ClientGlobal.session = session;
		
		return res;
		
	}

	/**
	 * Closes the shared session immediately and disposes its connector; ClientGlobal.session and
	 * the login flags are left as they are.
	 */
	public void disconnect() {
		if (ClientGlobal.session != null) {
			ClientGlobal.session.close(true);
			ClientGlobal.session.getService().dispose();
		}
	}
	
	public IComponent.RunStatus getRunStatus() {
		return this.runStatus;
	}

	/**
	 * Type code identifying this object as the message client.
	 */
	public int getType() {
		return MESSAGE_OBJECT_TYPES.MESSAGE_CLIENT_OBJECT;
	}

}
