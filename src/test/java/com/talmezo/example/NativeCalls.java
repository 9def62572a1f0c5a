package com.talmezo.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the game's C++ would have received: each recorder shadow adds "name(arg, arg)" here.
 */
public class NativeCalls
{
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	public static void record(String name, Object... args)
	{
		String text = Arrays.deepToString(args);
		CALLS.add(name + "(" + text.substring(1, text.length() - 1) + ")");
	}

	public static boolean has(String call)
	{
		return CALLS.contains(call);
	}
}
