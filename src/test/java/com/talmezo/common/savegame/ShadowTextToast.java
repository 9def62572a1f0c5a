package com.talmezo.common.savegame;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast with its message view, as Toast.makeText gives an app that targets SDK 23
 * (Robolectric's own makeText leaves the view out, so the game's toast styling would fail).
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast
{
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration)
	{
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView view = new TextView(context);
		view.setId(android.R.id.message);
		view.setText(text);
		toast.setView(view);
		return toast;
	}
}
