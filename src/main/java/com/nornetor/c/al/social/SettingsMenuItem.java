/*
 * Lists settings for the screen passed in the holder. The title comes from that screen's
 * TEXTID_TITLE. The first section holds buttons chosen by flag bits and by the screen manager's
 * leaderboard and achievement screen counts, and the second holds the screen's sign-in button. The
 * constructor fills a PairSet filter through populateIds, which walks every screen of the screen
 * manager and collects the button types they declare. SocialLinksItem reuses the two static
 * helpers.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.GameEngine;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.property.PropertyMap;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.core.scene.layout.ChildGroup;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.screens.ScreenManager;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.lookup.PairSet;

/**
 * Settings list of a single screen
 */
public class SettingsMenuItem extends AbstractListMenu {
    /**
     * These are the same two pairs that populateIds adds first.
     */
    public static final PairSet HEADER_IDS = new PairSet(
        new int[] { 508, 29,
            508, 30 });

    private final ScreenBase menuItem;

    /**
     * Show the social settings screen
     */
    public SettingsMenuItem(SocialSoundPanel thePanel, int theNodeCount, int theCellCount, Holder theHolder) {
        super(thePanel, theNodeCount, theCellCount, theHolder);
        // The holder value must be a ScreenBase, or the cast throws ClassCastException.
        menuItem = (ScreenBase) theHolder.value;
        //filter buttons
        PairSet ids = new PairSet(16, 32); //initialize with common components
        populateIds(ids, this.getEngine());
        this.setFilter(0, ids);
    }

    @Override
    protected ChildManager startLoad(GameEngine theEngine) {
         //initialize the title
        WidgetFactory f = theEngine.getWidgetFactory();
        ChildManager container = super.startLoad(theEngine);
        // Set after super.startLoad, from the menu screen's own TEXTID_TITLE property.
        this.setTitle(f.createIndexSpec(menuItem.getPropertyMap().getInt("TEXTID_TITLE")));
        return container;
    }

    /**
     * Populate nodes here so we can register interactive controls before using them for layout
     */
    @Override
    protected boolean addItem(int theIndex, EntityVisitor theDetail, TextLayout theLayout) {
        boolean addEdge;
        GameEngine ge = this.getEngine();
        // Index 0 adds the footer buttons and returns true, and index 1 adds the sign-in button
        // and returns false. Any other index adds nothing and returns true.
        switch (theIndex) {
            case 0: //add the extra buttons
                WidgetFactory wf = ge.getWidgetFactory();
                BaseScreen c = ge.getBaseScreen();
                PropertyMap pm = c.getProperties();
                int buttonFlags = pm.getInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
                // The mask 0x3d keeps bits 1, 4 and 8 read by addFooterButtons but clears 0x40, so
                // this path never adds the extra screen button. For example, flags 0x4f become
                // 0x0d.
                addFooterButtons(theDetail, theLayout, wf, pm, ge.getScreenManager(),
                    buttonFlags & 0x3d);
                addEdge = true;
                break;
            case 1: //add the screen's sign-in button
                SelectableNode signIn = this.menuItem.getSignInButton();
                // A screen without a sign-in button leaves this section empty.
                if (signIn != null) theDetail.visit(signIn);
                addEdge = false;
                break;
            default:
                addEdge = true;
                break;
        }
        return addEdge;
    }

    public static void populateIds(PairSet theTarget, GameEngine theEngine) {
        theTarget.addPair(508, 29);
        theTarget.addPair(508, 30);
        ScreenManager sm = theEngine.getScreenManager();
        int screenCount = sm.getScreenCount();
        for (int i = 0; i < screenCount; ++i) {
            ScreenBase sb = sm.getScreen(i);
            // A value of -1 in any of the three properties adds no pair for that property.
            int subtype = sb.getPropertyMap().getInt("BUTTON_SUBTYPE_SETTINGS");
            int auth = sb.getPropertyMap().getInt("BUTTON_SUBTYPE_SIGNIN");
            int home = sb.getPropertyMap().getInt("BUTTON_SUBTYPE_HOME");
            if (subtype != -1) theTarget.addPair(508, subtype);
            if (auth != -1) theTarget.addPair(508, auth);
            if (home != -1) theTarget.addPair(508, home);
        }
    }

    public static void addFooterButtons(EntityVisitor theDetail, TextLayout theLayout,
            WidgetFactory wf, PropertyMap pm, ScreenManager theToolkit, int theBits) {
        // Nothing is added unless testFlag passes for EXTERNAL_LINKS_ENABLED with 2.
        if (pm.testFlag("EXTERNAL_LINKS_ENABLED", 2)) {
            // Bit 1 asks for the type 29 button and bit 4 for the type 30 button, each only when
            // the screen manager reports at least one matching screen.
            SelectableNode leaderButton = (((theBits & 1) != 0) &&
                (theToolkit.getLeaderboardScreenCount() > 0))
                    ? wf.createItemWithModel(29, null, theLayout)
                    : null;
            SelectableNode achievementButton = (((theBits & 4) != 0) &&
                (theToolkit.getAchievementScreenCount() > 0))
                    ? wf.createItemWithModel(30, null, theLayout)
                    : null;
            // Bit 8 groups the two buttons in one row only when both exist. Bits 0x0d with both
            // counts positive give the shared row, while 0x05 gives two separate items.
            if (((theBits & 8) != 0) &&
                (achievementButton != null) && (leaderButton != null)) { //group both buttons in one row
                int direction = wf.getProperties().getInt("listDirectionDefault");
                ChildGroup proxy = (ChildGroup) wf.findWidget(23);
                // The row runs across the list: list direction 0 gives 1 and any other direction
                // gives 0, with half the line height as the second argument.
                proxy.configure((direction == 0) ? 1 : 0,
                    theLayout.getLineHeight()/2f, 36);
                proxy.setOption(2, false);
                proxy.visit(leaderButton);
                proxy.visit(achievementButton);
                theDetail.visit(proxy);
            }
            else { //add an individual buttons...
                if (leaderButton != null) theDetail.visit(leaderButton);
                if (achievementButton != null) theDetail.visit(achievementButton);
            }
            if ((theBits & 0x40) != 0) { //add the Facebook button
                ScreenBase fb = theToolkit.findScreen("FACEBOOK");
                if (fb != null) { //may be null, if this social client is not available
                    SelectableNode button = fb.getPrimaryButton(false);
                    if (button != null) theDetail.visit(button);
                }
            }
        }
    }
}
