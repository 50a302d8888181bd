/*
 * Connects the game engine to Google Play game services through apiClient. Each lifecycle hook
 * (onShow, onStart, onStop, start, finish) calls the superclass first and then forwards to
 * apiClient, and activity results go straight to apiClient. syncCloud and flushAchievements launch
 * an intent built from the handle that destroyItems returns when the client is active; otherwise
 * they show a message and return false. Callbacks m and n switch the shared active state on and
 * off, and score and achievement submissions pass their values to the services unchanged.
 */
package com.nornetor.android.games;

import android.content.Intent;

import com.nornetor.android.appcore.ActivityResultListener;
import com.nornetor.android.appcore.AppCoreActivity;
import com.nornetor.c.ad.google.GooglePlusBase;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.LevelLabel;
import com.nornetor.game.core.Modifier;
import com.nornetor.property.PropertyMap;
import com.google.a.a.a.a_2;

/**
 * 
 * Interface to google play game services.
 * 
 *
 */
public class GamesClient extends GooglePlusBase implements ActivityResultListener, a_2.a_3 {
	
	private final AppCoreActivity activity;
	private final a_2 apiClient;
	private final int signInRequestCode = 5000; 
	/**
	 * Passed to startActivityForResult by both syncCloud and flushAchievements; the
	 * onActivityResult parameter of the same name hides this field inside that method.
	 */
	private final int requestCode = 5001;
	private boolean needsSignIn;
	
	public GamesClient(GameEngine engine, AppCoreActivity a) {
		super(engine);
		activity = a;
		apiClient = new a_2(a, 1);
	}
	
	@Override
	protected void initDefaults(PropertyMap map) {
		super.initDefaults(map);
	}

	@Override
	public void onShow() {
		super.onShow();
		apiClient.a(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		apiClient.a(activity);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		apiClient.c();
	}
	


	@Override 
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to apiClient whatever its request code, and apiClient's boolean
		// is returned as is.
		return apiClient.a(requestCode, resultCode, data);
	}
	
	
	@Override
	protected boolean syncCloud() { 
		// Ends true after the intent is launched, or false after the message is shown when the
		// client is not active.
		boolean out = true;
		if (isActive()) {
			Intent intent = com.google.android.gms.games.b.j.a(destroyItems());
			activity.startActivityForResult(intent, requestCode);
			out = true;
		}
		else {
			showToast(getText(1818583413));
			out = false;
		}
		return out;
	}
	
	
	@Override
	public boolean flushAchievements() { 
		boolean out = true;
		if (isActive()) {
			Intent intent = com.google.android.gms.games.b.g.a(destroyItems());
			activity.startActivityForResult(intent, requestCode);
			out = true;
		}
		else {
			showToast(getText(1633904757));
			out = false;
		}
		return out;
	}
	
	
	/**
	 * The handle returned here is what the intent builders and the score and achievement calls
	 * receive.
	 */
	protected com.google.android.gms.common.api.c destroyItems() { return apiClient.b(); }

	@Override
	public void start() { 
		super.start(); 
		apiClient.e();
	}
	
	
	@Override
	public void finish() {
		super.finish(); 
		apiClient.d(); 
		reset2();
	}
	
	
	/**
	 * The string is copied to a final local so the anonymous Runnable can capture it;
	 * runOnUiThread makes the show call happen on the UI thread even when called from another
	 * thread.
	 */
	protected void showToast(String s) {
		final String message = s;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				apiClient.b(message).show(); 
			}
		} );
		
	}

	
	/**
	 * Marks the state active first, so the isActive check in maybeSignIn can pass when needsSignIn
	 * is set.
	 */
	@Override public void m() { 
		updateState(true);
		if (needsSignIn) maybeSignIn(); 
	}
	
	
	@Override public void n() {  updateState(false);		}
	@Override
	protected void updateState(boolean active) {
		super.updateState(active);
		// The superclass update runs before the key is selected, and the key is selected only when
		// becoming active.
		if (active) selectKey("TestUserID");
	}

	
	@Override
	protected boolean submitLeaderboardScore(LevelLabel tier, String leaderboardId, int score) {
		// Always reports success; score is submitted to the leaderboard as given.
		com.google.android.gms.games.b.j.a(destroyItems(), leaderboardId, score); 
		
		return true;
	}

	@Override
	protected int submitAchievement(Modifier item, String achievementId, int prevValue, int newValue) {
		// Only a positive prevValue is submitted; newValue is returned unchanged either way.
		if (prevValue > 0) com.google.android.gms.games.b.g.a(destroyItems(), achievementId, prevValue); 

		
		return newValue;
	}	
	

	private void maybeSignIn() {
		if (isActive() && needsSignIn) {
		}
	}

	/**
	 * Returns false for every key.
	 */
	@Override
	public boolean exists(String key) {

		return false;
	}

	@Override
	public boolean save(String key, byte[] data) {
		if (isActive() && needsSignIn) {

		}
		return false;
	}

}
