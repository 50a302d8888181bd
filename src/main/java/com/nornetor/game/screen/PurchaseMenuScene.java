/*
 * Shows either a list of purchasable products or a status message, depending on the purchase
 * manager's state, and reacts to purchase events. The constructor filters the catalog through
 * filterProducts and isRedundant, reads lines of localized text into productIds, and registers
 * layout rules for the base layout, each product and each line. createItemNode uses
 * buildProductList in state 2, a plain message in state 1, and a message with a button in any
 * other state. Clicks on that button or on the restore row call restorePurchases, and the code row
 * calls notifyRequestDone. Purchase event 2, or event 3 for a product in state 2 while
 * HIDE_REDUNDANT is set, reopens the app screen.
 */
package com.nornetor.game.screen;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.FlagMatcher;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.level.LevelSetWorld;
import com.nornetor.game.level.SummaryReport;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.billing.Product;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.billing.PurchaseEvent;
import com.nornetor.billing.PurchaseListener;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.game.render.draw.TextNode;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;

/**
 *  Scene to display purchasable content.
 */
public class PurchaseMenuScene extends MenuScene implements PurchaseListener {

    /**
     * These are seven id pairs, and each instance copies them before adding its own. The pairs
     * with 536 and 537 match the factory lookups used later for product nodes and the promo node.
     */
    private static final PairSet baseLayout = new PairSet(new int[]{508, 21, 508, 22, 508, 48, 508, 49, 536, 0,
            537, 0, 508, 64});

    /** Product items. */
    private final ObjectArray productList;

    /**
     * May be null when readLines returns null, in which case no line pairs are added. Otherwise
     * line i adds the pair (549, i).
     */
    private final String[] productIds;

    private SelectableNode backButton;

    /**
     *  Constructor.
     */
    public PurchaseMenuScene(ScreenFactory factory, int type, int level, ScreenArgs params) {
        super(factory, type, level, params);

        // Build product list.
        productList = filterProducts(params.source instanceof FlagMatcher ? (FlagMatcher) params.source : null);

        productIds = StringUtil.readLines(getEngine().getLocalizedStrings(), 1869951024);

        // Add rules.
        PairSet rules = new PairSet(baseLayout);
        GridUtils.addProductRules(rules, productList);
        if (productIds != null) {
            for (int i = 0; i < productIds.length; i++) {
                rules.addPair(549, i + 0);
            }
        }
        mixAudioBuffer(0, rules);

        setName("ScnPurchaseMenu");
    }

    /**
     *  Filter displayed products.
     */
    protected ObjectArray filterProducts(FlagMatcher filter) {
        PurchaseManager purchases = getEngine().getEffectsManager();
        ProductCatalog catalog = purchases.getCatalog();
        // showAll is true when HIDE_REDUNDANT is off, so redundancy then never hides a product.
        boolean showAll = !purchases.getPropertyMap().getBoolean("HIDE_REDUNDANT");

        int productCount = catalog.getProductCount();
        ObjectArray array = new ObjectArray(productCount, 0);

        for (int i = 0; i < productCount; i++) {
            Product product = catalog.getProduct(i);
            // A product is kept when it passes the filter, lacks flag 768, and is either in state
            // 2, shown because showAll is set, or not redundant. Short-circuiting means
            // isRedundant runs only for products not in state 2 while HIDE_REDUNDANT is on.
            if ((filter == null || filter.matches(product.getFlags()))) {

                if (!product.hasFlag(768)) {
                    boolean check = product.getState() == 2;
                    check = check || showAll;
                    check = check || !isRedundant(product);
                    if (check) {
                        array.add(product);
                    }
                }
            }
        }

        return array;
    }

    @Override
    protected SceneNode createItemNode() {
        ChildManager rootNode;

        PurchaseManager purchases = getEngine().getEffectsManager();
        switch (purchases.getState()) {
            case 1:
                rootNode = buildMessagePanel(getString(1886742894), false);
                break;

            case 2:
                rootNode = buildProductList(productList);
                break;

            default:
                rootNode = buildMessagePanel(getString(1886742886), true);
                break;
        }

        updateAudioGraph(rootNode, getWidgetFactory().getText(1886745187));

        playSoundEffect(rootNode, 1650549611).getColliderField().setFlags(4);

        return rootNode;
    }

    /**
     *  Construct product list.
     */
    private ChildManager buildProductList(ObjectArray products) {
        WidgetFactory factory = getWidgetFactory();
        ChildManager rootNode = (ChildManager) factory.getOrCreateChild(511, 1);

        // The one-slot array lets createListNode hand back a visitor along with the node, and
        // applyVisitor uses slot 0 straight away.
        EntityVisitor[] outHolder = new EntityVisitor[1];
        final int productCount = products.size();
        final SceneNode product1 = createListNode(products, outHolder);
        applyVisitor(outHolder[0]);

        // Add product items to menu.
        TextLayout metrics = factory.getLayout(9);
        // Each product node is built with list 2 and position 2045, which createProductNode puts
        // into the node's collider event.
        for (int i = 0; i < productCount; i++) {
            addToMenu(createProductNode((Product) products.get(i), metrics, 2, 2045));
        }

        // The promo node is optional and, when present, follows the products in the menu.
        SceneNode promoNode = (SceneNode) factory.findChildObject(537, 0, null);
        if (promoNode != null) {
            addToMenu(promoNode);
        }

        rootNode.attachChild(product1);

        // Add option items.
        PurchaseManager purchases = getEngine().getEffectsManager();
        // The node ids of the code button and the restore button, 1886741359 and 1919251314, are
        // the ones isEventConsumed checks.
        if (purchases.getPropertyMap().getBoolean("ENTER_PURCHASE_CODE_ENABLED")) {
            SelectableNode codeNode = factory.createButton(49, 1886741359, factory.getLayout(8));
            codeNode.start();
            codeNode.getColliderField().setMask(Integer.MIN_VALUE);
            rootNode.addButton(codeNode);
        }

        if (purchases.getPropertyMap().getBoolean("RESTORE_PURCHASES_ENABLED")) {
            SelectableNode restoreNode = factory.createButton(48, 1919251314, factory.getLayout(8));
            restoreNode.start();
            dispatchEvent(restoreNode, Integer.MIN_VALUE);
            rootNode.addButton(restoreNode);
        }

        return rootNode;
    }

    /**
     *  Create list containing product info.
     */
    protected SceneNode createListNode(ObjectArray products, EntityVisitor[] outHolder) {
        return getWidgetFactory().createListWithItems(outHolder, products.size());
    }

    /**
     *  Create node describing product.
     */
    protected SceneNode createProductNode(Product product, TextLayout metrics, int list, int pos) {
        SceneNode node;

        // An existing factory child built for this product under 536 is preferred and started if
        // it is a DualLayer. Otherwise a new item is styled with the product's localized text and
        // the given layout, and its event carries the product as the source.
        node = (SceneNode) getWidgetFactory().findChildObject(536, 0, product);
        if (node == null) {
            StyleState style = new StyleState();
            style.fontFace = new TextFormat(product.startLoad(getEngine().getLocalizedStrings()));
            style.colorScheme = metrics;
            style.value = product;

            node = getWidgetFactory().createItemInMode(0, style);
            node.getColliderField().setEvent(list, pos, 0, ScreenArgs.ofSource(product));
        } else if (node instanceof DualLayer) {
            ((DualLayer) node).start();
        }

        return node;
    }

    /**
     *  Panel with a message and, optionally, a second line and a button.
     */
    private ChildManager buildMessagePanel(String message, boolean showButton) {
        WidgetFactory factory = getWidgetFactory();
        ChildManager rootNode = (ChildManager) getWidgetFactory().attachChild(505, 0, 511, 1);
        ValueWidget panel = (ValueWidget) rootNode.getContent();
        TextLayout titleLayout = factory.getLayout(3);
        panel.addFlags(2097152);

        TextSprite messageNode = factory.createTextSprite();
        messageNode.setFormat(new TextFormat(message), titleLayout, 36);
        panel.attachValue(messageNode);

        if (showButton) {
            TextSprite detailNode = factory.createTextSprite();
            detailNode.setFormat(ValueFormat.NEWLINE, factory.getLayout(2), 36);
            panel.attachValue(detailNode);

            // backButton is assigned only here, so in the product-list state it stays null and
            // only the node id checks in isEventConsumed apply.
            backButton = factory.createItemInMode(0, new StyleState(factory.getText(1920234105), factory.getLayout(0)));
            dispatchEvent(backButton, Integer.MIN_VALUE);
            panel.attachValue(backButton);
        }

        return rootNode;
    }

    @Override
    protected boolean isEventConsumed(SceneNode clickEvent) {
        // Only clicks the superclass left unconsumed are acted on, and the superclass result is
        // returned in every case.
        boolean img = super.isEventConsumed(clickEvent);
        if (!img) {
            PurchaseManager purchases = getEngine().getEffectsManager();

            if (clickEvent == backButton || clickEvent.getNodeId() == 1919251314) {
                purchases.restorePurchases();
            } else if (clickEvent.getNodeId() == 1886741359) {
                purchases.notifyRequestDone();
            }
        }
        return img;
    }

    @Override
    public void onPurchaseEvent(PurchaseEvent event) {
        if (event.id == 2) {
            openAppScreen();

        } else if (event.id == 3) {
            if (event.product.getState() == 2 && getEngine().getEffectsManager().getPropertyMap().getBoolean("HIDE_REDUNDANT")) {
                openAppScreen();
            }
        }
    }

    /**
     *  Is product redundant?
     */
    protected boolean isRedundant(Product product) {
        PurchaseManager purchases = getEngine().getEffectsManager();
        String productSku = product.getSku();
        LevelSetWorld manager;

        // indexOfKey gives -1 for a key it does not recognise, and such a key is never redundant.
        // A recognised per-set key is redundant when its set is completed or when the master or
        // level-set key is owned.
        if (productSku.startsWith("levelset_key_open")) {

            int levelSetId = AppPurchases.indexOfKey(productSku);

            if (levelSetId != -1) {

                // Per-level-set key redundant when level-set completed.
                manager = (LevelSetWorld) getLevels();
                if (manager != null) {
                    if (manager.getLevelSet(levelSetId).isCompleted()) {
                        return true;
                    }
                }

                // Per-level-set key redundant when master key bought.
                if (purchases.getCatalog().isPurchased("skeleton_key_master")) {
                    return true;
                }

                // Per-level-set key redundant when level-set key bought.
                if (purchases.getCatalog().isPurchased("skeleton_key_levelset")) {
                    return true;
                }
            }

        } else if (productSku.equals("skeleton_key_levelset")) {

            // Level-set key redundant if master key bought.
            if (purchases.getCatalog().isPurchased("skeleton_key_master")) {
                return true;
            }

            // Level-set key redundant if all level-sets are completed or bought separately.
            manager = (LevelSetWorld) getLevels();
            if (manager != null) {
                int allCount = manager.getLastIndex();
                int clearCount = 0;
                for (int i = 0; i < allCount; i++) {
                    if (manager.getLevelSet(i).isCompleted()
                            || purchases.getCatalog().isPurchased(AppPurchases.numberedKey("levelset_key_open", i))) {
                        clearCount++;
                    }
                }
                if (clearCount == allCount) {
                    return true;
                }
            }

        } else if (productSku.equals("skeleton_key_master")) {

            manager = (LevelSetWorld) getLevels();
            if (manager != null) {
                // The master key is redundant when the report shows every required set from index
                // 0 to getLastIndex won.
                SummaryReport report = new SummaryReport(null);
                manager.markRequiredSets(report, 0, manager.getLastIndex());
                if (report.wonCount == report.gameCount) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null when the screen state is null, and the callers then skip the world-based
     * checks.
     */
    private GameManager getLevels() {
        final AppState appState;
        GameManager manager = null;

        appState = (AppState) getBaseScreen().getScreenState();
        if (appState != null) {
            manager = appState.getWorld();
        }
        return manager;
    }
}
