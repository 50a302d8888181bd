/*
 * Builds a prompt panel with a title, a message, an optional extra node and a row of three
 * buttons. It reacts to those buttons by closing the panel and recording an answer in the screen
 * state's property map. The tag codes given to createButton in addButtons are the codes
 * handleEdgeClick switches on, and RATE_APP_IDS lists the button types plus the optional node for
 * the filter. start stamps the time the prompt was shown.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.GameEngine;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.layout.ChildGroup;
import com.nornetor.c.aj.format.IntFormat;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.lookup.PairSet;

/**
 * Button that asks users to rate the app
 */
public class RateAppItem extends ButtonGroup {
    /**
     * Pairs 53, 50 and 51 match the button types made in addButtons, and (548, 0) matches the node
     * made by createWithValue in createOverlay.
     */
    private static final PairSet RATE_APP_IDS = new PairSet(
        new int[] {
            508, 53,
            508, 50,
            508, 51,
            548, 0 });

    /**
     * Ask the user to rate this app
     */
    public RateAppItem(SocialSoundPanel thePanel, int theButtonCount, int theColumnCount, Holder theHolder) {
        super(thePanel, theButtonCount, theColumnCount, theHolder);
        this.setSlotLayout(3, 16);
        // Colours come from the panel, with its shadow colour as the accent; createOverlay may
        // replace the accent later.
        this.setColors(thePanel.getHighlightColor(), thePanel.getTintIndex());
        this.setAccentColor(thePanel.getShadowColor());
        this.setFilter(0, RATE_APP_IDS);
     }

    @Override
    protected SceneNode createOverlay() {
        WidgetFactory f = this.getFactory();
        ChildManager item = (ChildManager) f.createWidget(511, 2);
        ValueWidget lc = (ValueWidget) f.findWidget(505);
        TextLayout titleLayout = f.createTextLayout(LAYOUT_ICON);
        TextLayout labelLayout = f.createTextLayout(LAYOUT_LABEL);
        // A mirrored item uses text layout 8 for its buttons; otherwise the buttons use the same
        // label layout as the message.
        TextLayout buttonLayout = (this.isMirrored())
            ? f.createTextLayout(8) : f.createTextLayout(LAYOUT_LABEL);
        IntFormat fm = f.createIndexSpec(1918989413);
        // Half the message line height is set as the offset after each value is attached to the
        // widget.
        float offset = labelLayout.getLineHeight() / 2f;
        // With flag 32 set, the title spec becomes the accent colour and no title sprite is made.
        // Otherwise the title sprite is attached before the message.
        if (this.hasFlag(32)) {
            this.setAccentColor(fm);
        }
        else {
            TextSprite label = f.createTextSprite();
            label.setFormatterAndFont(fm, titleLayout);
            lc.attachValue(label);
            lc.setOffset(offset);
        }
        TextSprite payload = f.createTextSprite();
        payload.setFormatterAndFont(f.createIndexSpec(1918989428), labelLayout);
        lc.attachValue(payload);
        lc.setOffset(offset);
        // This node is optional: when createWithValue returns null, nothing is attached and no
        // offset is applied for it.
        SceneNode ss = (SceneNode) f.createWithValue(
            548, 0, null);
        if (ss != null) {
            lc.attachValue(ss);
            lc.setOffset(offset);
        }
        ChildGroup proxy = (ChildGroup) f.findWidget(23);
        proxy.configure(0, 1.7014117E38F, 9);
        proxy.setOption(3, true);
        // The buttons are added to the row before the row is attached to the widget, after all the
        // text values.
        this.addButtons(proxy, buttonLayout, 0);
        lc.attachNode(proxy);
        item.addNode(lc);
        return item;
    }

    /**
     * Adds three buttons in a fixed order, types 53, 50 and 51, each tagged with the code that
     * handleEdgeClick matches.
     */
    protected void addButtons(EntityVisitor theChildGroup, TextLayout theLayout, int theCount) {
        WidgetFactory f = this.getFactory();
        theChildGroup.visit(createButton(53, f.createIndexSpec(1869308281),
            theLayout));
        theChildGroup.visit(createButton(50, f.createIndexSpec(1818326117),
            theLayout));
        theChildGroup.visit(createButton(51, f.createIndexSpec(1852143201),
            theLayout));
    }

    @Override
    public void start() {
        super.start();
        GameEngine ge = this.getEngine();
        BaseScreen c = ge.getBaseScreen();
        // The prompt time is recorded in milliseconds every time the item starts.
        c.getScreenState().getPropertyMap().putLong("RateAppPromptTimeLast", System.currentTimeMillis());
    }

    @Override
    protected boolean handleEdgeClick(SceneNode theSrc) {
        boolean consumed = super.handleEdgeClick(theSrc);
        if (!consumed) {
            GameEngine ge = this.getEngine();
            BaseScreen c = ge.getBaseScreen();
            // Each case matches a tag code from addButtons. 1818326117 only closes, 1852143201
            // records Never and closes, and 1869308281 opens the store string and records Rated.
            // Any other code leaves the click unconsumed.
            switch (theSrc.tagCode()) {
                case 1818326117:
                    consumed = true;
                    this.collapse();
                    break;
                case 1852143201:
                    consumed = true;
                    c.getScreenState().getPropertyMap().putValue("RateAppStatus", (Object) "Never");
                    this.collapse();
                    break;
                case 1869308281:
                    consumed = true;
                    String storeUrl = ge.getFrameLimiter().getStoreTitle();
                    // Without a store string the click is still consumed, but the panel stays open
                    // and no status is written.
                    if (storeUrl != null) {
                        ge.openUrl(storeUrl);
                        c.getScreenState().getPropertyMap().putValue("RateAppStatus", (Object) "Rated");
                        this.collapse();
                    }
                    break;
                default:
            }
        }
        return consumed;
    }
}
