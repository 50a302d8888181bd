/*
 * Drives the screen flow of a game. Each update steps the saved screen state, then drains queued
 * screen messages by detaching, loading and attaching screens on a stack. It also refreshes the
 * viewport and scale when flags ask for it, and snapshots the grabbed pointers. Messages go
 * through a single pending slot that the post methods overwrite and update drains, so a message
 * posted while one is being processed is handled in the same update. renderFrame draws the top
 * screen, serves one queued pointer request, then draws the pointer markers captured by the last
 * update. initScreen must run before the first screen is detached, since detaching loads the
 * current screen state.
 */
package com.nornetor.engine;

import com.nornetor.advert.AdListener;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundTrack;
import com.nornetor.billing.PurchaseEvent;
import com.nornetor.billing.PurchaseListener;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.charset.LanguageTags;
import com.nornetor.c.stack.ObjectStack;
import com.nornetor.c.flags.BitOps;
import com.nornetor.c.flags.MultiFlags;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Provider;
import com.nornetor.render.node.RenderDevice;
import com.nornetor.graphics.sprite.ImageTarget;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.core.util.Disposable;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.c.q.matrix.VectorFactory;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.al.scene.TouchHandler;
import com.nornetor.input.event.InputManager;
import com.nornetor.input.event.PointerTrack;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.c.aa.bundle.LocalizedStrings;
import com.nornetor.c.text.StringUtil;

import java.util.Enumeration;

/** Base screen controller: routes screen messages, keeps the screen stack
 * and draws pointer markers. */
public abstract class BaseScreen extends MultiFlags
  implements AdListener, Provider, Disposable, PurchaseListener
{
  public BaseScreen(GameEngine app)
  {
    super(1101);

    this.app = app;

    PropertyMap props = getProperties();
    // initProperties is overridable and runs here, before sceneFactory and soundTrack exist and
    // before any subclass field initializers, so overrides must not rely on them; it needs the
    // engine's audio mixer and stereo display to be available already.
    initProperties(props);

    sceneFactory = createSceneFactory();
    soundTrack = createTrack(app.getAudioMixer());
    if (soundTrack != null)
    {
      soundTrack.reset();
    }

    // Pointer tracking
    int count = app.getInputManager().getConfig().getInt("NUM_POINTERS_MAX");
    // updatePointers fills one slot per grabbed pointer, so it relies on no more than
    // NUM_POINTERS_MAX pointers being grabbed at once.
    pointerIds = new int[count];
    pointerStartTimes = new int[count];
    // Interleaved x,y pairs, two floats per pointer.
    pointerPositions = new float[count * 2];

    app.getAdManager().addListener(this);
  }


  @Override
  protected int defaultWordCount()
  {
    return 2;
  }


  @Override
  public void dispose()
  {
    removeBillingListener();
  }


  /**
   * Undoes the purchase-listener registration made in initScreen; both places tolerate a null
   * purchase manager.
   */
  protected void removeBillingListener()
  {
    PurchaseManager effects = app.getEffectsManager();
    if (effects != null)
    {
      effects.removeListener(this);
    }
  }


  public final GameEngine getApp()
  {
    return app;
  }


  protected void initScreen()
  {
    // Creates and saves the state profile named "0" unless that profile is already current;
    // detachScreen later calls load on it, so this must run before the first screen change.
    setScreenState("0");
    applyLocales();

    // Register for purchase events
    PurchaseManager effects = app.getEffectsManager();
    if (effects != null)
    {
      effects.addListener(this);
    }
  }


  protected void applyLocales()
  {
    PropertyMap props = getProperties();
    String locales = props.getString("LOCALES_ENABLED");

    // Only a list other than the "en" default from initProperties touches the localized strings.
    if (!locales.equals("en"))
    {
      LocalizedStrings strings = getApp().getLocalizedStrings();
      String[] all = LanguageTags.splitTags(locales);
      int prev = StringUtil.indexOf(all, strings.getLocale());
      strings.setLocales(all);
      // If the active locale is not in the new list, the first listed one is chosen; e.g. tags fr
      // and de with en active give prev -1 and locale fr.
      if (prev == -1)
      {
        strings.setLocale(all[0]);
      }
    }
  }


  public void onShow()
  {
    AppScreen scene = getCurrentScene();
    if (scene != null)
    {
      scene.pauseScreen();
    }
  }


  public void onHide()
  {
    AppScreen scene = getCurrentScene();
    if (scene != null)
    {
      scene.onHide();
    }
  }


  public void onPause()
  {
    AppScreen scene = getCurrentScene();
    if (scene != null)
    {
      scene.onFocus();
    }
  }


  /** Per-frame update: steps the screen state, applies queued screen
   * messages, refreshes viewport and scale, and captures pointers. */
  public void update(int ms)
  {
    // Update
    AppScreen scene = this.getCurrentScene();
    if (scene == null)
    {
      // With no screen yet, message 2000 with extra 1 is posted, and the loop below builds the
      // first screen in this same call.
      postMessage(2000);
    }
    else
    {
      SaveableProfile state = currentScreenState;
      if (state != null)
      {
        // The action handed over by onChanged runs only after the state has stepped, and only
        // while a state profile exists.
        state.onStep(ms);
        if (scheduledScene != null)
        {
          scheduledScene.execute();
          scheduledScene = null;
        }
      }

      // Passes the frame time to the current screen.
      scene.setDepth(ms);
      if (pendingScreenName != null)
      {
        setScreenState(pendingScreenName);
        pendingScreenName = null;
        if (scene.getResultCode() == 2004)
        {
          postMessage(2004);
        }
        else
        {
          postMessage(2004, 4);
        }
      }
    }

    // Viewport re-initialization
    if (this.hasAnyFlag(1))
    {
      // Flag 1 comes from setScroll; onNavigate clears it and, when a widget factory exists,
      // raises flag 2 for the scaling step below. E.g. setScroll(800,480) leads here to
      // onNavigate(0,0,800,480).
      onNavigate(0,0, scrollX,scrollY);
    }

    // Message processing
    while (hasPendingMessage())
    {
      // The slot is cleared before processing, so a message posted while a screen is being entered
      // is picked up by the next loop pass.
      Range pending = pendingMessage;
      pendingMessage = null;
      this.processMessage(pending);
    }

    // Refresh scene tree scaling on pending change
    if (this.hasAnyFlag(2))
    {
      WidgetFactory def = app.getWidgetFactory();
      // Without a widget factory both scales fall back to 1.
      float scaleX = def != null ? def.getAverageScale() : 1;
      float scaleY = def != null ? def.getScale(1) : 1;
      // Cleared before applying, so the refresh runs once per raised flag.
      this.clearFlags(2);
      app.getFontManager().setViewport(
          scrollX,scrollY, scaleX,scaleY, app.getDisplayWidget().getAverageSize());
    }
    // Runs last, so drawPointers in renderFrame sees this frame's grabbed pointers.
    updatePointers();
  }


  final void renderFrame(Canvas2 canvas)
  {
    // Update viewport for each frame
    canvas.setBounds(viewport.left,viewport.top, viewport.width,viewport.height);

    AppScreen scene = getCurrentScene();
    if (scene != null)
    {
      scene.draw(canvas, VectorFactory.DEFAULT, 0xff);
    }

    // Respond to pointer request
    if (pendingPointerHandler != null)
    {
      // The request is served after the scene is drawn and is dropped even when no object is
      // found, so each acquired handler gets at most one call.
      ImageData source = scene.getObjectAtCursor();
      if (source != null)
      {
        pendingPointerHandler.applyTo(source);
      }
      pendingPointerHandler = null;
    }

    drawPointers(canvas);
  }


  /**
   * Accepts a target only while no request is pending; a second caller gets false until
   * renderFrame has consumed the first.
   */
  public boolean tryAcquirePointerHandler(ImageTarget target)
  {
    boolean handled = false;
    if (pendingPointerHandler == null)
    {
      pendingPointerHandler = target;
      handled = true;
    }
    return handled;
  }


  @Override
  public final Controller provideController()
  {
    return app.getWidgetFactory().getRootLayout();
  }


  /** Processes a message. */
  private void processMessage(Range range)
  {
    int resultCode = range.getMinValue();
    int resultExtra = range.getMaxValue();
    int flags = range.getFlags();
    ScreenArgs ctx = range.getRule();

    AppScreen caller = getCurrentScene();

    // Detach previous screen
    boolean exit = !BitOps.containsAll(flags, 2) && !screenStack.isEmpty();
    if (exit)
    {
      screenStack.pop();
    }

    // Launch new screen
    AppScreen entering;
    if (BitOps.containsAll(flags, 4))
    {
      // Bit 4 returns to an earlier screen: it pops until a screen with the requested result code
      // appears and disposes every other screen popped on the way. E.g. with A(2000) and B(2001)
      // below an exited C, B is disposed and A enters.
      if (resultCode != -1)
      {
        entering = null;
        boolean done = false;
        while (!done && !screenStack.isEmpty())
        {
          entering = (AppScreen)screenStack.pop();
          if (entering.getResultCode() == resultCode)
          {
            done = true;
          }
          else
          {
            entering.dispose();
          }
        }
      }
      else
      {
        // Code -1, from resetScreen, re-enters the screen just below the exited one: it takes that
        // screen's codes, pops it here and pushes it back at the end.
        entering = (AppScreen)screenStack.peekTop();
        resultCode = entering.getResultCode();
        resultExtra = entering.getResultExtra();
        if (caller.hasAnyFlagAt(3, 4096))
        {
          unloadResources(app.getResourceBank(), entering);
        }
        screenStack.pop();  // Throw away instance as we're not going back
        exit = true;
      }
    }
    else
    {
      // Any other message builds a new screen from the factory.
      entering = sceneFactory.collectRules(resultCode, resultExtra, ctx);
    }

    AppScreen next;
    if (caller != null)
    {
      // The caller is disposed only when it was popped above.
      detachScreen(caller, exit);

      ResourceBank bank = app.getResourceBank();

      // Screens flagged as already loaded skip loading once
      if (entering.hasAnyFlagAt(3, 16384))
      {
        // This flag is set on a screen pushed below a replacement, so returning to it skips a
        // second load.
        entering.clearFlagsAt(3, 16384);
      }
      else
      {
        loadResources(bank, entering);
      }

      bank.updateWithFlags(0, 0);
      // When the bank reports no busy work and the screen is not modal, unloadResources runs right
      // away and the requested screen becomes current.
      if (bank.getBusyCount() <= 0 && !entering.isModal())
      {
        unloadResources(bank, entering);
        next = entering;
      }
      else if (!entering.hasAnyFlagAt(3, 4096))
      {
        // Busy or modal: show a fresh screen of the same type instead
        next = sceneFactory.collectRules(entering.getScreenType(), entering.getScreenFlags(), new ScreenArgs());
        // The replacement gets the bank through onDraw; the requested screen is kept below it when
        // the replacement carries flag 4096.
        next.onDraw(bank);
      }
      else
      {
        next = entering;
      }
    }
    else
    {
      // The first screen skips detaching and resource loading.
      next = entering;
    }

    // Sync assets and audio
    app.getDisplay().flush();
    app.getAudioMixer().onDestroy();

    // Attach new screen
    if (next != entering)
    {
      // Register the requested screen below the replacement
      if (next.hasAnyFlagAt(3, 4096))
      {
        // Switch around routing bits
        Range overlayRule = next.getParams();
        if (overlayRule != null)
        {
          // A copy is edited, so the original Range held by the screen is left unchanged.
          Range copy = (Range)overlayRule.copy();
          copy.removeFlags(7);
          copy.addFlags(4);
          next.setParams(copy);
        }

        screenStack.push(entering);
        // Marks the requested screen so its resource load is skipped once when it is entered
        // later.
        entering.orFlags(3, 16384);
      }

      next.getResultCode();
      next.getResultExtra();
    }
    // The stack top is the current screen from here on, before onOpen runs.
    screenStack.push(next);
    enterScreen(next);
  }


  public final AppScreen getCurrentScene()
  {
    // An empty stack gives null, which update treats as having no screen yet.
    return screenStack.isEmpty() ? null : (AppScreen)screenStack.peekTop();
  }


  /** The message is processed during next update cycle. */
  public final void setPendingMessage(Range message)
  {
    // Stores a copy, so the caller may reuse its Range; an unprocessed message is overwritten, so
    // only the last one posted before the update loop runs.
    pendingMessage = (Range)message.copy();
  }


  public final void queueMessage(int resultCode, int resultExtra, ScreenArgs forward)
  {
    setPendingMessage(new Range(resultCode, resultExtra, forward));
  }


  public final void postMessage(int resultCode, int resultExtra)
  {
    // Each post gets a new, empty ScreenArgs.
    queueMessage(resultCode, resultExtra, new ScreenArgs());
  }


  public final void postMessage(int resultCode)
  {
    // The default extra is 1.
    postMessage(resultCode, 1);
  }


  public final void postMessageMode2(int resultCode)
  {
    postMessage(resultCode, 2);
  }


  public final void postMessageMode4(int resultCode)
  {
    postMessage(resultCode, 4);
  }


  public final void setNextScene(ProfileAction newAction)
  {
    // The action waits here until onChanged moves it to scheduledScene; update then runs it after
    // the next state step.
    nextScene = newAction;

    postMessage(2005, 2);
  }


  public final void resetScreen()
  {
    // -1 selects the branch in processMessage that re-enters the screen below the current one.
    postMessageMode4(-1);
  }


  public final boolean hasPendingMessage()
  {
    return pendingMessage != null;
  }


  public final int getLastResultCode()
  {
    return lastResultCode;
  }


  public final int getLastResultExtra()
  {
    return lastResultExtra;
  }


  /** Invoked when the screen becomes the current screen. */
  protected void enterScreen(AppScreen entering)
  {
    // onOpen runs before the hook, and the flags below are set after both.
    entering.onOpen();
    onEntered(entering);

    int resultCode = entering.getResultCode();
    // Flag 4 is raised for any entered screen except code 2000 and screens carrying flag 4096;
    // code 2004 also raises flag 8.
    if (resultCode != 2000 &&
        !entering.hasAnyFlagAt(3, 4096))
    {
      addFlags(4);
    }

    if (resultCode == 2004)
    {
      addFlags(8);
    }

    // Only update viewport, etc. if no queued messages
    if (!hasPendingMessage())
    {
      entering.onNavigate(viewport.left,viewport.top, viewport.width,viewport.height);
      entering.setDepth(0);

      Entity prev = entering.getColliderField();
      InputManager input = app.getInputManager();
      if (prev != null)
      {
        // Touch pointers are reset before the handler becomes the input manager's listener and is
        // detached.
        if (prev instanceof TouchHandler)
        {
          ((TouchHandler)prev).resetPointers();
        }
        input.setListener(prev);
        prev.detachSelf();
      }
      app.addFlags(32);
    }
  }


  /** Hook called after a screen has been opened. */
  protected void onEntered(AppScreen screen)
  {
  }


  /** Tears down a screen before deselecting it. */
  private void detachScreen(AppScreen leaving, boolean dispose)
  {
    ResourceBank bank = app.getResourceBank();
    // A null screen, or one with code -1, is left untouched.
    int resultCode = (leaving == null) ? -1 : leaving.getResultCode();

    if (resultCode != -1)
    {
      if (leaving.hasAnyFlagAt(3, 4096))
      {
        unloadResources(bank, leaving);
      }

      leaving.onClose();
      // Requires the state profile created by initScreen; a null profile here throws
      // NullPointerException.
      getScreenState().load();

      if (dispose)
      {
        leaving.dispose();
      }

      // Screens with code 2002 leave the last result unchanged.
      if (resultCode != 2002)
      {
        this.lastResultCode = leaving.getResultCode();
        this.lastResultExtra = leaving.getResultExtra();
      }
    }
  }


  /** Stores the surface size and flags a viewport and scale refresh. */
  final void setScroll(int x, int y)
  {
    scrollX = x;
    scrollY = y;
    // 3 covers bit 1, which update answers with onNavigate, and bit 2, which makes update refresh
    // scaling.
    addFlags(3);
  }


  /** Updates the viewport and passes it on to the current screen. */
  public void onNavigate(int x0, int z0, int x1, int z1)
  {
    clearFlags(1);
    // x1 and z1 are stored as width and height; update passes the surface size here.
    viewport.set(x0,z0, x1,z1);

    WidgetFactory def = app.getWidgetFactory();
    if (def != null)
    {
      def.resize(x1, z1);
      // The new scale reaches the scene tree through the scaling refresh in update.
      addFlags(2);
    }

    AppScreen screen = this.getCurrentScene();
    if (screen != null)
    {
      screen.onNavigate(viewport.left,viewport.top, viewport.width,viewport.height);
    }
  }


  /** Loads required assets for a screen. */
  protected void loadResources(ResourceBank bank, AppScreen screen)
  {
    // Screen assets come first, then localized strings, then the ad manager notification;
    // unloadResources follows the same three steps.
    screen.renderAudio(bank);
    app.getLocalizedStrings().registerResources(bank);

    ResourceUtil.notifyListener(app.getAdManager(), bank, screen);
  }


  /** Unloads an existing screen's assets. */
  protected void unloadResources(ResourceBank bank, AppScreen screen)
  {
    screen.initialize(bank);
    app.getLocalizedStrings().releaseResources(bank);

    ResourceUtil.initializeResources(bank, app.getAdManager());
  }


  /** Fills the default screen properties. Invoked from the constructor.<p>
   * @param props data storage
   */
  protected void initProperties(PropertyMap props)
  {
    // Setup locales list
    props.setProperty("LOCALES_ENABLED", (Object) "en");

    // AUDIO_ENABLED mirrors the mixer config, so the mixer must exist when the constructor runs.
    props.putBoolean("AUDIO_ENABLED", app.getAudioMixer().getConfig().getBoolean("supportAudio"));
    props.putBoolean("VIBRATION_ENABLED", false);

    props.putBoolean("ACCELEROMETER_ENABLED", false);
    props.putInt("FRAME_RATE", 30);

    // Stereo hardware
    RenderDevice device = app.getStereoDisplay();
    props.putBoolean("STEREO_3D_ENABLED", device != null && device.isStereo3D());

    // Allow setting to reset to defaults
    props.putBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED", true);

    // Enabled link types bitmask
    props.putInt("EXTERNAL_LINKS_ENABLED", 0x3f);
  }


  public final PropertyMap getProperties()
  {
    return properties;
  }


  /** Returns <b>state</b> container for given screen. */
  protected SaveableProfile createScreenState(String sceneName)
  {
    return new SaveableProfile(app.getResourceBank(), sceneName, createScreenStateHandler());
  }


  protected void setScreenState(String screenName)
  {
    SaveableProfile newData = currentScreenState;
    // Calling again with the current name neither recreates nor re-saves the profile.
    if (newData == null || !newData.getProfileName().equals(screenName))
    {
      newData = createScreenState(screenName);
      currentScreenState = newData;
      newData.save();
    }
  }


  public final SaveableProfile getScreenState()
  {
    return currentScreenState;
  }


  protected PreferenceSettings createScreenStateHandler()
  {
    return new PreferenceSettings(this);
  }


  public final SoundTrack getSoundTrack()
  {
    return soundTrack;
  }


  /**
   * Notification of a purchase event; passed on to the current screen.
   */
  @Override
  public void onPurchaseEvent(PurchaseEvent event)
  {
    AppScreen scene = getCurrentScene();
    // The event is dropped when there is no screen or when the screen does not implement
    // PurchaseListener.
    if (scene instanceof PurchaseListener)
    {
      ((PurchaseListener)scene).onPurchaseEvent(event);
    }
  }


  /** Moves the action set by {@link #setNextScene(ProfileAction)} to the
   * next update. */
  @Override
  public void onChanged()
  {
    if (nextScene != null)
    {
      scheduledScene = nextScene;
      nextScene = null;
    }
  }


  /** Captures the grabbed pointers for drawing. */
  private void updatePointers()
  {
    Enumeration track = app.getInputManager().getPointers();
    // A pointer's age is now minus its last time, in ms, cast to int.
    long time = System.currentTimeMillis();
    int pos = 0;
    int index = 0;
    while (track.hasMoreElements())
    {
      PointerTrack pointer = (PointerTrack)track.nextElement();
      // Only grabbed pointers are packed, so the slots stay contiguous; e.g. two grabbed pointers
      // fill pointerPositions[0..3] with x0,y0,x1,y1 and set pointerCount to 2.
      if (pointer.isGrabbed())
      {
        pointerIds[index] = pointer.getLastType();
        pointerStartTimes[index] = (int)(time - pointer.getLastTime());
        pointerPositions[pos++] = pointer.getX();
        pointerPositions[pos++] = pointer.getY();
        index++;
      }
    }
    pointerCount = index;
  }


  protected void drawPointers(Canvas2 canvas)
  {
    int pos = 0;
    for (int i = 0; i < pointerCount; i++)
    {
      final float x = pointerPositions[pos++];
      final float y = pointerPositions[pos++];

      // Red for flagged pointer types, yellow otherwise
      int color;
      // Any bit of 0x290 in the pointer's last type selects red.
      if ((pointerIds[i] & 0x290) != 0)
      {
        color = 0xFFFF0000;
      }
      else
      {
        color = 0xFFFFFF00;
      }

      // Fade the marker out, hidden after 1.5 s
      int delay = 1500;
      // Markers 1500 ms old or older are skipped; those past 500 ms go through
      // ColorUtil.scaleChannel on channel 0 before drawing.
      if (pointerStartTimes[i] < delay)
      {
        if (pointerStartTimes[i] > 500)
        {
          color = ColorUtil.scaleChannel(color, 0, (255 - (pointerStartTimes[i] - 500) * 255) / 1000);
        }
        canvas.setAlphaValue(color);

        int size = 20;
        // A 20 by 20 square centred on the pointer; size / 2 is the integer 10.
        canvas.fillRect(x - size / 2, y - size / 2, size, size);
      }
    }
  }


  /** Creates platform-specific sound track instance.
   * @param ui instance to initialize track with
   * @return new track
   */
  protected abstract SoundTrack createTrack(AudioMixer ui);


  /** Creates the factory that builds screens for message codes.
   * @return screen factory
   */
  protected abstract ScreenFactory createSceneFactory();


  private final GameEngine app;

  private final PropertyMap properties = new PropertyMap(16);

  private String pendingScreenName;
  /**
   * A single pending slot, overwritten by setPendingMessage.
   */
  private Range pendingMessage;

  private ProfileAction nextScene;
  /**
   * nextScene holds the action from setNextScene; scheduledScene holds the one onChanged handed
   * over for update to run.
   */
  private ProfileAction scheduledScene;

  private SoundTrack soundTrack;
  private ScreenFactory sceneFactory;

  /** Most-recent result code. */
  private int lastResultCode = -1;
  /** Most-recent result data. */
  private int lastResultExtra = -1;
  private SaveableProfile currentScreenState;

  /**
   * The top of the stack is the current screen; screens below wait to be returned to.
   */
  private ObjectStack screenStack = new ObjectStack(8, 16, new ScreenArrayFactory());
  private Rect2D viewport = new Rect2D();

  // Surface size
  int scrollX;
  /**
   * Set by setScroll and read by update as the viewport width and height.
   */
  int scrollY;

  // Pointer markers
  private int pointerCount;
  private int[] pointerIds;
  private int[] pointerStartTimes;
  private float[] pointerPositions;
  private ImageTarget pendingPointerHandler;

}
