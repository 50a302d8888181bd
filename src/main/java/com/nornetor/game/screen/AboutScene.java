/*
 * Builds the about screen's content as a header child holding a group of rows. The rows are text
 * from localized tags, an optional external-link item, a run of rows read from suffixed tags until
 * one is missing, and link buttons that vary with properties and platform. Spacer sprites frame
 * the rows when a selection is set. After the build, onDepthChanged keeps the selected row's
 * Scroller moving at a minimum speed and sends it back to its start when it reaches the end. The
 * constructor selects row 1 with a negative speed derived from the widget base size.
 */
package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.scene.node.Scroller;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.property.PropertyMap;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.tag.TagNamer;
import com.nornetor.tag.TagUtil;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;

public class AboutScene extends AppScreen {
    private static final PairSet DEFAULT_LAYOUT = new PairSet(new int[] { 510, 1 });

    private float speedFactor;
    private SceneNode titleSprite;
    private SceneNode footerSprite;
    private int selectedIndex = -1;

    public AboutScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        super(factory, type, flags, args);
        // set the screen state
        setName("ScnAboutAll");
        mixAudioBuffer(0, new PairSet(DEFAULT_LAYOUT));
        // The speed is negative: row 1's base size over 15, e.g. a base of 300 gives -20, which
        // onDepthChanged later multiplies by the row's scale.
        setSelection(1, -getWidgetFactory().getBaseSize(1) / 15f);
    }

    /**
     * Make items for the about screen.
     */
    @Override
    protected SceneNode createItemNode() {
        WidgetFactory reg = getWidgetFactory();
        TagNamer tags = getEngine().getLocalizedStrings();
        PropertyMap tr = getEngine().getProperties();
        PropertyMap props = getBaseScreen().getProperties();
        // add a fixed header group
        ChildManager header = (ChildManager) reg.attachChild(505, 0, 511, 1);
        ValueWidget group = (ValueWidget) header.getContent();
        TextLayout cf = reg.getTextLayout(0);
        // link text format
        TextLayout lf = reg.getTextLayout(3);
        TextLayout blurbFormat = reg.getTextLayout(5);
        TextLayout itemFormat = reg.getTextLayout(4);
        // optional leading spacer
        if (selectedIndex != -1) {
            titleSprite = (SceneNode) reg.createSpacer(12);
            group.visit(titleSprite);
            group.refreshValue();
        }

        AboutScreen.fillAboutContent(group, tags, tr, props, cf, blurbFormat);
        // optional blurb.
        String blurb = tags.tagLabel(1886741113);
        if (blurb != null) {
            // A blurb with a format argument needs the second tag's value; if that tag is missing,
            // the blurb is dropped rather than shown unfilled.
            if (StringUtil.hasFormatArgument(blurb)) {
                String vers = tags.tagLabel(1886741100);
                blurb = vers != null ? StringUtil.formatSingle(blurb, (Object) vers) : null;
            }
            if (blurb != null) {
                addTextRow(group, reg.createNamedKey(blurb), blurbFormat);
                group.setValueFromStyle(1, itemFormat);
            }
        }
        // link to external documentation/EULA
        if (addExternalLinks(group, tags, lf, tr, props) != null) {
            group.setValueFromStyle(1, itemFormat);
        }
        // static label row
        addTextRow(group, reg.createTagKey(1633837938), lf);
        group.setValueFromStyle(1, itemFormat);
        int suffix = 0;
        // Walks suffixes 0, 1, 2 and so on, preferring the first tag family and trying the second
        // otherwise, and stops at the first suffix with neither. E.g. labels at 0 and 2 and an
        // item at 1 give three rows and stop at 3.
        for (;;) {
            String label = tags.tagLabel(TagUtil.setTagSuffix(1668558896, suffix));
            if (label != null) {
                addTextRow(group, reg.createNamedKey(label), blurbFormat);
            } else {
                String item = tags.tagLabel(TagUtil.setTagSuffix(1667510320, suffix));
                if (item != null) {
                    addTextRow(group, reg.createNamedKey(item), itemFormat);
                    group.setValueFromStyle(1, itemFormat);
                } else {
                    break;
                }
            }
            suffix++;
        }
        addTextRow(group, reg.createTagKey(1633842031), lf);

        addLinkRows(group, tags, lf, tr, props);

        if (selectedIndex != -1) {
            footerSprite = (SceneNode) reg.createSpacer(12);
            group.refreshValue();
            group.visit(footerSprite);
        }
        // add a fixed button footer
        playSoundEffect(header, 1650549611);
        return header;
    }

    /**
     * Creates a text sprite from the group's factory, applies the format and layout with spacing
     * 36 (as the link items use), and attaches it as the group's next row.
     */
    private void addTextRow(ValueWidget group, ValueFormat format, TextLayout f) {
        TextSprite s = group.getFactory().createTextSprite();
        s.setFormatterFontAndSpacing(format, f, 36);
        group.attachValue(s);
    }

    /**
     * directly set selection; speedFactor is applied in onDepthChanged.
     * 
     * @param index
     * @param speed
     */
    public void setSelection(int index, float speed) {
        // Only stores the values; the index decides spacers when createItemNode runs and picks the
        // row on every onDepthChanged.
        selectedIndex = index;
        speedFactor = speed;
    }

    /**
     * Keeps the selected scroller moving at least at the scaled speed.
     */
    @Override
    protected void onDepthChanged(int depth) {
        super.onDepthChanged(depth);

        Scroller scroller = getPlayerSource().getContentNode().getRow(selectedIndex);
        float v = scroller.getVelocity();
        float minVel = speedFactor * getWidgetFactory().getScale(selectedIndex);
        // With a negative minVel this speeds up only a scroller moving backwards slower than
        // minVel; e.g. with minVel -2, v -1 or 0 becomes -2, while v -3 or 0.5 is kept. Friction
        // is preserved.
        if (v <= 0f && v > minVel) {
            scroller.setVelocity(minVel, scroller.getFriction());
        }
        // reset the position when it reaches the maximum
        if (scroller.getPosition() == scroller.getMaxPos()) {
            scroller.setPosition(scroller.getMinPos());
        }
    }

    @Override
    protected void addListener(Box3 mode) {
        super.addListener(mode);
        titleSprite.addPath(mode);
        footerSprite.addPath(mode);
    }

    protected SelectableNode addExternalLinks(ValueWidget group, TagNamer sr, TextLayout rf,
            PropertyMap tr, PropertyMap props) {
        SelectableNode wgt = null;
        // Nothing is attached when the platform has its own EULA or bit 1 of
        // EXTERNAL_LINKS_ENABLED is clear; wgt then stays null for the caller.
        if (!tr.getBoolean("PLATFORM_HAS_EXTERNAL_EULA")) {
            WidgetFactory reg = group.getFactory();
            boolean enabled = props.testFlag("EXTERNAL_LINKS_ENABLED", 1);
            String caption;
            if (enabled) {

                // The item text comes from one tag and its caption from another.
                StyleState state = new StyleState(new TextFormat(sr
                        .tagName(1633838453)), rf, 36);
                caption = sr.tagName(1702196341);
                state.label = caption;
                wgt = reg.createItem(0, state);
            }
            if (wgt != null) {
                group.attachValue(wgt);
            }
        }
        return wgt;
    }

    protected void addLinkRows(ValueWidget group, TagNamer sr, TextLayout rf, PropertyMap tr,
            PropertyMap props) {
        // Bit 4 of the same property (addExternalLinks tests bit 1) switches these rows between
        // captioned items and plain buttons.
        boolean enabled = props.testFlag("EXTERNAL_LINKS_ENABLED", 4);

        // This item is always added; with links off, its collider is disabled instead of the item
        // being left out.
        SceneNode wgt = addLabeledButton(group, sr, 1885894772, 1885894773, rf);

        if (!enabled) {
            wgt.getCollider().setEnabled(false);
        }

        if (enabled) {
            addLabeledButton(group, sr, 1803054444, 1803054453, rf);
        } else {
            addButtonDefault(group, 1803054444, 1803054452, rf);
        }
        if (enabled) {
            addLabeledButton(group, sr, 1786408041, 1786408053, rf);
        } else {
            addButtonDefault(group, 1786408041, 1786408052, rf);
        }

        // GWT platforms get four extra buttons and iOS gets one; others get none here.
        if (tr.getString("PLATFORM").startsWith("GWT")) {
            addButton(group, 1634756705, 1634756724, 1634742901, rf);
            addButton(group, 1735881831, 1634742900, 1634742901, rf);
            addButton(group, 1735881846, 1634742900, 1634742901, rf);
            addButton(group, 1735881836, 1634742900, 1634742901, rf);
        } else if (tr.getString("PLATFORM").startsWith("iOS")) {
            addButton(group, 1781690211, 1634742900, 1634742901, rf);
        }
    }

    private static void addButton(ValueWidget group, int labelKey, int excludeKey, int goKey,
            TextLayout gs) {
        WidgetFactory reg = group.getFactory();
        SceneNode wgt = reg.createButton(0, labelKey, gs);
        // With excludeKey equal to 589505315, the button is attached with no tag code and no
        // collider event.
        if (excludeKey != 589505315) {
            wgt.setTagCode(labelKey);
            wgt.getCollider().setEvent(2, 2028, 0,
                    TitledTextScreen.linkArgs(labelKey, excludeKey, goKey));
        }
        group.attachValue(wgt);
    }

    private static void addButtonDefault(ValueWidget group, int labelKey, int goKey, TextLayout gs) {
        // Passes goKey as addButton's excludeKey and the constant as its goKey, so the event is
        // still set unless goKey equals that constant.
        addButton(group, labelKey, goKey, 589505315, gs);
    }

    /**
     * Returns the attached item so addLinkRows can disable its collider.
     */
    protected static SceneNode addLabeledButton(ValueWidget group, TagNamer sr, int labelkey,
            int captionKey, TextLayout rf) {
        WidgetFactory reg = group.getFactory();
        StyleState state = new StyleState(new TextFormat(sr.tagName(labelkey)), rf, 36);
        String caption = sr.tagName(captionKey);
        state.label = caption;
        SelectableNode wgt = reg.createItem(0, state);
        group.attachValue(wgt);
        return wgt;
    }
}
