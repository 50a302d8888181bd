/*
 * Builds colour animation curves from the panel's property map and registers them as two mapper
 * batches, one for text buttons and one for scroll bars. Each build method reads colour arrays and
 * durations from the properties, creates one curve per panel id in a fixed order, and returns them
 * as an array. install pairs each curve array with a static style table and a list of ids. The
 * tables are flat int arrays written as consecutive pairs of a leading number and a panel id.
 */
package com.nornetor.c.al.social;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.n.anim.AnimFactory;
import com.nornetor.c.n.anim.AnimKeyframes;
import com.nornetor.c.n.anim.AnimMapperBatch;
import com.nornetor.property.PropertyMap;
import com.nornetor.c.lookup.PairSet;

/**
 * Installs the colour animations of text buttons and scroll bars on a panel.
 */
public abstract class ButtonStyles {
    /**
     * Eight pairs, each a leading number followed by a panel id; the last two pairs reuse
     * buttonUpAlphaValue and buttonDownValue with different leading numbers.
     */
    private static final int[] TEXT_IDS = new int[] {
        0, SocialSoundPanel.buttonUpId,
        2, SocialSoundPanel.buttonUpAction,
        Integer.MIN_VALUE, SocialSoundPanel.buttonUpImageFrame,
        -2147483646, SocialSoundPanel.buttonUpAlphaFrame,
        3, SocialSoundPanel.buttonUpAlphaValue,
        4, SocialSoundPanel.buttonDownValue,
        -2147483645, SocialSoundPanel.buttonUpAlphaValue,
        -2147483644, SocialSoundPanel.buttonDownValue
    };

    private static final int[] BUTTON_IDS = new int[] {
        508, 510
    };

    /**
     * Two rows handed to the text batch in install: the full button table and a single pair for
     * the title id.
     */
    private static final int[][] TEXT_STYLES = new int[][] {
        TEXT_IDS, new int[] { 
            0, SocialSoundPanel.title
        }
    };

    private static final int[] SCROLL_IDS = new int[] {
        500, 501
    };

    /**
     * One row per scroll bar part, the first for the soundButton ids and the second for the
     * socialVisual ids, each with leading numbers 0, 2 and 4.
     */
    private static final int[][] SCROLL_STYLES = new int[][] {
        new int[] {
            0, SocialSoundPanel.soundButtonId,
            2, SocialSoundPanel.soundButtonAction,
            4, SocialSoundPanel.soundButtonDescription
        },
        new int[] {
            0, SocialSoundPanel.socialVisualId,
            2, SocialSoundPanel.socialVisualAction,
            4, SocialSoundPanel.socialVisualDescription
        }
    };

    /**
     * Creates seven curves. Six come from elements 0 to 5 of colorTextDefault, and the action,
     * alpha value and down value curves among them are simple curves timed by
     * buttonActiveDuration, activatingDuration and deactivatingDuration. The seventh comes from
     * element 0 of colorTextTitleTitle for the title.
     */
    private static AnimKeyframes[] buildTextStyles(PropertyMap theProperties) {
        ObjectArray curves = new ObjectArray(16, 16);
        curves.add(AnimFactory.createLinearCurve(SocialSoundPanel.buttonUpId, theProperties.getIntElement("colorTextDefault", 0), 0));
        curves.add(AnimFactory.createSimpleCurve(SocialSoundPanel.buttonUpAction, theProperties.getIntElement("colorTextDefault", 1), 0, theProperties.getInt("buttonActiveDuration")));
        curves.add(AnimFactory.createLinearCurve(SocialSoundPanel.buttonUpImageFrame, theProperties.getIntElement("colorTextDefault", 2), 0));
        curves.add(AnimFactory.createLinearCurve(SocialSoundPanel.buttonUpAlphaFrame, theProperties.getIntElement("colorTextDefault", 3), 0));
        curves.add(AnimFactory.createSimpleCurve(SocialSoundPanel.buttonUpAlphaValue, theProperties.getIntElement("colorTextDefault", 4), 0, theProperties.getInt("activatingDuration")));
        curves.add(AnimFactory.createSimpleCurve(SocialSoundPanel.buttonDownValue, theProperties.getIntElement("colorTextDefault", 5), 0, theProperties.getInt("deactivatingDuration")));
        curves.add(AnimFactory.createLinearCurve(SocialSoundPanel.title, theProperties.getIntElement("colorTextTitleTitle", 0), 0));
        // The array is sized to the list, so its order is exactly the order of the add calls
        // above.
        AnimKeyframes[] styles = new AnimKeyframes[curves.size()];
        curves.copyTo(styles);
        return styles;
    }

    /**
     * Creates six curves, three per colour array: element 0 and element 1 as linear curves, then a
     * pair curve from element 1 to element 0 that runs for scrollBarDeactivatingDuration.
     */
    private static AnimKeyframes[] buildScrollBarStyles(PropertyMap theProperties) {
        ObjectArray curves = new ObjectArray(16, 16);
        curves.add(AnimFactory.createLinearCurve(SocialSoundPanel.soundButtonId, theProperties.getIntElement("colorScrollBar", 0), 1));
        curves.add(AnimFactory.createLinearCurve(SocialSoundPanel.soundButtonAction, theProperties.getIntElement("colorScrollBar", 1), 1));
        curves.add(AnimFactory.createPairCurve(
            SocialSoundPanel.soundButtonDescription,
            theProperties.getIntElement("colorScrollBar", 1), theProperties.getIntElement("colorScrollBar", 0), 1,
            theProperties.getInt("scrollBarDeactivatingDuration"),
            1, 2));
        curves.add(AnimFactory.createLinearCurve(SocialSoundPanel.socialVisualId, theProperties.getIntElement("colorScrollBarVisibleRegion", 0), 1));
        curves.add(AnimFactory.createLinearCurve(SocialSoundPanel.socialVisualAction, theProperties.getIntElement("colorScrollBarVisibleRegion", 1), 1));
        curves.add(AnimFactory.createPairCurve(
            SocialSoundPanel.socialVisualDescription,
            theProperties.getIntElement("colorScrollBarVisibleRegion", 1), theProperties.getIntElement("colorScrollBarVisibleRegion", 0), 1,
            theProperties.getInt("scrollBarDeactivatingDuration"),
            1, 2));
        AnimKeyframes[] styles = new AnimKeyframes[curves.size()];
        curves.copyTo(styles);
        return styles;
    }

    /**
     * Reads the panel's properties once and registers the text batch before the scroll bar batch.
     * Each call pairs a built curve array with its style table and the result of interleaving its
     * id list with -2.
     */
    public static void install(SocialSoundPanel thePanel) {
        PropertyMap p = thePanel.getProperties();
        AnimMapperBatch.addMappers(thePanel, PairSet.interleave(BUTTON_IDS, -2),
            18, buildTextStyles(p), TEXT_STYLES);
        AnimMapperBatch.addMappers(thePanel, PairSet.interleave(SCROLL_IDS, -2),
            17, buildScrollBarStyles(p), SCROLL_STYLES);
    }
}
