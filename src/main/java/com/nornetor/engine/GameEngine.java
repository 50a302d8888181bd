/*
 * Abstract engine host that builds every subsystem from a GameContext, wires their loaders into
 * one ResourceBank, runs the per-frame loop and tears everything down again. The constructor fixes
 * the creation order, because later parts read earlier ones: the bank feeds analytics, the render
 * device decides the font stereo mode, and the base screen must exist before stereo is configured.
 * Lifecycle methods and runFrame communicate through Element flag bits: start sets 64, which makes
 * frames return early, while shutdown sets 256 and 32, which the next frame answers by ticking the
 * display, pausing the base screen and flushing input. Subclasses supply config lookup, URL
 * opening and sleeping.
 */
package com.nornetor.engine;

import com.nornetor.advert.AdManager;
import com.nornetor.analytics.AnalyticsSession;
import com.nornetor.audio.AudioMixer;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.buffer.AbstractBufferFactory;
import com.nornetor.c.buffer.BufferUtil;
import com.nornetor.c.element.Element;
import com.nornetor.core.util.Disposable;
import com.nornetor.mathutil.MathImpl;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.named.NamedValue;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceLoader;
import com.nornetor.resource.ResourceLoaderBase;
import com.nornetor.c.aa.bundle.LocalizedStrings;
import com.nornetor.persist.PersistentDataLoader;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Host;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.Provider;
import com.nornetor.scene.node.SceneController;
import com.nornetor.scene.node.Widget;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderDevice;
import com.nornetor.render.node.Renderable;
import com.nornetor.graphics.sprite.ImageContext;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.graphics.sprite.TextImageLoader;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.ui.screens.ScreenManager;
import com.nornetor.input.event.InputManager;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.social.SocialSoundPanel;
import com.nornetor.core.url.UrlSink;
import com.nornetor.core.url.UrlUtil;

public abstract class GameEngine extends Element implements Host, UrlSink, Disposable
{
  public GameEngine(GameContext gameContext)
  {
    this(gameContext, new CommandLineOptions());
  }
  
  public GameEngine(GameContext gameContext, CommandLineOptions options)
  {
    super(1100);
    
    this.platformInfo = options;
    this.config = gameContext;
    // This is read first because initProperties stores it.
    this.deviceId = getConfigString("DEVICE_ID");
    
    initProperties(properties);
    initPlatformProperties(properties, options);
    deviceInfo = gameContext.createBufferFactory();
    
    // The buffer factory is installed globally before any other subsystem is created from the
    // context.
    BufferUtil.setFactory(deviceInfo);
    displayWidget = gameContext.createDisplay();
    inputManager = gameContext.createInputManager();
    inputManager.openSource();
    inputManager.setDisplay(displayWidget);
    MathImpl mathImpl = gameContext.createMath();
    if(mathImpl != null)
      MathUtil.setImpl(mathImpl);
    
    ResourceLoaderBase loaderBase = gameContext.createResourceLoader();
    resourceBank = gameContext.createResourceBank();
    resourceBank.registerLoader(loaderBase);
    // Loaders are registered in creation order: the context's own loader first, then persisted
    // data, audio, images, fonts, strings, text images and, optionally, widgets.
    resourceBank.registerLoader(new PersistentDataLoader(resourceBank));
    
    audioMixer = gameContext.createAudioMixer(resourceBank);
    if(audioMixer != null)
                    resourceBank.registerLoader(audioMixer.getEngine());
    
    displayDriver = gameContext.createImageContext(this);
    resourceBank.registerLoader(displayDriver.getFactory());
    // display starts as the 2D image context and is replaced by the render device when the context
    // provides one.
    display = displayDriver;
    
    stereoDisplay = gameContext.createRenderDevice(this);
    if(stereoDisplay != null)
      display = stereoDisplay;
    
    analytics = gameContext.createAnalyticsSession(resourceBank);
    if(analytics != null)
      resourceBank.setSource(1, deviceId + analytics.getPropertyMap().getLong("AppStartTimeFirst"));
    
    // Stereo mode is 1 when a render device exists and 0 otherwise, so stereoDisplay must already
    // be set here.
    fontManager = gameContext.createFontManager(this, getStereoMode());
    resourceBank.registerLoader(fontManager);
    
    localizedStrings = new LocalizedStrings(resourceBank);
    // fontManager must exist before localizedStrings can take it as a listener.
    localizedStrings.addListener(fontManager);
    resourceBank.registerLoader(localizedStrings);
    
    screenManager = gameContext.createScreenManager(this);
    screenManager.registerScreens(gameContext, this);
    
    resourceBank.registerLoader(new TextImageLoader(resourceBank));
    behaviorFactory = gameContext.createBehaviorFactory();
    widgetFactory = gameContext.createWidgetFactory(this);
    LayoutView.setRenderer(widgetFactory);
    // LayoutView receives the widget factory even when it is null; the bank registers the factory
    // only when it also implements ResourceLoader.
    if(widgetFactory != null)
      if(widgetFactory instanceof ResourceLoader)
        resourceBank.registerLoader((ResourceLoader)widgetFactory);
    
    frameLimiter = gameContext.getAppStoreInfo();
    if(frameLimiter != null)
      frameLimiter.bindStore(localizedStrings, gameContext.getPlatformId());
    effectsManager = gameContext.createPurchaseManager(this);
    if(effectsManager != null)
      effectsManager.start();
    adManager = gameContext.createAdManager(this);
    
    if(analytics != null)
    {
      // The product name is APP_NAME, a hyphen and PLATFORM, e.g. "A" and "B" give "A-B".
      analytics.setProductInfo(properties.getString("APP_NAME") + "-" + properties.getString("PLATFORM"), properties.getString("APP_VERSION"));
      analytics.beforeStart();
    }
    
    gameContext.onEngineCreated(this);
    
    baseScreen = config.createBaseScreen(this);
    baseScreen.initScreen();
    
    inputManager.openAccessories();
    audioMixer.update();
    
    // Flag 512 makes runFrame sleep between frames.
    addFlags(512);
    
    // This runs last because it reads the base screen's properties and binds the input manager to
    // the chosen display.
    configureStereo();
  }
  
  public void resume()
  {
    screenManager.showAll();
    addFlags(16);
  }
  
  public void pause()
  {
    // Besides starting screens and loading ads, this sends the analytics START event and sets
    // lifecycleState to 1; stop likewise calls analytics.resumeApp and sets state 2.
    if(analytics != null)
      analytics.startApp();
    
    screenManager.startAll();
    if(effectsManager != null)
      effectsManager.onPause();
    if(adManager != null)
      adManager.loadAll();
    inputManager.update();
    
    lifecycleState = 1;
  }
  
  public void stop()
  {
    if(analytics != null)
      analytics.resumeApp();
    
    screenManager.stopAll();
    if(effectsManager != null)
      effectsManager.onStop();
    if(adManager != null)
      adManager.pauseAll();
    inputManager.pause();
    
    lifecycleState = 2;
  }
  
  public void start()
  {
    // While flag 64 is set, runFrame skips all work until a frame with flag 256 clears it.
    addFlags(64);
    if(displayWidget != null)
      displayWidget.activate();
    if(baseScreen != null)
      baseScreen.onShow();
    
    screenManager.hideAll();
    
    if(effectsManager != null)
      effectsManager.onReset();
    if(adManager != null)
      adManager.resumeAll();
    if(audioMixer != null)
      audioMixer.onStart();
  }
  
  public void shutdown()
  {
    // 288 sets bits 256 and 32. The next runFrame ticks the display, pauses the base screen and
    // clears 256 and 64, then flushes input and clears 32.
    addFlags(288);
    if(displayWidget != null)
      displayWidget.deactivate();
    if(baseScreen != null)
      baseScreen.onHide();
    
    screenManager.destroyAll();
    if(effectsManager != null)
      effectsManager.onRelease();
    if(adManager != null)
      adManager.destroyAll();
    if(audioMixer != null)
      audioMixer.onStop();
  }
  
  public boolean isAudioActive()
  {
    // Returns false when no ad manager exists; otherwise it mirrors the manager's ready-ad state.
    return (adManager != null) ? adManager.hasReadyAd() : false;
  }
  
  protected void sleepFor(int millis)
  {}
  
  public abstract String lookupValue(String key);
  
  public abstract boolean canOpenUrl(String url);
  
  public abstract boolean openUrl(String url);
  
  @Override
  public boolean submit(String url)
  {
    return openUrl(url);
  }
  
  public void markReady()
  {
    ready = true;
  }
  
  public final boolean isReady()
  {
    return ready;
  }
  
  public void runFrame()
  {
    // This is the nominal step from FRAME_RATE, e.g. 30 gives 33 ms, and every subsystem receives
    // it instead of measured time.
    int timeStep = getFrameDuration();
    
    if(hasAnyFlag(256))
    {
      display.tick();
      baseScreen.onPause();
      clearFlags(320);
    }
    
    boolean yield = hasAnyFlag(512);
    // With 64 set, the frame only sleeps 100 ms when yielding, then returns with no input, update
    // or render.
    if(hasAnyFlag(64))
    {
      if(yield)
        sleepFor(100);
      return;
    }
    
    long time0 = System.currentTimeMillis();
    
    if(hasAnyFlag(32))
    {
      clearFlags(32);
      inputManager.flushEvents();
    }
    
    inputManager.processInputEvents(timeStep);
    
    // an active ad instance suspends the screen update for this frame
    boolean frameLimited = false;
    if(effectsManager != null)
    	effectsManager.onUpdate(timeStep);
    if(adManager != null)
    {
      adManager.applyLayer(timeStep);
      frameLimited = adManager.hasActiveInstance();
    }
    
    if(screenManager != null)
      screenManager.dispatchToAll(timeStep);
    // Only the base screen update is held back; dispatchToAll above runs regardless.
    if(!frameLimited)
    	baseScreen.update(timeStep);
    
    audioMixer.onChannelEnd(timeStep);
    
    // preUpdateMs covers input and updates, and postUpdateMs covers rendering, e.g. 5 ms before
    // render and 12 ms in total give 7.
    preUpdateMs = (int)(System.currentTimeMillis() - time0);
    
    renderScene();
    
    int elapsedMs = (int)(System.currentTimeMillis() - time0);
    postUpdateMs = elapsedMs - preUpdateMs;
    
    if(yield)
    {
      // The sleep fills the rest of the step but never drops below minSleepMs: a 33 ms step with
      // 40 ms used gives -7, which is raised to 2; with minSleepMs at 0, no sleep happens.
      int sleepMs = timeStep - elapsedMs;
      if(sleepMs < minSleepMs)
        sleepMs = minSleepMs;
      
      if(sleepMs > 0)
      {
        sleepFor(sleepMs);
      }
    }
    
    // This adds nominal steps, so it counts game time, not wall time.
    totalElapsed += timeStep;
  }
  
  // Set while the current controller refreshes
  private boolean inFrameCallback;
  
  /**
   * Points the display at the base screen, then loops, sleeping 100 ms each time, until the base
   * screen's scrollX is nonzero, and returns its controller.
   */
  protected Controller prepareFrame()
  {
    getDisplayWidget().setTarget(baseScreen);
    // Wait for sync
    while(baseScreen.scrollX == 0)
    {
      sleepFor(100);
    }
    return baseScreen.provideController();
  }
  
  protected void renderScene()
  {
    // Renders whatever provider the display widget targets; nothing happens when it has no target
    // or the target has no controller.
    final Provider provider = displayWidget.getTarget();
    if(provider != null)
    {
      final Controller controller = provider.provideController();
      if(controller != null)
      {
        inFrameCallback = true;
        
        controller.refresh();
        
        inFrameCallback = false;
      }
    }
  }
  
  @Override
  public void dispose()
  {
    // Detaching the target first keeps renderScene away from the base screen during teardown.
    // Parts are then released roughly in reverse order of creation, and each is nulled so its
    // getter returns null.
    getDisplayWidget().setTarget(null);
    
    if(baseScreen != null)
    {
      baseScreen.dispose();
      baseScreen = null;
    }
    if(effectsManager != null)
    {
      effectsManager.dispose();
      effectsManager = null;
    }
    if(adManager != null)
    {
      adManager.dispose();
      adManager = null;
    }
    if(frameLimiter != null)
    {
      frameLimiter.dispose();
      frameLimiter = null;
    }
    if(widgetFactory != null)
    {
      widgetFactory.dispose();
      widgetFactory = null;
    }
    if(behaviorFactory != null)
    {
      behaviorFactory.dispose();
      behaviorFactory = null;
    }
    if(fontManager != null)
    {
      fontManager.dispose();
      fontManager = null;
    }
    screenManager.dispose();
    if(analytics != null)
    {
      analytics.dispose();
      analytics = null;
    }
    if(stereoDisplay != null)
    {
      stereoDisplay.dispose();
      stereoDisplay = null;
    }
    if(displayDriver != null)
    {
      displayDriver.dispose();
      displayDriver = null;
    }
    
    // display only aliases the image context or the render device, so it is cleared without a
    // dispose of its own.
    display = null;
    if(audioMixer != null)
    {
      audioMixer.finish();
      audioMixer.dispose();
      audioMixer = null;
    }
    if(displayWidget != null)
    {
      displayWidget.dispose();
      displayWidget = null;
    }
    if(resourceBank != null)
    {
      resourceBank.dispose();
      resourceBank = null;
    }
    if(inputManager != null)
    {
      inputManager.dispose();
      inputManager = null;
    }
    
    // The buffer factory and the context go last, after everything the context created has been
    // released; config is nulled after onFrameEnd.
    deviceInfo.dispose();
    config.onFrameEnd();
    config = null;
  }
  
  @Override
  public final void onPaint(Canvas2 canvas)
  {
    if(baseScreen != null)
      baseScreen.renderFrame(canvas);
  }
  
  @Override
  public final void onAttach()
  {}
  
  @Override
  public final void onDetach()
  {}
  
  @Override
  public final void onSize(int width, int height)
  {
    // New surface sizes reach the base screen through setScroll and are dropped before it exists.
    if(baseScreen != null)
      baseScreen.setScroll(width, height);
  }
  
  protected void initProperties(PropertyMap props)
  {
    props.putValue("DEVICE_ID", deviceId);
    props.putBoolean("EXIT_APP_ENABLED", true);
    props.putBoolean("PLATFORM_HAS_EXTERNAL_EULA", false);
  }
  
  protected void initPlatformProperties(PropertyMap props, CommandLineOptions options)
  {
    // Only CPU_RATING and MEMORY_RATING are copied from the options.
    props.copyFrom(options, "CPU_RATING");
    props.copyFrom(options, "MEMORY_RATING");
  }
  
  public final PropertyMap getProperties()
  {
    return properties;
  }
  
  public final String getConfigString(String key)
  {
    // Never returns null: a missing key yields "#UNKNOWN#".
    String ret = lookupValue(key);
    if(ret == null)
      ret = "#UNKNOWN#";
    return ret;
  }
  
  public final Widget getDisplayWidget()
  {
    return displayWidget;
  }
  
  public final InputManager getInputManager()
  {
    return inputManager;
  }
  
  public final ResourceBank getResourceBank()
  {
    return resourceBank;
  }
  
  public final LocalizedStrings getLocalizedStrings()
  {
    return localizedStrings;
  }
  
  public final AudioMixer getAudioMixer()
  {
    return audioMixer;
  }
  
  public final FontManager getFontManager()
  {
    return fontManager;
  }
  
  public final BehaviorFactory getBehaviorFactory()
  {
    return behaviorFactory;
  }
  
  public final WidgetFactory getWidgetFactory()
  {
    return widgetFactory;
  }
  
  public final AppStoreInfo getFrameLimiter()
  {
    return frameLimiter;
  }
  
  public final AdManager getAdManager()
  {
    return adManager;
  }
  
  public final PurchaseManager getEffectsManager()
  {
    return effectsManager;
  }
  
  public final AnalyticsSession getAnalytics()
  {
    return analytics;
  }
  
  public final ImageContext getDisplayDriver()
  {
    return displayDriver;
  }
  
  public final RenderDevice getStereoDisplay()
  {
    return stereoDisplay;
  }
  
  public final SceneController getDisplay()
  {
    return display;
  }
  
  public final ScreenManager getScreenManager()
  {
    return screenManager;
  }
  
  public final BaseScreen getBaseScreen()
  {
    return baseScreen;
  }
  
  public final NamedValue getTimerPool()
  {
    return timerPool;
  }
  
  public final int getFrameDuration()
  {
    // Integer division: a rate of 60 gives 16 ms, and a rate of 0 throws ArithmeticException.
    return 1000 / baseScreen.getProperties().getInt("FRAME_RATE");
  }
  
  private void configureStereo()
  {
    // Flag 4 is passed to bindSurface when the base screen enables stereo 3D; a bound surface with
    // flag 128 lowers the minimum sleep to 0.
    int flags = (baseScreen.getProperties().getBoolean("STEREO_3D_ENABLED") ? 4 : 0);
    display.bindSurface(this, inputManager, flags);
    if(display.getSurface().hasAnyFlag(128))
      minSleepMs = 0;
  }
	
  @Override
  public boolean isAccepted(String url)
  {
    // Accepts a URL only when it has a scheme that UrlUtil counts as web; submit opens any URL
    // through openUrl.
    String scheme = UrlUtil.schemeOf(url);
    return ((scheme != null) && UrlUtil.isWebScheme(scheme));
  }
  
  public WidgetFactory createScreen(boolean multisample)
  {
    // Takes the 3D path whenever a render device exists, always at 800 by 480.
    return (stereoDisplay == null) ?
            createScreen2D(800, 480, multisample) :
            createScreen3D(800, 480, multisample);
  }
  
  public WidgetFactory createScreen2D(int width, int height, boolean multisample)
  {
    ImageFactory factory = getDisplayDriver().getFactory();
    LayoutView container = (LayoutView)factory.create(105);
    // Multisampling maps to option 2 and otherwise to 0; the 2D and 3D paths differ only in
    // factory and container.
    int options = multisample ? 2 : 0;
    return SocialSoundPanel.create(this, factory, container, width, height, options);
  }
  
  public WidgetFactory createScreen3D(int width, int height, boolean multisample)
  {
    RenderContext factory =  stereoDisplay.getRenderContext();
    Renderable container = (Renderable)factory.create(105);
    container.setAttributes(1, 2);
    int options = !multisample ? 0 : 2;
    return SocialSoundPanel.create(this, factory, container, width, height, options);
  }
  
  private int getStereoMode()
  {
    return (stereoDisplay != null) ? 1 : 0;
  }
  
  public void logEvent(String eventName)
  {
    // Ignored when no analytics session was created.
    if(analytics != null)
      analytics.trackName(eventName);
  }
  
  protected boolean ready;
  /**
   * 0 until pause sets 1; stop sets 2.
   */
  protected int lifecycleState = 0;
  
  private CommandLineOptions platformInfo;
  
  private NamedValue timerPool = new NamedValue();
  
  protected final PropertyMap properties = new PropertyMap(32);
  private final String deviceId;
  /**
   * Milliseconds of the last frame spent before rendering and in rendering.
   */
  private int preUpdateMs;
  private int postUpdateMs;
  /**
   * Floor for the per-frame sleep; configureStereo may lower it to 0.
   */
  private int minSleepMs = 2;
  
  private long totalElapsed;
  
  protected GameContext config;
  private AbstractBufferFactory deviceInfo;
  
  private Widget displayWidget;
  private InputManager inputManager;
  private ResourceBank resourceBank;
  private LocalizedStrings localizedStrings;
  private AudioMixer audioMixer;
  private FontManager fontManager;
  private BehaviorFactory behaviorFactory;
  private WidgetFactory widgetFactory;
  private AppStoreInfo frameLimiter;
  private PurchaseManager effectsManager;
  private AdManager adManager;
  private AnalyticsSession analytics;
  
  private ImageContext displayDriver;
  private RenderDevice stereoDisplay;
  private SceneController display;
  
  private ScreenManager screenManager;
  private BaseScreen baseScreen;
}
