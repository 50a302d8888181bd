/*
 * Runs the game engine on its own thread for an AppCoreActivity. resume starts that thread once.
 * run either steps frames or idles until the engine is ready, then either disposes the engine or
 * finishes the activity. The runner also fills in the engine's platform properties and answers
 * value lookups, URL checks and device id requests through the activity.
 */
package com.nornetor.android.appcore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.nornetor.audio.AudioMixer;
import com.nornetor.charset.LanguageTags;
import com.nornetor.engine.GameEngine;
import com.nornetor.c.geom.Point;
import com.nornetor.c.log.Log2;
import com.nornetor.property.PropertyMap;

import java.nio.charset.Charset;
import java.util.Locale;

public class AppCoreRunner extends GameEngine implements Runnable {
	private Thread runnerThread;

	public AppCoreRunner(AppCoreActivity forContext) {
		super(forContext);
	}
	
	/**
	 * Casts the engine's config to the activity; every Android call in this class goes through it.
	 */
	public final AppCoreActivity configureStereo() {
		return (AppCoreActivity) config;
	}
	
	@Override
	public void resume() {
		super.resume();
		// The thread is created only once per runner; later resume calls only resume the engine.
		if (runnerThread == null) {
			runnerThread = new Thread(this, "AppNative");
			runnerThread.start();
		}
	}

	@Override
	protected void sleepFor(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
	
	@Override
	public void run() {
		try {
			// Flag 128 on the first prepared frame selects idling: no frames are run, and the loop
			// only sleeps 100 ms at a time until ready is set.
			boolean pollLoop = !prepareFrame().hasFlag(128);
			while (!ready) {
				if (pollLoop) {
					runFrame();
				} else {
					Thread.sleep(100);
				}
			}

			final AppCoreActivity stereoActivity = configureStereo();
			// The engine is disposed only when lifecycleState is 2 and the activity is already
			// finishing. Otherwise all audio is started and the activity is asked to finish.
			if ((lifecycleState == 2) && (stereoActivity.isFinishing())) {
				dispose();
			} else {
				final AudioMixer mixer = getAudioMixer();
				if (mixer != null) {
					mixer.startAll();
				}
				stereoActivity.finish();
			}
		} catch (Exception e) {
			// Any exception ends the thread after it is logged and its stack trace printed.
			Log2.log("AppNative", "run", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void initProperties(PropertyMap properties) {
		super.initProperties(properties);
		properties.putValue("APP_NAME", configureStereo().getTitle().toString());
		properties.putValue("APP_VERSION", lookupValue("android:versionName"));
		properties.putValue("PLATFORM", "Android");
		properties.putBoolean("PLATFORM_IS_MOBILE", true);
		properties.putValue("DEFAULT_STRING_ENCODING", Charset.defaultCharset().displayName());
		// Rating x becomes CPU_RATING and rating y becomes MEMORY_RATING.
		Point rating = configureStereo().getDeviceRating();
		properties.putInt("CPU_RATING", rating.x);
		properties.putInt("MEMORY_RATING", rating.y);
		Locale locale = Locale.getDefault();
		properties.putValue("DEVICE_LOCALE", LanguageTags.toTag(locale.getLanguage(), locale.getCountry()));
	}

	@Override
	public String lookupValue(String key) {
		String value = null;
		// DEVICE_ID is answered from settings, and only versionName and versionCode come from
		// package info. Any other key, or a package that cannot be found, returns null.
		if (key.equals("DEVICE_ID")) {
			value = getDeviceId();
		} else {
			Context appContext = configureStereo().getApplicationContext();
			PackageManager packageManager = appContext.getPackageManager();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
				if (key.compareTo("android:versionName") == 0) {
					value = packageInfo.versionName;
				} else if (key.compareTo("android:versionCode") == 0) {
					value = Integer.toString(packageInfo.versionCode);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return value;
	}

	private Intent createViewIntent(String url) {
		Uri uri = Uri.parse(url);
		return (uri == null) ? null : new Intent("android.intent.action.VIEW", uri);
	}

	@Override
	public boolean canOpenUrl(String url) {
		Intent intent = createViewIntent(url);
		// True only when some installed activity can handle the VIEW intent for the URL.
		return (intent != null) && (configureStereo().getPackageManager().resolveActivity(intent, 0) != null);
	}

	@Override
	public boolean openUrl(String url) {
		boolean opened = false;
		// Any failure to start the activity, such as no handler being found, returns false instead
		// of throwing.
		try {
			Intent intent = createViewIntent(url);
			configureStereo().startActivity(intent);
			opened = true;
		} catch (Exception e) {
		}
		return opened;
	}

	protected String getDeviceId() {
		String deviceId = Settings.Secure.getString(configureStereo().getApplicationContext().getContentResolver(), "android_id");
		// A missing android_id setting yields the fixed text #UNKNOWN#.
		return (deviceId == null) ? "#UNKNOWN#" : deviceId;
	}
}
