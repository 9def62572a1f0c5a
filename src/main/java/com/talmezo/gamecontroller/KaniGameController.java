package com.talmezo.gamecontroller;

import android.app.Activity;

import com.bda.controller.Controller;

/**
 * The MOGA controller of the game's activity: initialised when created, paused and resumed with the
 * activity and exited on destroy. Common.getMogaControllerInstance hands out mMogaController.
 */
public class KaniGameController
{
	public static Controller mMogaController = null;

	public KaniGameController(Activity act)
	{
		mMogaController = Controller.getInstance(act);
		mMogaController.init();
	}

	public static void onPause()
	{
		mMogaController.onPause();
	}

	public static void onResume()
	{
		mMogaController.onResume();
	}

	public static void onDestroy()
	{
		mMogaController.exit();
	}
}
