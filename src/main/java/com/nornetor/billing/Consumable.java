package com.nornetor.billing;

import com.nornetor.tag.Named;
import com.nornetor.property.PropertyMap;
import com.nornetor.property.PropertyUtils;
import com.nornetor.c.aj.format.ValueFormat;

/**
 * A Consumable exposes a single currency-like unit count: it keeps track of how many units of the associated consumable it currently holds.
 */
public class Consumable implements Named {
    private String tag;
    private ValueFormat unit;
    /**
     * Never negative after applyUnits, but loadState stores whatever value it reads.
     */
    private int unitsHeld;

    /**
     * Returns the Consumable tag, which is also used in the keys of its saved properties.
     *
     * @return The Consumable tag.
     */
    @Override
    public final String getTag() {
        return tag;
    }

    /**
     * Returns the description of the granted units as a ValueFormat.
     *
     * @return A ValueFormat describing the Consumable.
     */
    public final ValueFormat getUnit() {
        return unit;
    }

    /**
     * Returns the number of units currently held for this Consumable.
     *
     * @return The number of held units.
     */
    public final int getUnitsHeld() {
        return unitsHeld;
    }

    /**
     * Returns the maximum number of units this Consumable can hold, which is 1,000,000.
     *
     * @return The maximum number of units.
     */
    public final int getMaxUnits() {
        return 1000000;
    }

    /**
     * Apply the given units added or removed to this Consumable, the result is clamped at 0. The manager is then marked for synchronization.
     *
     * @param manager The PurchaseManager providing this Consumable.
     * @param units   The units to adjust, negative values remove units.
     */
    protected void applyUnits(PurchaseManager manager, final int units) {
        // Example: 3 held plus -5 gives -2, which is stored as 0. This is plain int addition, so a
        // sum past Integer.MAX_VALUE wraps negative and is also stored as 0.
        int n = unitsHeld + units;
        unitsHeld = n < 0 ? 0 : n;
        // Every change, even a zero adjustment, asks the manager to sync on its next update.
        manager.setNeedsSync(true);
    }

    /**
     * This method can be called to manually apply units to the consumable. If units is positive, units will in fact be added, if units is negative, units will be removed from the currently held amount.
     *
     * @param manager The PurchaseManager providing this Consumable.
     * @param units   The units to apply.
     */
    public void grantUnits(PurchaseManager manager, final int units) {
        applyUnits(manager, units);
    }

    /**
     * Attempt to consume the given number of units from the currently held amount, this only succeeds if at least that many units are held.
     *
     * @param manager The PurchaseManager providing this Consumable.
     * @param units   The units to consume, negative values add units.
     * @return True if the units were consumed.
     */
    public boolean consumeUnits(PurchaseManager manager, final int units) {
        boolean ok;
        // Negative units always pass this check and add units. Example: with 5 held, consuming 5
        // leaves 0 and returns true, while consuming 6 returns false and changes nothing.
        if (units <= unitsHeld) {
            applyUnits(manager, -units);
            ok = true;
        } else {
            ok = false;
        }
        return ok;
    }

    public void saveState(PropertyMap writer) {
        // The key is built from the tag, so the tag must be the same at save and load time.
        writer.putInt(PropertyUtils.joinDot("NUM_UNITS_HELD", PropertyUtils.joinUnderscore("CURRENCY", tag)), unitsHeld);
    }

    public void loadState(PropertyMap reader) {
        // A missing key keeps the current count.
        unitsHeld = reader.getIntOrDefault(PropertyUtils.joinDot("NUM_UNITS_HELD", PropertyUtils.joinUnderscore("CURRENCY", tag)), unitsHeld);
    }
}
