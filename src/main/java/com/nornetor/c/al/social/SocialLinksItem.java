/*
 * Builds a two-section list of options, support and privacy links, and primary buttons of other
 * screens looked up by tag. Section 0 gets the options row, a header button, SettingsMenuItem's
 * footer buttons when social buttons are excluded, and the support link. Section 1 gets the
 * privacy link and the screen buttons. Each link and button depends on EXTERNAL_LINKS_ENABLED
 * flags, SETTINGS_SOCIALCLIENT_BUTTON_FLAGS bits or a null check, so any of them can be absent.
 */
package com.nornetor.c.al.social;

import com.nornetor.array.IntArray;
import com.nornetor.engine.AppStoreInfo;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.screen.MainMenuScene;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.property.PropertyMap;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.lookup.PairSet;

/**
 * Item that shows a list of social networks to sign in to
 */
public class SocialLinksItem extends AbstractListMenu {
    /**
     * Types 32, 12 and 13 match the header button, support card and privacy card made below.
     */
    private static final PairSet SOCIAL_BUTTON_IDS = new PairSet(
        new int[] {
            508, 17,
            508, 32,
            508, 12,
            508, 13,
            508, 56,
            508, 58
        });
    /**
     * Decides whether footer buttons are skipped in section 0, and is what gets passed to
     * getPrimaryButton for each screen button.
     */
    private boolean includeSocial;

    public SocialLinksItem(SocialSoundPanel thePanel, int theRowCount, int theColumnCount, Holder theHolder, boolean theIncludeSocialButtons) {
        super(thePanel, theRowCount, theColumnCount, theHolder);
        includeSocial = theIncludeSocialButtons;
        setFilter(0, buildSocialIds(this.getEngine()));
    }

    /**
     * Collects the ids of the interactive controls on this screen.
     */
    public static PairSet buildSocialIds(GameEngine theEngine) {
        PairSet result = new PairSet(16, 32); //initialize with common components
        // The fixed pairs go in first, then the pairs from every screen via populateIds.
        result.addAll((IntArray) SOCIAL_BUTTON_IDS);
        SettingsMenuItem.populateIds(result, theEngine);
        return result;
    }

    protected final boolean getIncludeSocial() { return includeSocial; }

    @Override
    protected ChildManager startLoad(GameEngine theEngine) {
         //initialize the title
        WidgetFactory wf = theEngine.getWidgetFactory();
        TagNamer tn = wf.getResources2();
        ChildManager container = super.startLoad(theEngine);
        // The title key is built from a tag name resolved by the widget factory's TagNamer, after
        // super.startLoad.
        this.setTitle(wf.createNamedKey(tn.tagName(1936028788)));
        return container;
    }

    @Override
    protected boolean addItem(int theIndex, EntityVisitor theDetail, TextLayout theLayout) {
        boolean addEdge = true;
        GameEngine ge = this.getEngine();
        switch (theIndex) {
            case 0: //add edge
                WidgetFactory wf = ge.getWidgetFactory();
                PropertyMap pm = ge.getBaseScreen().getProperties();
                MainMenuScene.addOptionsRow(theDetail, 
                    null, wf,
                    pm, this.row());
                addHeaderButton(theDetail, ge, theLayout);
                // Footer buttons appear only when social buttons are excluded. Here the flags are
                // passed unmasked, whereas SettingsMenuItem applies 0x3d first.
                if (!this.getIncludeSocial()) {
                    int footerBits = pm.getInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
                    SettingsMenuItem.addFooterButtons(theDetail, theLayout, wf, pm,
                        ge.getScreenManager(), footerBits);
                }
                addSupportLink(theDetail, ge);
                addEdge = true;
                break;
            case 1: //add social buttons
                // The privacy link comes first, then the screen buttons; this section returns
                // false.
                addPrivacyLink(theDetail, ge);
                addSocialButtons(theDetail, ge, this.getIncludeSocial());
                addEdge = false;
                break;
            default:
        }
        return addEdge;
    }

    protected static void addHeaderButton(EntityVisitor theChildren, GameEngine theEngine, TextLayout theLayout) {
        WidgetFactory f = theEngine.getWidgetFactory();
        SceneNode button = f.createItemWithValue(32,
            1633841013, theLayout);
        button.getColliderField().configure(2, 2033, 0);
        theChildren.visit(button);
    }

    /**
     * Add the social buttons
     */
    protected static void addSocialButtons(EntityVisitor theChildren, GameEngine theEngine, boolean theSocialIcons) {
        PropertyMap pm = theEngine.getBaseScreen().getProperties();
        if (pm.testFlag("EXTERNAL_LINKS_ENABLED", 2)) { 
            int buttonFlags = pm.getInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
            // Bits 0x40 and 0x80 gate the first and last screen; the three screens in between are
            // always tried, in this order.
            if ((buttonFlags & 0x40) != 0) { //test flags, skipped if disabled
                addSocialButton(theChildren, theEngine, "FACEBOOK", theSocialIcons);
            }
            addSocialButton(theChildren, theEngine, "GOOGLE", theSocialIcons);
            addSocialButton(theChildren, theEngine, "APPLE", theSocialIcons);
            addSocialButton(theChildren, theEngine, "AMAZON", theSocialIcons);
            if ((buttonFlags & 0x80) != 0) {
                addSocialButton(theChildren, theEngine, "TWITTER", theSocialIcons);
            }
        }
    }

    private static void addSocialButton(EntityVisitor theChildren, GameEngine theEngine, String screenTag, boolean includeSocial) {
        // A screen missing from the manager, or one with no primary button, adds nothing.
        ScreenBase sb = theEngine.getScreenManager().findScreen(screenTag);
        if (sb != null) { //may be null, if this social client is not available
            SelectableNode button = sb.getPrimaryButton(includeSocial);
            if (button != null) theChildren.visit(button);
        }
    }

    /**
     * Add card that shows the support link
     */
    protected static void addSupportLink(EntityVisitor theChildren, GameEngine theEngine) {
        BaseScreen c = theEngine.getBaseScreen();
        PropertyMap pm = c.getProperties();
        // Flag 16 gates this card, which is labelled with the string from getStoreTitle. It is
        // skipped when getFrameLimiter or that string is null.
        if (pm.testFlag("EXTERNAL_LINKS_ENABLED", 16)) {
            WidgetFactory wf = theEngine.getWidgetFactory();
            AppStoreInfo asi = theEngine.getFrameLimiter();
            if (asi != null) {
                String url = asi.getStoreTitle();
                if (url != null) {
                    StyleState state = new StyleState(wf.createIndexSpec(1918989413));
                    state.label = url;
                    theChildren.visit(wf.createItem(12, state));
                }
            }
        }
    }

    /**
     * Add card that shows the privacy link
     */
    public static void addPrivacyLink(EntityVisitor theChildren, GameEngine theEngine) {
        BaseScreen c = theEngine.getBaseScreen();
        PropertyMap pm = c.getProperties();
        // Works like the support card but is gated by flag 32, labelled with getStoreId and built
        // as type 13.
        if (pm.testFlag("EXTERNAL_LINKS_ENABLED", 32)) {
            WidgetFactory wf = theEngine.getWidgetFactory();
            AppStoreInfo asi = theEngine.getFrameLimiter();
            if (asi != null) {
                String url = asi.getStoreId();
                if (url != null) {
                    StyleState state = new StyleState(wf.createIndexSpec(1836020327));
                    state.label = url;
                    theChildren.visit(wf.createItem(13, state));
                }
            }
        }
    }
}
