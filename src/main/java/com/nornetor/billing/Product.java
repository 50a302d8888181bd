package com.nornetor.billing;

import com.nornetor.c.element.Element;
import com.nornetor.c.io.Persistent;
import com.nornetor.tag.TagNamer;
import com.nornetor.property.PropertyMap;
import com.nornetor.property.PropertyUtils;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.aj.format.ValueFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A Product represents an item that can be purchased. It keeps track of its purchase state, and of how many units of the product were purchased and are held.
 */
public class Product extends Element implements Persistent {
    /**
     * Shared counter; each constructed Product takes the next value as its ordinal.
     */
    private static int nextOrdinal;
    /**
     * The index in this array is the state code: 0 unpurchased, 1 purchasing, 2 purchased.
     */
    private static final String[] stateNames = {"UNPURCHASED", "PURCHASING", "PURCHASED"};
    private String titleOverride;
    private String priceOverride;
    private String description;
    private ValueFormat[] tokens;
    private int state;
    private int unitsPurchased;
    private int unitsHeld;

    private String groupId;

    /**
     * Units added or removed per purchase or refund of a product with flag 32.
     */
    private int unitSize = 1;
    private int slot = -1;
    private int titleKey;
    private int priceKey;
    private int descriptionKey;
    private int sortOrder;

    public Product(String sku, int titleKey, int priceKey, int descriptionKey, int sortOrder, int flags) {
        super(null, 1300, nextOrdinal++);
        setName(sku);
        this.titleKey = titleKey;
        this.priceKey = priceKey;
        this.descriptionKey = descriptionKey;
        this.sortOrder = sortOrder;
        setState(0);
        addFlags(flags);
        setFlags(this.titleKey);
    }

    /**
     * Returns the Stock Keeping Unit of this Product, which is its tag.
     *
     * @return The SKU.
     */
    public final String getSku() {
        return getTag();
    }

    public final void setTitleOverride(String title) {
        titleOverride = title;
    }

    /**
     * Returns the user facing Product name, which in this class defaults to the "titleOverride", followed by the SKU if titleOverride is not available.
     *
     * @return The user facing Product name.
     */
    public final String getDisplayTitle() {
        // Falls back to the SKU when no override is set.
        return titleOverride != null ? titleOverride : getSku();
    }

    /**
     * Returns the overridden Product title, or null if none was set.
     *
     * @return The overridden title, or null.
     */
    public final String getTitleOverride() {
        return titleOverride;
    }

    /**
     * Resolves the Product title from the given TagNamer, with the tokens applied.
     *
     * @param namer The TagNamer to fetch the title from.
     * @return The user facing Product title.
     */
    public final String startLoad(final TagNamer namer) {
        return applyTokens(namer.tagName(titleKey));
    }

    /**
     * Sets the Product description.
     *
     * @param description The Product description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the Product description.
     *
     * @return The Product description.
     */
    public final String getDescription() {
        return description;
    }

    /**
     * This method allows setting a token array for tag replacement.
     *
     * @param tokens The tokens to apply to resolved texts.
     */
    public void setTokens(ValueFormat[] tokens) {
        this.tokens = tokens;
    }

    /**
     * Sets up a single token, see {@link #setTokens(ValueFormat[])}.
     */
    public final void setToken(ValueFormat token) {
        // Replaces any earlier token array.
        setTokens(new ValueFormat[]{token});
    }

    private String applyTokens(final String s) {
        // Tokens are applied only when they are set and the text contains tokens; otherwise the
        // text is returned unchanged.
        return tokens != null && StringUtil.hasTokens(s) ? StringUtil.replaceTokens(s, tokens) : s;
    }

    public void setState(final int state) {
        this.state = state;
        // Flag 128 stays set when the state later returns to 0. A product that was once purchased
        // therefore keeps being written by PurchaseManager.writeTo.
        if (state == 2) {
            addFlags(128);
        }
    }

    public final int getState() {
        return state;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    /**
     * Resolves the description from the given TagNamer, with the tokens applied.
     */
    public final String resolveDescription(final TagNamer namer) {
        return applyTokens(namer.tagName(descriptionKey));
    }

    /**
     * Resolves the localized price text from the given TagNamer, unless a price override is set.
     */
    public final String resolvePrice(final TagNamer namer) {
        String s;
        if (priceOverride != null) {
            // An override is returned as is, without tokens applied.
            s = priceOverride;
        } else {
            s = applyTokens(namer.tagName(priceKey));
        }
        return s;
    }

    static String stateName(final int state) {
        // Only states 0 to 2 are valid; any other value throws ArrayIndexOutOfBoundsException.
        return stateNames[state + 0];
    }

    static int parseState(final String s) {
        int pos = StringUtil.indexOf(stateNames, s);
        if (pos == -1) {
            // Unknown names load as unpurchased.
            pos = 0;
        } else {
            pos += 0;
        }
        return pos;
    }

    /**
     * Returns true if this product counts as purchased, ie. if flag 256 is set, or if the state of this Product is purchased.
     *
     * @return True if this Product is purchased.
     */
    public boolean isPurchased() {
        // Flag 256 counts as purchased whatever the state.
        return state == 2 || hasAnyFlag(256);
    }

    /**
     * Returns the Product slot, or -1 if none.
     *
     * @return The Product slot.
     */
    public final int getSlot() {
        return slot;
    }

    public final void setSlot(final int slot) {
        this.slot = slot;
    }

    /**
     * Returns the unit size for consumable/rechargeable products.
     *
     * @return The unit size.
     */
    public final int getUnitSize() {
        return unitSize;
    }

    public void setUnitsPurchased(final int units) {
        unitsPurchased = units;
    }

    /**
     * Returns the total number of units bought for this Product.
     *
     * @return The number of units bought.
     */
    public final int getUnitsPurchased() {
        return unitsPurchased;
    }

    public void setUnitsHeld(final int units) {
        unitsHeld = units;
    }

    /**
     * Returns the number of units this Product currently holds.
     *
     * @return The number of units held for this Product.
     */
    public final int getUnitsHeld() {
        return unitsHeld;
    }

    public boolean isValid() {
        // Checked after loading from storage; negative counts are rejected.
        return unitsPurchased >= 0 && unitsHeld >= 0;
    }

    private static final int VERSION_1 = 1;

    @Override
    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(VERSION_1);
        out.writeInt(state);
        out.writeInt(unitsPurchased);
        out.writeInt(unitsHeld);
    }

    @Override
    public void readFrom(DataInput in) throws IOException {
        // The version is read and discarded, so fields must stay in the order writeTo writes them.
        in.readInt();//version;
        // setState is used so that a stored state 2 also sets flag 128.
        setState(in.readInt());
        unitsPurchased = in.readInt();
        unitsHeld = in.readInt();
    }

    public void saveState(PropertyMap writer) {
        String keyTail = PropertyUtils.joinUnderscore("PRODUCT", getSku());
        writer.putValue(PropertyUtils.joinDot("STATE", keyTail), stateName(state));
        writer.putInt(PropertyUtils.joinDot("NUM_UNITS_PURCHASED", keyTail), unitsPurchased);
        writer.putInt(PropertyUtils.joinDot("NUM_UNITS_HELD", keyTail), unitsHeld);
    }

    public void loadState(PropertyMap reader) {
        String keyTail = PropertyUtils.joinUnderscore("PRODUCT", getSku());
        String ks = reader.getString(PropertyUtils.joinDot("STATE", keyTail));
        // A missing state key keeps the current state, and missing counts keep their current
        // values.
        if (ks != null) {
            setState(parseState(ks));
        }
        unitsPurchased = reader.getIntOrDefault(PropertyUtils.joinDot("NUM_UNITS_PURCHASED", keyTail), unitsPurchased);
        unitsHeld = reader.getIntOrDefault(PropertyUtils.joinDot("NUM_UNITS_HELD", keyTail), unitsHeld);
    }

    public final String getGroupId() {
        return groupId;
    }
}
