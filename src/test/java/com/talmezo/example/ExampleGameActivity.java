/*
 * Wires the library into an activity the way a Cocos2d-x game does. onCreate initialises
 * Cocos2dxHelper, installs a preferences-based adapter as CloudSaveGame's data adapter, and builds
 * Common on a bare layout. Every lifecycle, back-press, activity-result and sign-in callback is
 * then forwarded to that Common. The adapter is where cloud save meets the game: it turns the
 * preferences into JSON bytes and writes a received "values" object back into them.
 */
package com.talmezo.example;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.example.games.basegameutils.BaseGameActivity;
import com.talmezo.common.Common;
import com.talmezo.common.savegame.CloudSaveGame;
import com.talmezo.common.savegame.IPlayerDataAdapter;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The game's part: what a Cocos2d-x game's activity does with the library.
 */
public class ExampleGameActivity extends BaseGameActivity
{
	public Common mCommon = null;

	/**
	 * The game's saved state is its Cocos2d-x preferences, as the JSON that Common builds.
	 */
	public static class PreferencesDataAdapter implements IPlayerDataAdapter
	{
		public byte[] getGameState()
		{
			return Common.getGameStateAsJsonObject().toString().getBytes(StandardCharsets.UTF_8);
		}

		public void setGameState(byte[] data)
		{
			try
			{
				// Only the "values" object is read; other top-level keys such as version are
				// ignored.
				JSONObject values = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONObject("values");
				SharedPreferences.Editor editor = Cocos2dxHelper.getSharedPreferences().edit();
				for (Iterator<String> keys = values.keys(); keys.hasNext();)
				{
					String key = keys.next();
					Object value = values.get(key);
					// Types follow what org.json parsed. Whole numbers within int range arrive as
					// Integer and larger ones as Long. Other numbers are narrowed to float, and
					// anything else, nested objects included, is stored as its string form.
					if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
					else if (value instanceof Integer) editor.putInt(key, (Integer) value);
					else if (value instanceof Long) editor.putLong(key, (Long) value);
					else if (value instanceof Number) editor.putFloat(key, ((Number) value).floatValue());
					else editor.putString(key, value.toString());
				}
				// commit writes synchronously, so the values are in place when setGameState
				// returns.
				editor.commit();
			}
			catch (Exception exc)
			{
				// A malformed payload is only printed. commit is never reached, so the preferences
				// keep their earlier values.
				exc.printStackTrace();
			}
		}

		public byte[] resolveConflict(byte[] original, byte[] conflicting)
		{
			// On a conflict the original side is kept; the conflict test overrides this to take
			// the other side.
			return original;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		// This is a static field, so a test can replace the adapter after setup, as the conflict
		// test does.
		CloudSaveGame.mDataAdapter = new PreferencesDataAdapter();
		mCommon = new Common(this, this, layout, savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mCommon.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mCommon.onStop(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mCommon.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mCommon.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		// Common is torn down before super.onDestroy, the reverse of the order used in onCreate.
		mCommon.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		mCommon.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Common returns true when it handled the result; only otherwise does BaseGameActivity
		// receive it.
		if (!mCommon.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSignInFailed()
	{
		mCommon.onSignInFailed();
	}

	@Override
	public void onSignInSucceeded()
	{
		mCommon.onSignInSucceeded();
	}
}
