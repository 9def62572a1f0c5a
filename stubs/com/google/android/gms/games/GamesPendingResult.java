// Stand-in for the pending result of a Play Games call: the in-memory server answers when it is
// called, so await() returns that answer, and a result callback gets it on the main looper.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

public class GamesPendingResult<R extends Result> extends PendingResult<R>
{
	private final R mResult;
	private volatile boolean mCanceled = false;

	public GamesPendingResult(R result)
	{
		mResult = result;
	}

	@Override
	public R await()
	{
		return mResult;
	}

	@Override
	public R await(long time, TimeUnit unit)
	{
		return mResult;
	}

	@Override
	public void cancel()
	{
		mCanceled = true;
	}

	@Override
	public boolean isCanceled()
	{
		return mCanceled;
	}

	@Override
	public void setResultCallback(final ResultCallback<? super R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (!mCanceled)
				{
					callback.onResult(mResult);
				}
			}
		});
	}

	@Override
	public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit)
	{
		setResultCallback(callback);
	}
}
