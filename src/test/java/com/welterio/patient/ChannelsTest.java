package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.async.HTTPAsyncCmd;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.UriCmd;
import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.MessageUtils;
import com.welterio.data.VersionCheck;
import com.welterio.message.dataImpl.DataMessage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/** The app's two channels to its server: the async HTTP runner and the MINA push channel. */
public class ChannelsTest extends AppTest {

	static int versionStatus(int versionCode) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("versionCode", String.valueOf(versionCode)));
		UriCmd cmd = new UriCmd();
		cmd.setURI("http://203.0.113.20:18188/HTTPAPPVersion1.5/VersionService");
		cmd.setUriMode(IUriCmd.UriMode.umPost);
		cmd.setData(params);
		cmd.setDataType(1);
		String[] reply = new String[1];
		HTTPAsyncCmd async = new HTTPAsyncCmd();
		async.setOnCmdReturn((mark, serial, extra, result) -> reply[0] = ((StringCmdResult) result).getString());
		async.Send(ISendCmd.SendType.stSerial, cmd);
		waitFor("the version reply", () -> reply[0] != null);
		return JsonUtils.decode(reply[0], VersionCheck.class).getStatus();
	}

	@Test
	public void httpRunnerBringsTheVersionCheck() {
		assertEquals(1, versionStatus(State.versionCode - 1));
	}

	static List<DataMessage> poll(String password) {
		return new ArrayList<>(MessageUtils.getInstance().receiveMessage(USER, password, "4", "203.0.113.10", "3405", 3000));
	}

	@Test
	public void pushChannelDeliversQueuedMessagesOnceAndOnlyAfterLogin() {
		DataMessage m = new DataMessage();
		m.setSender("13800000001");
		m.setReceiver(USER);
		m.setMsgKind(1);
		m.setContent("{\"senderUserName\":\"13800000001\",\"senderRealName\":\"王医生\",\"content\":\"你好\"}");
		State.queue(USER, m);

		assertTrue(poll("wrong").isEmpty());
		List<DataMessage> got = poll(PASSWORD);
		assertEquals(1, got.size());
		assertEquals("13800000001", got.get(0).getSender());
		assertEquals(m.getContent(), got.get(0).getContent());
		assertTrue(poll(PASSWORD).isEmpty());
	}
}
