/*
 * Label showing how many units of a consumable are held. setValue builds an integer range format
 * from 0 to the maximum units with the unit in a tagged template, and the state is the format's
 * index for the held amount. Each onDepthChanged tick resyncs that state, and gesture 2 posts a
 * pending message unless one is already waiting.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.billing.Consumable;
import com.nornetor.c.flags.FlagMatcher;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.aj.format.IntRangeFormat;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Shows the held amount of a consumable
 *
 */
public class ValueLabel extends BaseWidget {
    private Consumable value;

    public ValueLabel(GameWorld ak, int width, int height, Consumable value) {
        super(ak, width, height);
        setValue(value);
        setFlags(2, 128);
    }

    protected void setValue(Consumable value) {
        this.value = value;
        WidgetFactory ak_gell = (WidgetFactory) getRoot();
        String name = ak_gell.getTagNamer().tagName(1668641394);
        // The unit fills argument 1 of the template; argument 0 is left null.
        String result = StringUtil.format(name, new Object[]{null, value.getUnit()});
        IntRangeFormat shape = new IntRangeFormat(result, 0, value.getMaxUnits());
        setFormat(shape);
        setState(shape.indexOf(value.getUnitsHeld()));
    }

    public final Consumable getConsumable() {
        return value;
    }

    @Override
    protected void onDepthChanged(int depthMs) {
        super.onDepthChanged(depthMs);
        Consumable value = getConsumable();
        IntRangeFormat shape = (IntRangeFormat) getFormat();
        int gold = value.getUnitsHeld();
        // setState is called only when the held amount's index differs from the current state.
        if (getState() != shape.indexOf(gold)) {
            setState(shape.indexOf(gold));
        }
    }

    @Override
    protected void onUpdate(int i, int gesture) {
        super.onUpdate(i, gesture);
        if (gesture == 2) {
            GameEngine engine = ((WidgetFactory) getRoot()).getEngine();
            BaseScreen gs = engine.getBaseScreen();
            FlagMatcher matcher = engine.getEffectsManager().getPool();
            // An existing pending message is never replaced.
            if (!gs.hasPendingMessage()) {
                gs.setPendingMessage(new Range(2013, 0, 2,
                        ScreenArgs.ofSource(matcher)));
            }
        }
    }

}
