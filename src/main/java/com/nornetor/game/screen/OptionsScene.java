/*
 * Builds an options menu whose rows are configured only when matching properties are enabled, and
 * keeps those rows in step with the preference store. createItemNode builds the frame and calls
 * addOptionRows, which tags each row, sets its collider event and attaches a value format.
 * onBackPressed, which onOpen also runs, loads stored values into whichever rows exist;
 * onOptionsOpened writes row values back to the store. isEventConsumed saves sound and depth
 * changes as they happen and handles the reset row, while startLoad refreshes the two sound rows
 * for two key codes. onDispose clears the current level when none is set and the stored difficulty
 * differs from the world's.
 */
package com.nornetor.game.screen;
import com.nornetor.ui.list.ValueView;
import com.nornetor.property.PropertyMap;
import com.nornetor.game.data.TagTable;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.aj.format.IntArrayFormat;
import com.nornetor.c.aj.format.IntRangeFormat;
import com.nornetor.c.aj.format.TableFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.game.core.GameManager;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.aa.bundle.LocalizedStrings;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.PreferenceSettings;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.al.b.events.IndexedEvent;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.game.util.BoolUtil;

/**
 *  Options menu screen.
 */
public class OptionsScene extends AppScreen {

    /**
     * These ids become the choices of the vibration row's IntArrayFormat.
     */
    private static final int[] vibrationIds = {1986617966, 1986617977};

    public OptionsScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        super(factory, type, flags, args);
        setName("ScnOptions");
    }

    @Override
    protected SceneNode createItemNode() {
        ChildManager rootNode = (ChildManager) getWidgetFactory().attachChild(506, 0, 511, 1);
        ItemWidget itemWidget = (ItemWidget) rootNode.getContent();

        addOptionRows(itemWidget);

        PropertyMap props = getBaseScreen().getProperties();
        // The reset row is tagged and masked only when this property is on; isEventConsumed
        // applies defaults and reopens the screen for node id 1919251301.
        if (props.getBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED")) {
            SceneNode entity = itemWidget.findView(1919251301);
            entity.setTag(1919251301);
            entity.getColliderField().setMask(Integer.MIN_VALUE);
        }

        SceneNode backButton = playSoundEffect(rootNode, 1650549611);
        backButton.getColliderField().setMask(36);

        return rootNode;
    }

    /**
     *  Adds the option rows.
     */
    protected void addOptionRows(ItemWidget itemWidget) {
        PropertyMap props = getBaseScreen().getProperties();
        LocalizedStrings text = getEngine().getLocalizedStrings();

        // LANGUAGE
        if (text.getLocaleCount() > 1) {

            SceneNode entity = itemWidget.findView(1818324583);
            entity.setTag(1818324583);
            entity.getColliderField().setEventTyped(34, 2021, 0);
        }

        // AUDIO
        if (props.getBoolean("AUDIO_ENABLED")) {
            // With a single control, one row stands for both volumes: onOptionsOpened and
            // isEventConsumed copy its value into SOUND_VOLUME_BACKGROUND as well. Otherwise two
            // rows are added, one for each volume.
            if (props.getBoolean("AUDIO_CONTROL_SINGLE")) {

                addSimpleRow(itemWidget, 1987013729, Integer.MIN_VALUE);

            } else {

                // The view is found under 1987013741 but tagged 1987013729, which is the id that
                // onBackPressed, onOptionsOpened and isEventConsumed use to reach it.
                addSliderRow(itemWidget, 1987013729, 1987013741, Integer.MIN_VALUE, 0);
                addSliderRow(itemWidget, 1987013730, 1987013730, Integer.MIN_VALUE, 0);
            }
        }

        // VIBRATION
        if (props.getBoolean("VIBRATION_ENABLED")) {

            SceneNode textBox = itemWidget.findView(1986617977);
            textBox.setTag(1986617977);
            textBox.getColliderField().setEventTyped(0, 1986617977, 0);

            ((SelectableNode) textBox).setFormat(new IntArrayFormat(text, vibrationIds));
        }

        // ACCELEROMETER
        if (props.getBoolean("ACCELEROMETER_ENABLED")) {
            addAccelerometerRow(itemWidget);
        }

        // STEREO 3D
        if (props.getBoolean("STEREO_3D_ENABLED")) {
            addSimpleRow(itemWidget, 862217317, Integer.MIN_VALUE);
        }

        // DIFFICULTY
        if (props.getBoolean("SHOW_DIFFICULTY_IN_OPTIONS")) {
            AppState state = (AppState) getBaseScreen().getScreenState();

            // Only while no level is set.
            if (state.getWorld().getLevel() == null) {
                // The array has one entry more than the completed count; for example, 2 completed
                // gives three entries, which TagTable.fillTags fills from index 0.
                int maxSelection = state.getPropertyMap().getInt("NUM_DIFFICULTIES_COMPLETED");
                int[] values = new int[maxSelection + 1];
                TagTable.fillTags(1684811824, 0, values);

                SceneNode textBox = itemWidget.findView(1935960422);
                textBox.setTag(1935960422);
                textBox.getColliderField().setEventTyped(Integer.MIN_VALUE, 1935960422, 0);

                ((SelectableNode) textBox).setFormat(new TableFormat(text, 1935960422, values));
            }
        }
    }

    protected void addAccelerometerRow(ItemWidget itemWidget) {
        // A start value of 1 gives this row the range 1 to 10, and its collider event takes
        // minValue 0.
        addSliderRow(itemWidget, 1668506990, 1668506990, 0, 0 + 1);
    }

    /**
     * Looks up the view by slideKey but tags it with slideTag, then gives it an IntRangeFormat
     * labelled by slideKey's tag name that spans ten steps. With startValue 0 the range is 0 to 9.
     * The view must be a SelectableNode.
     */
    protected void addSliderRow(ItemWidget itemWidget, int slideTag, int slideKey, int minValue, int startValue) {
        SceneNode textBox = itemWidget.findView(slideKey);
        textBox.setTag(slideTag);
        textBox.getColliderField().setEventTyped(minValue, slideTag, 0);
        ((SelectableNode) textBox).setFormat(new IntRangeFormat(getEngine().getLocalizedStrings().tagName(slideKey), startValue, startValue + 9));
    }

    /**
     * A simple row is a slider row that uses one id for both lookup and tag, with a start value of
     * 0.
     */
    protected void addSimpleRow(ItemWidget itemWidget, int ident, int minValue) {
        addSliderRow(itemWidget, ident, ident, minValue, 0);
    }

    @Override
    public void onOpen() {
        super.onOpen();

        // Running onBackPressed here loads the stored preferences into the rows every time the
        // screen opens.
        onBackPressed();
    }

    @Override
    protected void onDispose() {
        super.onDispose();

        // Clear the current level if the difficulty changed.
        AppCore core = (AppCore) getBaseScreen();
        // The level is cleared only when difficulty is shown and no level is set, which are the
        // same conditions under which addOptionRows adds the difficulty row.
        if (core.getProperties().getBoolean("SHOW_DIFFICULTY_IN_OPTIONS")) {
            AppState state = (AppState) core.getScreenState();
            GameManager manager = state.getWorld();
            if (manager.getLevel() == null) {
                int difficulty = state.getStore().getInt("GAME_DIFFICULTY");
                if (manager.getDifficulty() != difficulty) {
                    core.clearLevel();
                }
            }
        }
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();

        PreferenceSettings preferences = getBaseScreen().getScreenState().getStore();
        // getItem returns null for rows that addOptionRows did not configure, so each row is
        // updated only if present.
        ItemWidget itemWidget = (ItemWidget) getPlayerSource().getContent();

        ValueView sound = (ValueView) itemWidget.getItem(1987013729);
        if (sound != null) {
            sound.setSize(preferences.getInt("SOUND_VOLUME"));
        }

        sound = (ValueView) itemWidget.getItem(1987013730);
        if (sound != null) {
            sound.setSize(preferences.getInt("SOUND_VOLUME_BACKGROUND"));
        }

        sound = (ValueView) itemWidget.getItem(1986617977);
        if (sound != null) {
            // Vibration is stored as a boolean, so BoolUtil converts it to an int for the row.
            sound.setSize(BoolUtil.toInt(preferences.getBoolean("VIBRATION_ENABLED")));
        }

        sound = (ValueView) itemWidget.getItem(1668506990);
        if (sound != null) {
            sound.setSize(preferences.getInt("ACCELEROMETER_SENSITIVITY"));
        }

        sound = (ValueView) itemWidget.getItem(862217317);
        if (sound != null) {
            sound.setSize(preferences.getInt("DEPTH_3D"));
        }

        sound = (ValueView) itemWidget.getItem(1935960422);
        if (sound != null) {
            sound.setSize(preferences.getInt("GAME_DIFFICULTY"));
        }
    }

    @Override
    protected void onOptionsOpened() {
        super.onOptionsOpened();

        PreferenceSettings preferences = getBaseScreen().getScreenState().getStore();
        ValueView soundSlider;
        ItemWidget itemWidget = (ItemWidget) getPlayerSource().getContent();

        soundSlider = (ValueView) itemWidget.getItem(1987013729);
        if (soundSlider != null) {
            preferences.putInt("SOUND_VOLUME", soundSlider.getSize());

            if (getBaseScreen().getProperties().getBoolean("AUDIO_CONTROL_SINGLE")) {
                preferences.putInt("SOUND_VOLUME_BACKGROUND", soundSlider.getSize());
            }
        }

        soundSlider = (ValueView) itemWidget.getItem(1987013730);
        if (soundSlider != null) {
            preferences.putInt("SOUND_VOLUME_BACKGROUND", soundSlider.getSize());
        }

        soundSlider = (ValueView) itemWidget.getItem(1986617977);
        if (soundSlider != null) {
            // Any nonzero row value is stored as vibration enabled.
            preferences.putBoolean("VIBRATION_ENABLED", BoolUtil.isNonZero(soundSlider.getSize()));
        }

        soundSlider = (ValueView) itemWidget.getItem(1668506990);
        if (soundSlider != null) {
            preferences.putInt("ACCELEROMETER_SENSITIVITY", soundSlider.getSize());
        }

        soundSlider = (ValueView) itemWidget.getItem(1935960422);
        if (soundSlider != null) {
            preferences.putInt("GAME_DIFFICULTY", soundSlider.getSize());
        }
    }

    @Override
    protected boolean isEventConsumed(SceneNode event) {
        // Only events the superclass left unconsumed reach the switch. Vibration, accelerometer
        // and difficulty are not saved here; they are saved only in onOptionsOpened. DEPTH_3D is
        // saved only here.
        boolean consumed = super.isEventConsumed(event);
        if (!consumed) {
            PreferenceSettings preferences = getBaseScreen().getScreenState().getStore();
            ValueView settingsEnt = (ValueView) event;

            switch (event.getNodeId()) {
                case 1987013729:
                    preferences.putInt("SOUND_VOLUME", settingsEnt.getSize());
                    if (getBaseScreen().getProperties().getBoolean("AUDIO_CONTROL_SINGLE")) {
                        preferences.putInt("SOUND_VOLUME_BACKGROUND", settingsEnt.getSize());
                    }
                    consumed = true;
                    break;
                case 1987013730:
                    preferences.putInt("SOUND_VOLUME_BACKGROUND", settingsEnt.getSize());
                    consumed = true;
                    break;
                case 862217317:
                    preferences.putInt("DEPTH_3D", settingsEnt.getSize());
                    consumed = true;
                    break;
                case 1919251301:
                    // Defaults are applied to the store before openAppScreen, so the reopened
                    // screen reads the reset values.
                    preferences.applyDefaults();
                    openAppScreen();
                    consumed = true;
                    break;
                default:
                    break;
            }
        }

        return consumed;
    }

    @Override
    public void startLoad(PooledObject event) {
        super.startLoad(event);

        // Only events with id 1 are treated as IndexedEvents. Either of the two key codes reloads
        // both sound rows from the store.
        if (event.id == 1) {
            IndexedEvent indexEvent = (IndexedEvent) event;

            switch (indexEvent.keyCode) {
                case -2147483644:
                case -2147483643:

                    ItemWidget itemWidget = (ItemWidget) getPlayerSource().getContent();

                    setSliderValue(itemWidget, 1987013729, "SOUND_VOLUME");
                    setSliderValue(itemWidget, 1987013730, "SOUND_VOLUME_BACKGROUND");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the int stored under ident and shows it on the row tagged slideTag.
     */
    private void setSliderValue(ItemWidget itemWidget, int slideTag, String ident) {
        ValueView soundSlider = (ValueView) itemWidget.getItem(slideTag);
        // The row may not exist (e.g. single audio control).
        if (soundSlider != null) {
            soundSlider.setSize(getBaseScreen().getScreenState().getStore().getInt(ident));
        }
    }
}
