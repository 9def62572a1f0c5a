package com.talmezo.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * The host's main thread as the tests drive it: its due work runs when they idle it.
 */
public class MainLooper
{
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds, which work on other threads brings about;
	 * fails after 10 s.
	 */
	public static void await(BooleanSupplier condition)
	{
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end;)
		{
			idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
