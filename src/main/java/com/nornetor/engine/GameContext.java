/*
 * Factory interface through which the engine obtains its platform-specific parts: screens,
 * services, widgets, fonts, audio, rendering, input, ads, analytics, billing and resources. It
 * also carries callbacks for engine creation and frame end, and queries for store info and
 * platform id.
 */
package com.nornetor.engine;

import com.nornetor.advert.AdManager;
import com.nornetor.analytics.AnalyticsSession;
import com.nornetor.audio.AudioMixer;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.buffer.AbstractBufferFactory;
import com.nornetor.scene.node.Widget;
import com.nornetor.render.node.RenderDevice;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.mathutil.MathImpl;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.graphics.sprite.ImageContext;
import com.nornetor.input.event.InputManager;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceLoaderBase;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.screens.ScreenManager;

/** Main context for a framework application. */
public interface GameContext
{
  /**
   * The BaseScreen constructor reads the engine's audio mixer, input manager config, ad manager
   * and stereo display, so those must already be available from the engine when this is called.
   */
  BaseScreen createBaseScreen(GameEngine app);

  ScreenBase createService(GameEngine app, String type);
  WidgetFactory createWidgetFactory(GameEngine app);
  FontManager createFontManager(GameEngine app, int style);
  AbstractBufferFactory createBufferFactory();
  MathImpl createMath();

  AudioMixer createAudioMixer(ResourceBank root);

  RenderDevice createRenderDevice(GameEngine app);
  BehaviorFactory createBehaviorFactory();

  ImageContext createImageContext(GameEngine app);

  Widget createDisplay();
  InputManager createInputManager();
  AdManager createAdManager(GameEngine app);
  AnalyticsSession createAnalyticsSession(ResourceBank dataNode);
  PurchaseManager createPurchaseManager(GameEngine app);

  ResourceBank createResourceBank();
  void onEngineCreated(GameEngine app);

  ScreenManager createScreenManager(GameEngine app);
  ResourceLoaderBase createResourceLoader();

  void onFrameEnd();

  AppStoreInfo getAppStoreInfo();
  int getPlatformId();
}
