/*
 * Slider bound to integer preference keys: the first key provides the range and the displayed
 * value, and choosing a state writes one value to every key.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.PreferenceSettings;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.scene.GameWorld;

/**
 * A slider control of game options
 *
 */
public class OptionSlider extends BaseWidget {
    private final PreferenceSettings settings;
    private final String[] keys;
    private final int minValue;
    private final int maxValue;

    public OptionSlider(GameWorld world, int width, int height, PreferenceSettings settings, String[] keys) {
        super(world, width, height);
        this.settings = settings;
        this.keys = keys;
        minValue = settings.getMinValue(currentKey());
        maxValue = settings.getMaxValue(currentKey());
    }

    private String currentKey() {
        return keys[0];
    }

    @Override
    protected void onUpdate(int i, int gesture) {
        super.onUpdate(i, gesture);
        if (i == -1) {
            int value = settings.getInt(currentKey());
            int c = getStateCount();
            int index = 0;
            if (c > 2) {
                index = (value - minValue) * (c - 1) / (maxValue - minValue);
            }

            // One state shows 0; two states act as an off/on switch on value 0; more map linearly
            // with integer division. Example: range 0..100, 5 states, value 60 gives 60*4/100 = 2.
            if (c == 1) {
                index = 0;
            } else if (c == 2) {
                index = value == 0 ? 0 : 1;
            } else {
                index = (value - minValue) * (c - 1) / (maxValue - minValue);
            }
            super.setState(index);
        }
    }

    @Override
    public void selectState(int index) {
        super.setState(index);
        float k = getStateFraction(index);
        // The state's fraction is spread across minValue..maxValue, and setClamped writes the
        // result to each key.
        int value = MathUtil.lerpInt(minValue, maxValue, k);
        for (int i = 0; i < keys.length; ++i) {
            settings.setClamped(keys[i], value);
        }
    }

}
