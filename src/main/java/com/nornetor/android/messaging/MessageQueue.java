package com.nornetor.android.messaging;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nornetor.array.ArrayUtil;

/**
 * Convenient method to encapsulate Handler/cookie boiler-plate for sending messages.
 *
 */

public class MessageQueue extends Handler {
	/**
	 * Payloads wait here between enqueue and handleMessage; at most 64 can be pending at once.
	 */
	private Object[] messages = new Object[64];

	/**
	 * A message with no other args.
	 */
	public void send(MessageCallback callback, int message) {
		enqueue(callback, message, Integer.MIN_VALUE);
	}

	/**
	 * A message with a single object arg.
	 */
	public void sendObject(MessageCallback callback, int messageID, Object o) {
		sendArgs(callback, messageID, Integer.MIN_VALUE, new Object[] { o });
	}

	/**
	 * A message with a list of object args.
	 */
	public void sendArgs(MessageCallback callback, int messageID, int filterHash, Object[] args) {
		// Slot 0 holds the callback and the args follow, so two args give a 3-element array.
		Object[] messageData = new Object[1 + args.length];
		System.arraycopy(args, 0, messageData, 1, args.length);
		messageData[0] = callback;

		enqueue(messageData, messageID, filterHash);
	}

	private void enqueue(Object o, int messageID, int filterHash) {
		int objectSlot = -1;
		if (o != null) {
			synchronized (messages) {
				objectSlot = ArrayUtil.indexOfNull(messages);
				// When every slot is taken, objectSlot stays -1 and the message is not
				// sent.
				if (objectSlot != -1) messages[objectSlot] = o;
			}

			if (objectSlot == -1) {
				Log.e("sendIntIntObjArrayMessage", "m_aMessageObjects overflow!");
				return;
			}
		}

		synchronized (this) {
			Message message = obtainMessage();
			message.what = messageID;
			message.arg1 = filterHash;
			// arg2 carries the slot index so handleMessage can find the payload.
			message.arg2 = objectSlot;
			sendMessage(message);
		}
	}

	@Override
	public void handleMessage(Message message) {
		Object oc = null;

		int objectSlot = message.arg2;
		if (objectSlot != -1) {
			synchronized (messages) {
				oc = messages[objectSlot];
				// Clearing the slot frees it for reuse.
				messages[objectSlot] = null;
			}
		}

		MessageCallback callback = null;
		Object[] args = null;
		// An Object[] payload is callback plus args; any other payload is the callback itself,
		// with no args.
		if (oc instanceof Object[]) {
			Object[] messageData = (Object[])oc;
			callback = (MessageCallback)messageData[0];
			args = new Object[messageData.length - 1];
			System.arraycopy(messageData, 1, args, 0, args.length);
		}
		else {
			callback = (MessageCallback)oc;
			args = null;
		}

		callback.onMessage(message.what, message.arg1, args);
	}
}
