package com.talmezo.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the looper of the thread that creates it. It holds its IMessageHandler weakly, so a
 * pending message does not keep the module alive, and hands it each message.
 */
public class WeakHandler extends Handler
{
	private final WeakReference<IMessageHandler> mMessageHandler;

	public WeakHandler(IMessageHandler messageHandler)
	{
		mMessageHandler = new WeakReference<IMessageHandler>(messageHandler);
	}

	@Override
	public void handleMessage(Message msg)
	{
		IMessageHandler messageHandler = mMessageHandler.get();
		if (messageHandler != null)
		{
			messageHandler.handleMessageFromHandler(msg);
		}
	}
}
