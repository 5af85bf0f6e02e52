/*
 * Wraps a messaging Client for one-shot use: sendMessage connects in send-only mode, sends one
 * data message and disconnects, while receiveMessage connects in receive-only mode and blocks the
 * calling thread until a timeout or the first delivery. Deliveries arrive through the receive
 * override, which appends to a shared list and interrupts the waiting thread recorded in th. The
 * single instance shares that list and thread field across all calls.
 */
package com.welterio.common.utils;

import android.util.Log;

import com.welterio.message.clientImpl.Client;
import com.welterio.message.clientImpl.MessageOperator;
import com.welterio.message.clientImpl.MessageReceiver;
import com.welterio.message.dataImpl.DataMessage;
import com.welterio.message.dataImpl.TransferMessage;
import com.welterio.message.exception.MessageException;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息收发工具，因为是单列模式，所以所有发送消息的方法不能并发
 *
 */
public class MessageUtils extends MessageReceiver {
	public static final String TAG = "MessageUtils";

	/**
	 * Reused by every receiveMessage call: cleared at its start and returned directly, so a caller
	 * holding an earlier result sees it emptied by the next call.
	 */
	private List<DataMessage> dataMsgList = new ArrayList<DataMessage>();
	/**
	 * The thread blocked in receiveMessage; receive interrupts it to end the wait early.
	 */
	private Thread th = null;

	private static MessageUtils instance;
	private MessageUtils() {
	}
	
	public static MessageUtils getInstance() {
		if (null == instance) {
			instance = new MessageUtils();
		}
		
		return instance;
	}

	/**
	 * 仅发送方式连接后发送一条数据消息，发送后断开连接
	 * 
	 * @param uid			用户 uid
	 * @param token			
	 * @param deviceNumber
	 * @param servertAddress
	 * @param serverPort
	 * @param receiverUid			消息接收者的UID
     * @param dataType
     * @param type
     * @param content
     * @param remindLevel
     * @param invalidTime
     * @param groupPublish      是否群发
     *
	 * @return 发送是否成功
     */
	public boolean sendMessage(String uid, String token, 
							   String deviceNumber, String servertAddress, String serverPort,
							   String receiverUid, int dataType, int type,
							   String content, int remindLevel, long invalidTime, Boolean groupPublish) {
        Client client = Client.getInstance(servertAddress, serverPort, "afd", "asdf", deviceNumber, this);
		boolean resultBoolean = false;
		// When login fails nothing is sent and false is returned.
		if (false == client.connectOnlySend(uid, token, deviceNumber)) {
			Log.e(TAG, "msgComponet connectOnlySend login failed");
		} else {
			Log.e(TAG, "msgComponet connectOnlySend login success");
			MessageOperator messageOperator = new MessageOperator();
			try {
				resultBoolean = messageOperator.sendDataMessage(uid, receiverUid, dataType, type, content, remindLevel, invalidTime, groupPublish);
				Log.e(TAG, "sendmsg:" + content + " + result:" + (resultBoolean ? "success" : "fail"));
			} catch (MessageException e) {
				e.printStackTrace();
				Log.e(TAG, "MessageUtils MessageException");
			} finally {
				client.disconnect();
			}
		}
		
		return resultBoolean;
	}

	/**
	 * 仅接收方式连接，等待 timeOut 毫秒或收到消息后断开连接
	 * 
	 * @param uid			用户 uid
	 * @param token			
	 * @param deviceNumber
	 * @param servertAddress
	 * @param serverPort
	 * @param timeOut
	 * @return 收到的消息列表
     */
	public List<DataMessage> receiveMessage(String uid, String token, 
			String deviceNumber, String servertAddress, String serverPort, long timeOut) {
        Client client = Client.getInstance(servertAddress, serverPort , "afd", "asdf", deviceNumber, this);
		th = Thread.currentThread();
		// Set before connecting, so a delivery that arrives as soon as login completes already
		// finds the thread to interrupt and an empty list.
		dataMsgList.clear();
		if (false == client.connectOnlyReceive(uid, token, deviceNumber)) {
			Log.e(TAG, "msgComponet connectOnlyReceive login failed");
		} else {
			Log.e(TAG, "msgComponet connectOnlyReceive login success");
			try {
				// Ends after timeOut milliseconds or as soon as receive interrupts this thread;
				// either way the client is disconnected and the collected list returned.
				Thread.sleep(timeOut);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(TAG, "msgComponet interrupted.");
			} finally {
				client.disconnect();
			}
		}
		
		return dataMsgList;
	}
	
	/**
	 * 接收消息
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void receive(Object obj) throws Exception {
		// Only ArrayList payloads are read, and entries without a DataMessage are skipped; the
		// waiting thread is interrupted after every call, even one that added nothing.
		if (obj instanceof ArrayList) {
			for (TransferMessage message : ((ArrayList<TransferMessage>) obj)) {
				DataMessage dataMsg = message.getDataMessage();
				if (dataMsg != null) {
					synchronized (dataMsgList) {
						dataMsgList.add(dataMsg);
						Log.e(TAG, "receive msg: " + dataMsg.getContent());
					}
				}
			}
		}
		th.interrupt();
	}
}
