// Stand-in for the MINA push message server: push login, then the user's queued messages as one ArrayList.
package stubserver;

import com.welterio.message.dataImpl.DataMessage;
import com.welterio.message.dataImpl.TransferMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class PushServer extends IoHandlerAdapter {
	private NioSocketAcceptor acceptor;

	void start(int port) throws IOException {
		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ObjectSerializationCodecFactory()));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	void stop() {
		acceptor.unbind();
		acceptor.dispose(true);
	}

	/** Answers a login ("userName,password,role,mode"); the "" heartbeat, acks and sends are ignored. */
	@Override
	public void messageReceived(IoSession session, Object message) {
		if (!(message instanceof TransferMessage) || !((TransferMessage) message).isLoginFlag()) {
			return;
		}
		DataMessage in = ((TransferMessage) message).getDataMessage();
		String[] f = (in == null || in.getContent() == null ? "" : in.getContent()).split(",", -1);
		String user = f[0], result = State.login(user, f.length > 1 ? f[1] : null);
		DataMessage dm = new DataMessage();
		dm.setContent(result);
		TransferMessage reply = new TransferMessage();
		reply.setLoginFlag(true);
		reply.setSessionId(String.valueOf(session.getId()));
		reply.setDataMessage(dm);
		session.write(reply);
		String mode = f.length > 3 ? f[3] : "";
		System.out.println("PUSH login " + user + " " + mode + " -> " + result);
		if ("login_success".equals(result) && !"only_send".equals(mode)) {
			ArrayList<TransferMessage> q = State.take(user);
			if (!q.isEmpty()) {
				session.write(q);
				System.out.println("PUSH " + q.size() + " message(s) to " + user);
			}
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		System.out.println("PUSH session closed: " + cause);
		session.closeNow();
	}
}
