package com.nornetor.billing;

import com.nornetor.array.ObjectArray;
import com.nornetor.engine.GameEngine;
import com.nornetor.tag.TagSearch;
import com.nornetor.property.PropertyHolder;
import com.nornetor.property.PropertyMap;

/**
 * Holds the registered Products and Consumables together with the catalog settings.
 */
public class ProductCatalog implements PropertyHolder {
    private ObjectArray products;
    private int purchasedCount;
    private final PropertyMap settings = new PropertyMap(8);
    private ObjectArray consumables = new ObjectArray(1, 2);
    private final GameEngine context;
    private final String ownerPrefix;
    private final int appType;

    /**
     * Create a new ProductCatalog.
     *
     * @param appType     The ProductCatalog type, stored as the PURCHASE_APP_TYPE setting.
     * @param context     The main GameEngine context.
     * @param ownerPrefix A String to use as a prefix to generated Product titles, applied to Products that have no title override when added.
     */
    public ProductCatalog(final GameEngine context, final String ownerPrefix, final int appType) {
        // Order matters: writeDefaults, onContextReady and createLists all run from this
        // constructor, before any subclass fields are initialized. products stays null until
        // createLists runs, so overrides of the first two must not touch it.
        this.context = context;
        this.ownerPrefix = ownerPrefix;
        this.appType = appType;
        writeDefaults(settings);
        onContextReady(context);
        createLists(context);
    }

    @Override
    public final PropertyMap getPropertyMap() {
        return settings;
    }

    protected void writeDefaults(final PropertyMap writer) {
        writer.putInt("PURCHASE_APP_TYPE", appType);
    }

    /**
     * Called from the constructor with the GameEngine context, does nothing by default.
     *
     * @param context The main GameEngine context.
     */
    protected void onContextReady(final GameEngine context) {
    }

    protected void createLists(final GameEngine context) {
        products = new ObjectArray(4, 4);
    }

    /**
     * Returns the total number of registered Products in this ProductCatalog.
     *
     * @return The Product count.
     */
    public final int getProductCount() {
        return products.getNonNullCount();
    }

    /**
     * Returns the number of registered Products that do not have flag 512 set.
     *
     * @return The counted Products.
     */
    final int getPurchasedCount() {
        return purchasedCount;
    }

    /**
     * Register the given Product. If it has no title override and an owner prefix is set, the prefixed SKU becomes its title.
     *
     * @param product The Product to register.
     */
    public void addProduct(Product product) {
        if (product.getTitleOverride() == null && ownerPrefix != null) {
            // Only products without their own title override get the prefixed SKU.
            product.setTitleOverride(ownerPrefix + product.getSku());
        }
        products.add(product);
        if (!product.hasAnyFlag(512)) {
            // Counted once, at registration. Flags changed later do not update the count, and
            // nothing here decrements it.
            purchasedCount++;
        }
    }

    /**
     * Returns a registered Product by index.
     *
     * @param index The index of the Product.
     * @return The Product at the given index.
     */
    public Product getProduct(final int index) {
        return (Product) products.get(index);
    }

    /**
     * Return the Consumable at the given index.
     *
     * @param index The index of the Consumable to obtain.
     * @return The Consumable at the given index.
     */
    public final Consumable getConsumable(final int index) {
        return (Consumable) consumables.get(index);
    }

    /**
     * Returns the first Consumable, if any, otherwise returns null.
     *
     * @return The first Consumable or null.
     */
    public final Consumable getFirstConsumable() {
        return getConsumableCount() == 0 ? null : getConsumable(0);
    }

    /**
     * Find and return the Product with the given Stock Keeping Unit, this returns the first Product found with the given sku.
     *
     * @param sku The Product SKU to query.
     * @return The registered Product having the given SKU, or null.
     */
    public final Product findProductBySku(final String sku) {
        // Returns the first match, searching from index 0.
        return findProductById(sku, 0);
    }

    /**
     * Find and return the Product for the given NID, this returns the first Product found with the given nid, searching from the given index.
     *
     * @param nid The NID to query.
     * @return The first registered Product with the given Product NID, or null.
     */
    public final Product findProductById(String nid, int start) {
        return (Product) TagSearch.findNamedIn(products, nid, start);
    }

    /**
     * Collect all Products that match the given nid starting from the given index.
     *
     * @param nid         The NID to match.
     * @param start       The starting index, can be 0.
     * @param destination The ObjectArray to receive matching Products.
     */
    public void putProducts(final String nid, final int start, final ObjectArray destination) {
        TagSearch.collectNamed(products, nid, start, destination);
    }

    /**
     * Find and return the Product with the given user facing title.
     * <p/>
     * The search performed is case sensitive.
     *
     * @param title The title to look for.
     * @return The registered Product with the given title, or null.
     */
    public final Product findProductByTitle(final String title) {
        final int count = products.getNonNullCount();
        Product p;
        for (int i = 0; i < count; i++) {
            p = (Product) products.get(i);
            // The comparison is case sensitive, and a null title throws NullPointerException.
            if (title.equals(p.getDisplayTitle())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Determine whether the Product associated with the given SKU is considered purchased or not.
     *
     * @param sku The sku of the Product to check.
     * @return True if the Product exists and is purchased, false otherwise.
     */
    public final boolean isPurchased(final String sku) {
        final Product product = findProductById(sku, 0);
        boolean result;
        if (product != null) {
            result = product.isPurchased();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Return the total number of Consumables registered at this ProductCatalog.
     *
     * @return The number of Consumables.
     */
    public final int getConsumableCount() {
        return consumables.getNonNullCount();
    }

    /**
     * Find and return the Consumable registered at the ProductCatalog with the given tag.
     *
     * @param tag The Tag to obtain the corresponding Consumable for.
     * @return The Consumable having the given Tag, or null.
     */
    public final Consumable findConsumable(final String tag) {
        return (Consumable) TagSearch.findNamedIn(consumables, tag, 0);
    }

    //resets every registered Product to the unpurchased state
    void resetProducts() {
        Product p;
        final int numProducts = products.getNonNullCount();
        for (int i = 0; i < numProducts; i++) {
            p = (Product) products.get(i);
            // Only the state is reset; flags, including 128, and unit counts are kept.
            p.setState(0);
        }
    }
}
