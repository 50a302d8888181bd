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
import com.nornetor.core.platform.display.GraphicsContext;
import com.nornetor.input.event.InputManager;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceLoaderBase;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.screens.ScreenManager;

/** Main context for a framework application. */
public interface GameContext
{
  /**
   * BaseScreen's constructor reads the engine's input, UI and sound managers, so they must be
   * available when this is called.
   */
  BaseScreen createBaseScreen(GameEngine app);

  ScreenBase getScreen(GameEngine app, String type);
  WidgetFactory createWidgetFactory(GameEngine app);
  FontManager getFontManager(GameEngine app, int style);
  AbstractBufferFactory getBufferFactory();
  MathImpl getMathImpl();

  AudioMixer createAudioMixer(ResourceBank root);

  RenderDevice createRenderDevice(GameEngine app);
  BehaviorFactory getBehaviorFactory();

  GraphicsContext getImageContext(GameEngine app);

  Widget getWidget();
  InputManager getInputManager();
  AdManager createAdManager(GameEngine app);
  AnalyticsSession createAnalytics(ResourceBank dataNode);
  PurchaseManager createPurchaseManager(GameEngine app);

  ResourceBank getRoot();
  void bindEngine(GameEngine app);

  ScreenManager createScreenManager(GameEngine app);
  ResourceLoaderBase getResourceLoader();

  void onFrameEnd();

  AppStoreInfo getAppStoreInfo();
  int getPlatformId();
}
