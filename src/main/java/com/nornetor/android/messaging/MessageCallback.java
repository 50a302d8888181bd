package com.nornetor.android.messaging;

/**
 * Callback passed in to a MessageQueue for message delivery.
 */
public interface MessageCallback {
	/**
	 * m_aMessageData is null for send(), otherwise the argument array from sendObject or sendArgs.
	 */
	public void onMessage(int messageID, int filterHash, Object m_aMessageData);
}
