package com.talmezo.common;

import android.os.Message;

/**
 * Receives the messages that a WeakHandler delivers.
 */
public interface IMessageHandler
{
	public void handleMessageFromHandler(Message msg);
}
