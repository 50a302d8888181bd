/*
 * Builds the advert adapters shown on the game's menu pages and decides which slot each advert
 * query should fill. The constructor registers one adapter per configured spec through
 * createAdapter. onInit then looks those adapters up by type and attaches labels, links, product
 * offers and request nodes to them. slotFor runs for each query and returns a slot id; as side
 * effects it releases or refreshes the adverts tied to that page, and markCompletedLevels handles
 * the level-set offers. promptIds and textIds are filled only by onInit and read by slotFor, so
 * before onInit those steps find null and do nothing.
 */
package com.nornetor.game.screen;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdQuery;
import com.nornetor.advert.AdRequest;
import com.nornetor.advert.AdapterSpec;
import com.nornetor.billing.Product;
import com.nornetor.game.advert.action.AdSystem;
import com.nornetor.c.a.advert.AdvertAction;
import com.nornetor.c.a.advert.AdvertLabel;
import com.nornetor.c.a.advert.AdvertLoadAction;
import com.nornetor.c.a.advert.AdvertTask;
import com.nornetor.c.a.advert.AdvertTaskAttach;
import com.nornetor.c.a.advert.AdvertTaskBase;
import com.nornetor.c.a.advert.AdvertValueAction;
import com.nornetor.c.aj.format.IntFormat;
import com.nornetor.c.aj.format.TableFormat;
import com.nornetor.c.text.StringUtil;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.AppStoreInfo;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.LevelStats;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.property.PropertyMap;
import com.nornetor.render.node.RenderDevice;
import com.nornetor.ui.screens.ScreenBase;

public class MenuScreen extends AdSystem {
    /**
     * Node ids for the fixed adverts, each drawn from nextId in declaration order; slotFor returns
     * or releases adverts by these ids.
     */
    protected static final int idRoot = nextId(),
        idFacebook = nextId(),
        idTwitter = nextId(),
        idServiceName = nextId(),
        idGoogle = nextId(),
        idAmazon = nextId(),
        idRemoveAdsLevel = nextId(),
        idStereo3d = nextId(),
        idRemoveAdsMore = nextId(),
        idSkeletonKey = nextId(),
        idMoreGames = nextId(),
        idNode1210 = nextId(),
        idNode1211 = nextId();
    
    /**
     * Ids that onInit creates for the per-line value actions and the store entry labels; each
     * stays null when its source is absent, and every reader checks for null.
     */
    private int[] textIds, promptIds;
    /**
     * Number of finished game worlds that hasCompletedWorlds requires before the more-games advert
     * may show.
     */
    private int levelsRequired = 5;
    /**
     * Fraction of a level set's required steps that must be reached before its unlock offer is
     * refreshed.
     */
    private float progressRatio = 0.5f;

    protected final GameEngine screen;

    /**
     * A null configuration registers no adapters.
     */
    public MenuScreen(GameEngine window, AdapterSpec[] configuration) {
        super(new NodeFactory(window), window.getEffectsManager(), 2045);
        this.screen = window;
        if (configuration != null) {
            addAdapters(configuration);
        }
    }
    
    @Override
    protected AdAdapter createAdapter(AdapterSpec spec) {
        // Types 1210 to 1212 get attaching tasks and 1213 gets a plain task; any other spec id
        // yields null.
        int type = spec.getId();
        AdvertTaskBase action;
        switch (type) {
        case 1210:
        case 1211:
        case 1212:
            action = new AdvertTaskAttach(this, type, spec.getSlotIndex(), spec.getSlotSize());
            break;
        case 1213:
            action = new AdvertTask(this, type, spec.getSlotIndex(), spec.getSlotSize());
            break;
        default:
            action = null;
            break;
        }
        return action;
    }

    protected final AppCore getGame() {
        return (AppCore) screen.getBaseScreen();
    }
    
    @Override
    protected void clearSlots() {
        super.clearSlots();
    }

    @Override
    protected void onInit() {
        super.onInit();
        
        AppStoreInfo device = screen.getFrameLimiter();
        // Each lookup is null when no spec of that type was configured, and every block below
        // checks its adapter before use.
        AdAdapter info = findAdapter(1213),
            version = findAdapter(1212),
            titleAd = findAdapter(1211),
            actionLevelAd = findAdapter(1210);
        
        if (info != null) {
            if (device != null) {
                String title = device.getStoreTitle();
                if (title != null) {
                    addAdapter(new AdvertLabel(this, info, idRoot, 
                            new IntFormat(display, 1918989413), title, 1251, 1));
                }
                
                // One label per store entry, formatting the entry's key and showing the label its
                // value refers to; promptIds keeps their ids for pickRandomPrompt.
                int n = device.countEntries();
                if (n > 0) {
                    promptIds = new int[n];
                    for (int i = 0; i < n; ++i) {
                        promptIds[i] = nextId();
                        addAdapter(new AdvertLabel(this, info, promptIds[i], 
                                new IntFormat(display, device.getKeyAt(i)), 
                                    display.getLabel(device.getValueAt(i)), 1251, 0));
                    }
                }
            }
            
            // Promo links hang off the 1213 adapter, which is why they are added only inside this
            // non-null block.
            addPromoLink(idFacebook, "FACEBOOK");
            addPromoLink(idTwitter, "TWITTER");
            addPromoLink(idGoogle, "GOOGLE");
            addPromoLink(idAmazon, "AMAZON");
        }
        
        if (device != null && version != null) {
            String id = device.getStoreId();
            if (id != null) {
                addAdapter(new AdvertLabel(this, version, idMoreGames, 
                        new IntFormat(display, 1836020327), id, 1257, 0));
            }
        }
        
        if (host != null) {
            if (device != null) {
                String name = device.getStoreName();
                if (name != null) {
                    PropertyMap props = host.getPropertyMap();
                    // The service name label needs a text id in the host properties; without
                    // SERVICE_NAME_TEXT_ID it is left out.
                    if (props.contains("SERVICE_NAME_TEXT_ID")) {
                        TableFormat text = new TableFormat(display, 1886742373, props.getInt("SERVICE_NAME_TEXT_ID"));
                        if (info != null) {
                            addAdapter(new AdvertLabel(this, info, idServiceName, text, name, 1251, 0));
                        }
                    }
                }
            }
            
            // Product offers by SKU; remove_adverts is attached twice, once for each adapter,
            // under different ids.
            if (info != null) {
                tryAttach(idRemoveAdsLevel, info, 0, "remove_adverts");
                tryAttach(idStereo3d, info, 0, "stereoscopic_3d");
            }
            
            if (version != null) {
                tryAttach(idRemoveAdsMore, version, 0, "remove_adverts");
                tryAttach(idSkeletonKey, version, 0, "skeleton_key_levelset");
            }
        }
        
        // One value action per line read, with the line index as its value, so three lines give
        // ids for indices 0, 1 and 2.
        String[] paths = StringUtil.readLines(display, 1869951024);
        if (paths != null && version != null) {
            int i, n = paths.length;
            int[] ids = new int[n];
            for (i = 0; i < n; ++i) {
                ids[i] = nextId();
                addAdapter(new AdvertValueAction(this, version, ids[i], 1256, 0, i));
            }
            this.textIds = ids;
        }
        
        // Request nodes whose ids slotFor hands back directly for query types 1211 and 1210.
        if (titleAd != null) {
            addAdapter(new AdRequest(this, titleAd, idNode1211, 1258, 0));
        }
        if (actionLevelAd != null) {
            addAdapter(new AdRequest(this, actionLevelAd, idNode1210, 1259, 0));
        }
    }
    
    /**
     * Adds a link to a named screen only if the screen exists and its settings button type is not
     * -1.
     */
    private void addPromoLink(int id, String name) {
        ScreenBase target = screen.getScreenManager().findScreen(name);
        if (target != null && target.getSettingsButtonType() != -1) {
            addAdapter(new AdvertAction(this, findAdapter(1213), id, target, 1260, 0));
        }
    }
    
    /**
     * Maps a query to a slot id, or to -1 when no branch picks one, for example a 1213 query whose
     * slot is not hidden and is neither 2014 nor 2015.
     */
    @Override
    protected int slotFor(AdQuery request) {
        int id = -1, i;
        // True on the app's first run, as read from the analytics property map.
        boolean first = 
            screen.getAnalytics().getPropertyMap().getInt("AppRunNumber") == 0;
        // Host-dependent offers are evaluated only while a host exists and is active.
        boolean enableFriendRequest = host != null && host.isActive();
        int slotX = request.slotX;
        if (request.adType == 1213) {
            // A hidden settings page releases all five promo adverts and takes the dedicated
            // hidden slot instead.
            if (isSettingsDisabled(slotX)) {
                releaseAdvert(idGoogle);
                releaseAdvert(idAmazon);
                releaseAdvert(idFacebook);
                releaseAdvert(idTwitter);
                releaseAdvert(idRoot);
                id = settingsHiddenSlot;
            } else {
                switch (slotX) {
                case 2014:
                    pickRandomPrompt();
                    id = promptSlot;
                    break;
                case 2015:
                    if (enableFriendRequest) {
                        AppCore app = getGame();
                        if (app.getProperties().getBoolean("STEREO_3D_ENABLED")) {
                            GameManager world = app.getLevel();
                            Product prod = host.getCatalog().findProductBySku("stereoscopic_3d");
                            if (prod != null && !prod.isPurchased()) {
                                RenderDevice renderer = screen.getStereoDisplay();
                                if (renderer != null && renderer.getStateTracker().isActive()) {
                                    // The stereo offer shows exactly at the version count one past
                                    // the product's slot: with slot 2, a count of 3 picks
                                    // idStereo3d, a count of 4 releases it, and a count of 2
                                    // leaves id at -1.
                                    int times = world.getVersionCount(), level = prod.getSlot() + 1;
                                    if (times == level) {
                                        id = idStereo3d;
                                    } else if (times > level) {
                                        releaseAdvert(idStereo3d);
                                    }
                                }
                            }
                        }
                        
                        // When no stereo offer was chosen, the remove-ads offer is refreshed
                        // instead.
                        if (id == -1) {
                            refreshAdvert(idRemoveAdsLevel);
                        }
                    }
                    // No random prompt is released on the app's first run.
                    if (!first) {
                        pickRandomPrompt();
                    }
                    if (id == -1) id = defaultSlot;
                    break;
                }
            }
        } else if (request.adType == 1212) {
            AppScreen screen = request.getContext();
            // Contexts carrying those flags get no level-set slot and keep id -1.
            if (screen == null || !screen.hasFlags(3, 4096)) {
                if (enableFriendRequest) {
                    markCompletedLevels(request);
                    if (id == -1) {
                        id = levelSetSlot;
                    }
                }
                
                // Every value action is released, and the level-set slot is used even when no host
                // is active.
                if (textIds != null) {
                    int n = textIds.length; 
                    for (i = 0; i < n; ++i) {
                        releaseAdvert(textIds[i]);
                    }
                    if (id == -1) {
                        id = levelSetSlot;
                    }
                }
            }
        } else if (request.adType == 1211) {
            id = idNode1211;
        } else if (request.adType == 1210) {
            id = idNode1210;
        }
        return id;
    }
    
    /**
     * Refreshes the remove-ads offer and releases the more-games advert when it exists and is due.
     * It then handles the level-set unlock offers unless the query slot is 2039.
     */
    protected void markCompletedLevels(AdQuery request) {
        AdAdapter actions = findAdapter(1212);
        refreshAdvert(idRemoveAdsMore);
        if ((getAdvertAt(idMoreGames) != null) && shouldShowMoreGames(getGame().getEngine())) {
            releaseAdvert(idMoreGames);
        }
        
        AdvertLoadAction action = null;
        if (request.slotX != 2039) {
            GameManager world = getGame().getLevel();
            if (world instanceof LevelSetContainer) {
                LevelSetContainer test = (LevelSetContainer) world;
                // worstCase counts incomplete level sets; because the offer check requires it to
                // be zero, only the first incomplete set can have its unlock offer refreshed.
                int n = test.getLevelSetCount(), i, req, step, worstCase = 0;
                LevelStats stats = new LevelStats(null);
                // Stats are summed over all sets, so stepSum is the progress across the whole
                // game, not within one set.
                test.accumulateStats(stats, 0, n);
                for (i = 0; i < n; ++i) {
                    LevelSet2 set = test.getLevelSet(i);
                    if (!set.isComplete()) {
                        action = (AdvertLoadAction) findAdvert(actions, 
                                AppPurchases.numberedKey("levelset_key_open", i));
                        if (action != null && !action.getTarget().isPurchased() && worstCase == 0) {
                            req = set.getStoredIndex();
                            // A zero requirement is skipped, and a set already at or past its
                            // requirement gets no offer.
                            if (req != 0 && stats.stepSum < req) {
                                step = stats.stepSum;
                                // The float division keeps fractions: with req 20, a stepSum of 12
                                // gives 0.6 and refreshes, while 8 gives 0.4 and does not; integer
                                // division would give 0 for both.
                                if ((float) step / (float) req >= progressRatio) {
                                    refreshAdvert(action.getTargetId());
                                }
                            }
                        }
                        ++worstCase;
                    }
                }
                
                // Any incomplete set, purchased or not, refreshes the skeleton key offer.
                if (worstCase > 0) {
                    refreshAdvert(idSkeletonKey);
                }
            }
        }
    }
    
    /**
     * Only slot 2004 can be hidden, and only when SETTINGS_SCREEN_ENABLED is false in the game
     * properties.
     */
    protected boolean isSettingsDisabled(int slot) {
        boolean hide = false;
        switch (slot) {
        case 2004:
            if (!getGame().getProperties().getBoolean("SETTINGS_SCREEN_ENABLED")) {
                hide = true;
            }
            break;
        }
        return hide;
    }
    
    /**
     * promptIds is created only when there is at least one entry, so a non-null array always has
     * an index to pick.
     */
    private boolean pickRandomPrompt() {
        boolean done = false;
        if (promptIds != null) {
            releaseAdvert(promptIds[MathUtil.nextInt(promptIds.length)]);
            done = true;
        }
        return done;
    }
    
    protected boolean hasCompletedWorlds(GameEngine window) {
        // A missing NUM_GAME_WORLDS_FINISHED counts as 0, so with the default requirement of 5
        // this stays false.
        return window.getBaseScreen().getScreenState().getPropertyMap().getIntOrDefault("NUM_GAME_WORLDS_FINISHED", 0) >= 
                levelsRequired;
    }
    
    /**
     * The more-games prompt needs a store id and enough finished worlds before the timed check in
     * PromoSet.isPromptDue is consulted.
     */
    protected boolean shouldShowMoreGames(GameEngine window) {
        boolean result = false;
        AppStoreInfo device = window.getFrameLimiter();
        if (device.getStoreId() != null && hasCompletedWorlds(window)) {
            result = PromoSet.isPromptDue(window, "MoreGamesStatus", 
                    "MoreGamesPromptTimeLast", 
                    "MORE_GAMES_PROMPT_LATER_DURATION", "MORE_GAMES_PROMPT_DONE_DURATION", 
                    "MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED");
        }
        return result;
    }
}
