package com.nornetor.engine;

import com.nornetor.charset.LanguageTags;
import com.nornetor.render.node.RenderDevice;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.c.io.Persistent;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.c.aa.bundle.LocalizedStrings;
import com.nornetor.c.aa.path.PathUtil;

import java.util.Hashtable;

/** Per-screen user preferences (volumes, 3D depth, locale) stored through
 * {@link ResourceUtil}. */
public class PreferenceSettings extends PropertyMap
  implements Persistent
{
  /**
   * screen is set before initDefaults because populateDefaults reads it.
   */
  public PreferenceSettings(BaseScreen screen)
  {
    super(16);
    this.screen = screen;
    initDefaults();
    applyDefaults();
  }


  /** Populates default options. */
  @Override
  protected void populateDefaults(Hashtable defaults)
  {
    super.populateDefaults(defaults);
    String key = null;

    GameEngine app = screen.getApp();
    PropertyMap props = screen.getProperties();
    PropertyMap appProps = app.getProperties();

    // Levels run from 0 to 9; 7 is the default for both volumes.
    final Integer defaultLevel = new Integer(7);

    // Volume levels (0 to 9)
    key = "SOUND_VOLUME";
    defaults.put(key, defaultLevel);

    key = "SOUND_VOLUME_BACKGROUND";
    defaults.put(key, defaultLevel);

    // Vibration and accelerometer settings
    key = "VIBRATION_ENABLED";
    // This is copied from the screen properties, so initProperties must already have run.
    defaults.put(key, props.getValue(key));

    key = "ACCELEROMETER_SENSITIVITY";
    defaults.put(key, new Integer(4));

    RenderDevice stereoDisplay = app.getStereoDisplay();

    // 3D mode enabled?
    key = "DEPTH_3D";
    // Depth defaults to 6 only when stereo is enabled and the hardware reports it. Otherwise it is
    // 0.
    if (props.getBoolean("STEREO_3D_ENABLED") &&
        stereoDisplay != null && stereoDisplay.getCapabilities().getBoolean("stereo3DHardware"))
    {
      defaults.put(key, new Integer(6));
    }
    else
    {
      defaults.put(key, new Integer(0));
    }

    // Language translation
    key = "LOCALE";
    defaults.put(key, resolveLocale());
  }


  /**
   * The first enabled tag is the default. With several tags, a match for the device locale wins
   * and is kept in currentLocale, which applySavedValue reapplies over a saved LOCALE.
   */
  private String resolveLocale()
  {
    String[] tags = LanguageTags.splitTags(
        screen.getProperties().getString("LOCALES_ENABLED"));
    String locale = tags[0];

    if (tags.length > 1)
    {
      // Find match for enabled locales
      GameEngine app = screen.getApp();
      PropertyMap appProps = app.getProperties();
      String mobileLocale = appProps.getString("DEVICE_LOCALE");
      String match = LanguageTags.firstMatch(tags, mobileLocale);
      if (match != null)
      {
        locale = match;
        currentLocale = match;
      }
    }
    return locale;
  }


  /** Stores the value and applies locale, volume and 3D depth changes. */
  @Override
  public void putValue(String property, Object value)
  {
    // The value is stored first, then applied. Volume and depth values must be Integers, or the
    // cast throws. Volume 7 gives 7/9, about 0.78. The defaults and loaded records come through
    // here too (PropertyMap.loadFrom), as does setProperty.
    super.putValue(property, value);

    GameEngine app = screen.getApp();
    if (property.equals("LOCALE"))
    {
      LocalizedStrings strings = app.getLocalizedStrings();
      strings.setLocale((String)value);
    }
    else if (property.equals("SOUND_VOLUME"))
    {
      app.getAudioMixer().setVolume(0, ((Integer)value).intValue() / 9.0F);
    }
    else if (property.equals("SOUND_VOLUME_BACKGROUND"))
    {
      app.getAudioMixer().setVolume(1, ((Integer)value).intValue() / 9.0F);
    }
    else if (property.equals("DEPTH_3D"))
    {
      RenderDevice stereoDisplay = app.getStereoDisplay();
      if (stereoDisplay != null)
      {
        // Update 3D visual strength
        float strength = interpolate(((Integer)value).intValue(), 0.0F, 1.0F);
        stereoDisplay.getStateTracker().setDepth(strength);

        // Force all cached 3D images to render again
        RenderTarget target = (RenderTarget)stereoDisplay.getTarget();
        if (target != null)
        {
          target.invalidate();
        }
      }
    }
  }


  /** Loads the preferences stored for a screen. */
  final boolean applySavedValue(String screenName)
  {
    ResourceBank bank = screen.getApp().getResourceBank();

    // Restore state if saved
    boolean isNew = ResourceUtil.readRecord(this, bank, preferenceKey(screenName), 11, 0, null);
    // Screen "0" falls back to the global settings record
    if (!isNew && screenName.equals("0"))
    {
      isNew = ResourceUtil.readRecord(this, bank, preferenceKey(null), 11, 0, null);
    }

    if (isNew)
    {
      // The version read is remembered, so restoreValue can skip loading the record again.
      savedVolumeState = getVersion();
      if (currentLocale != null &&
          !screen.getProperties().getBoolean("OPTIONS_SCREEN_ENABLED"))
      {
        String loadedLocale = getString("LOCALE");
        if (!loadedLocale.equals(currentLocale))
        {
          this.setProperty("LOCALE", (Object) currentLocale);
        }
      }
    }
    return isNew;
  }


  /** Skips the record call while the version matches the last handled one. */
  final boolean restoreValue(String screenName)
  {
    int recordVersion = getVersion();
    // Short-circuit: loadRecord runs only when the version differs from the last one handled.
    boolean hasRecord = savedVolumeState == recordVersion ||
        ResourceUtil.loadRecord(this, screen.getApp().getResourceBank(), preferenceKey(screenName), 11, 0, null);
    if (hasRecord)
    {
      savedVolumeState = recordVersion;
    }
    return hasRecord;
  }


  /** Returns filename for key-value settings specific to a screen. */
  protected static String preferenceKey(String screenName)
  {
    // A null name gives "preferences"; "0" gives "preferences_0".
    String relativeKeyPath = screenName != null ? "preferences_" + screenName : "preferences";
    return PathUtil.resolve("dpsf", relativeKeyPath, null);
  }


  protected float interpolate(int stage, float min, float max)
  {
    // The result is linear over 0 to 9: stage 9 gives max, and stage 3 with 0..1 gives 0.33.
    return (max - min) * stage / 9.0F + min;
  }


  /**
   * Unknown properties get the range 0 to 0, so setClamped forces them to 0.
   */
  public int getMinValue(String property)
  {
    // Option property values are in the range 0 to 9
    int minimum = 0;
    if (property.equals("SOUND_VOLUME") ||
        property.equals("SOUND_VOLUME_BACKGROUND"))
    {
      minimum = 0;
    }
    else if (property.equals("ACCELEROMETER_SENSITIVITY"))
    {
      minimum = 0;
    }
    else if (property.equals("DEPTH_3D"))
    {
      minimum = 0;
    }
    return minimum;
  }


  public int getMaxValue(String property)
  {
    // Option property values are in the range 0 to 9
    int maximum = 0;
    if (property.equals("SOUND_VOLUME") ||
        property.equals("SOUND_VOLUME_BACKGROUND"))
    {
      maximum = 9;
    }
    else if (property.equals("ACCELEROMETER_SENSITIVITY"))
    {
      maximum = 9;
    }
    else if (property.equals("DEPTH_3D"))
    {
      maximum = 9;
    }
    return maximum;
  }


  public void adjustValue(String property, int increment)
  {
    // The result is clamped to the range, so 8 + 3 stores 9.
    setClamped(property, getInt(property) + increment);
  }


  public void setClamped(String property, int nextValue)
  {
    // Extract bounded reference
    putInt(property, MathUtil.clamp(nextValue, getMinValue(property), getMaxValue(property)));
  }


  protected final BaseScreen screen;
  private int savedVolumeState = 0;
  private String currentLocale;

}
