/*
 * Android activity that hosts the game engine and acts as its platform context. onCreate installs
 * the math and packing providers and creates an AppCoreRunner, whose resume starts the engine
 * thread. The start, pause, resume and stop callbacks forward to the runner and track the resumed
 * and focus state. onDestroy ends or disposes the runner before dropping it. The create methods
 * give the engine Android versions of display, input, resources, audio, fonts and services, and
 * activity results are offered first to the purchase manager, then to each screen.
 */
package com.nornetor.android.appcore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.nornetor.android.audio.AudioFocusManager;
import com.nornetor.android.display.DisplayController;
import com.nornetor.android.display.font.TypefaceLoader;
import com.nornetor.android.display.canvas.SurfaceLayerFactory;
import com.nornetor.android.f.math.StandardMath;
import com.nornetor.android.f.math.ext.StandardMathExt;
import com.nornetor.android.packing.AndroidPacking;
import com.nornetor.android.resource.ResourceBankPoller;
import com.nornetor.android.resource.ResourceLoader;
import com.nornetor.android.share.ShareIntentHandler;
import com.nornetor.android.share.facebook.FacebookShareHandler;
import com.nornetor.android.input.InputHandler;
import com.nornetor.advert.AdManager;
import com.nornetor.analytics.AnalyticsSession;
import com.nornetor.audio.AudioMixer;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.buffer.AbstractBufferFactory;
import com.nornetor.engine.AppStoreInfo;
import com.nornetor.engine.GameContext;
import com.nornetor.engine.GameEngine;
import com.nornetor.c.geom.Point;
import com.nornetor.mathutil.MathImpl;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.packing.InstanceHolder;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceLoaderBase;
import com.nornetor.scene.node.Widget;
import com.nornetor.graphics.sprite.ImageContext;
import com.nornetor.render.node.RenderDevice;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.screens.ScreenManager;
import com.nornetor.c.ad.twitter.TwitterService;
import com.nornetor.input.event.InputManager;
import com.nornetor.ui.list.WidgetFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AppCoreActivity extends Activity implements GameContext {
	private AppCoreRunner runner;
	/**
	 * True only while the activity is both resumed and focused. Whichever of onResume and
	 * onWindowFocusChanged arrives second sets it, and onPause clears it.
	 */
	private boolean interactive;
	
	/**
	 * Set by onFrameEnd; onDestroy then skips disposing a runner that is ready.
	 */
	private boolean finishRequested;
	private boolean resumed;
	private boolean windowFocused;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the window gets any content, so this call
		// comes ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// This guard stops the providers and runner being created twice while this instance still
		// holds a runner.
		if (runner == null) {
			MathUtil.setProvider(new StandardMathExt());
			InstanceHolder.setInstance(new AndroidPacking());
			
			runner = new AppCoreRunner(this);
			runner.resume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		runner.pause();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (runner != null)
			runner.start();
		resumed = false;
		interactive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (runner != null)
			runner.shutdown();
		resumed = true;
		// If focus has already arrived, this is the second of the two signals and the activity
		// becomes interactive.
		if (windowFocused)
			interactive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		runner.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (runner != null) {
			// A runner that is not yet ready is only marked ready. A ready runner is disposed
			// unless onFrameEnd has already requested finish. The reference is dropped in every
			// case.
			if (runner.isReady() == false)
				runner.markReady();
			else
			if (finishRequested == false)
				runner.dispose();

			runner = null;	
		}
	}
	
	/**
	 * Notification that the current window's focus state has changed
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
		if ((hasFocus) && (resumed))
			interactive = true;
	}
	
	public final boolean isInteractive() {
		return interactive;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected abstract RenderDevice createNativeDriver(GameEngine engine);
	/**
	 * Package-private, so only subclasses in this package can implement it; getDeviceRating relies
	 * on it.
	 */
	abstract int getCpuCount();

	@Override
	public void onFrameEnd() {
		finishRequested = true;
	}

	/**
	 * Rates the device as (cpu, memory). A single CPU gives (0, 0). Otherwise, up to 512 MB gives
	 * (2, 0), up to 1 GB gives (3, 1), and more gives (3, 3). For example, 768 MB on four cores
	 * gives (3, 1).
	 */
	public Point getDeviceRating() {
		int cpuRating = 3;
		int memoryRating = 0;
		if (getCpuCount() == 1) {
			cpuRating = 0;
		} else {
			// 1024 cubed is 1073741824, which still fits in an int before it is widened to long.
			final long oneGig = (1024 * 1024 * 1024);
			long totalMemory = getTotalMemory();
			// A total of 0, which is returned when memory cannot be read, gives (2, 0).
			if (totalMemory <= (oneGig/2)) {
				cpuRating = 2;
			} else {
				memoryRating = (totalMemory <= oneGig) ? 1 : 3;
			}
		}
		return new Point(cpuRating, memoryRating);
	}
	
	@Override
	public void onBackPressed() {
		boolean stopMusic = ((runner != null) && (runner.isAudioActive()));    
		if (stopMusic) {
		}
		// the default back behaviour is not invoked
	}

	@Override
	public AbstractBufferFactory createBufferFactory() {
		// buffers use the platform's native byte order
		return new AbstractBufferFactory() {
			 @Override
			 public void track(ByteBuffer bb) {
				 bb.order(ByteOrder.nativeOrder());
			 }
		};
	}
	
	@Override
	public Widget createDisplay() {
		return new DisplayController(this, false);
	}

	@Override
	public InputManager createInputManager() {
		return new InputHandler(this);
	}

	@Override
	public MathImpl createMath() {
		return new StandardMath();
	}

	@Override
	public void onEngineCreated(GameEngine engine) {
	}

	@Override
	public ResourceBank createResourceBank() {
		return new ResourceBankPoller();
	}
	
	@Override
	public ResourceLoaderBase createResourceLoader() {
		return new ResourceLoader(getApplicationContext());
	}
	
	@Override
	public AudioMixer createAudioMixer(ResourceBank sourceBank) {
		return new AudioFocusManager(sourceBank, getApplicationContext());
	}
	 
	@Override
	public ImageContext createImageContext(GameEngine engine) {
		return new SurfaceLayerFactory(engine, getApplicationContext());
	}

	@Override
	public RenderDevice createRenderDevice(GameEngine engine) {
		return createNativeDriver(engine);
	}
	
	@Override
	public FontManager createFontManager(GameEngine engine, int flags) {
		return new TypefaceLoader(engine, flags, getApplicationContext());
	}
	
	@Override
	public BehaviorFactory createBehaviorFactory() {
		return null;
	}
	
	@Override
	public WidgetFactory createWidgetFactory(GameEngine engine) {
		return engine.createScreen(false);
	}

	/**
	 * No ad manager is supplied at this level; a subclass must override this to provide one.
	 */
	@Override
	public AdManager createAdManager(GameEngine engine) {
		return null;
	}

	@Override
	public PurchaseManager createPurchaseManager(GameEngine engine) {
		return null;
	}

	@Override
	public AnalyticsSession createAnalyticsSession(ResourceBank sourceBank) {
		return new AnalyticsSession(sourceBank);
	}
	
	@Override
	public ScreenManager createScreenManager(GameEngine engine) {
	    return new ScreenManager(engine, new ShareIntentHandler(this));
	}

	/**
	 * Only the keys FACEBOOK and TWITTER produce a service; any other key returns null.
	 */
	@Override
	public ScreenBase createService(GameEngine engine, String screenKey) {
		ScreenBase service = null;
		
		if (screenKey.equals("FACEBOOK"))
			service = new FacebookShareHandler(engine, this);
		else if (screenKey.equals("TWITTER"))
			service = new TwitterService(engine);
		
		return service;
	}

	@Override
	public AppStoreInfo getAppStoreInfo() {
		return null;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		boolean handled = false;
		// The purchase manager gets the first chance. Screens are then asked in index order, and
		// the loop stops at the first one that returns true.
		PurchaseManager purchaseSystem = runner.getEffectsManager();
		if (purchaseSystem instanceof ActivityResultListener)
			handled = ((ActivityResultListener)purchaseSystem).onActivityResult(requestCode, resultCode, data);
		
		ScreenManager lifecycle = runner.getScreenManager();
		final int n = lifecycle.getScreenCount();
		for (int i = 0; (i < n) && (handled == false); ++i) {
			ScreenBase screen = lifecycle.getScreen(i);
			if (screen instanceof ActivityResultListener)
				handled = ((ActivityResultListener)screen).onActivityResult(requestCode, resultCode, data);
		}
	}


	
// Private 	
	private long getTotalMemory() {
		// Returns total memory in bytes, or 0 when it cannot be read.
		long totalMemory = 0;
		
		final ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);

		// API 16 and later expose totalMem directly; older releases read the first line of
		// /proc/meminfo instead.
		if (Build.VERSION.SDK_INT >= 16) {
			totalMemory = memInfo.totalMem;
		} else {
			try {
			    final FileReader fstream = new FileReader("/proc/meminfo");
			    final BufferedReader in = new BufferedReader(fstream, 8192);
			    final String load = in.readLine();

			    // Splits the line on whitespace and takes the second token as kilobytes; for
			    // example, MemTotal: 2048000 kB gives 2097152000 bytes. Any read or parse failure
			    // leaves the result at 0.
			    final String[] sRam = load.split("\\s+");
		    	totalMemory = Long.parseLong(sRam[1]) * 1024;
			    in.close();
			} catch (Exception e) {
			}
		}
		return totalMemory;
	}
}
