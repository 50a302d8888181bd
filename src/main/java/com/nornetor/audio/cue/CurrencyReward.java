/*
 * Reads a currency id and a unit count from the creation params, and grants that many units of the
 * matching consumable through the purchase manager when the inherited timeout fires. Both values
 * are also written and read as properties. The defaults "DEFAULT" and 1 are left out on save, so
 * only changed values appear in the saved properties.
 */
package com.nornetor.audio.cue;

import com.nornetor.billing.Consumable;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;

/**
 * A timed action that grants units of a currency (by default 1 unit of "DEFAULT") when it times out.
 */
public class CurrencyReward extends TimedAction {

	private final PurchaseManager currencyService;
	private String currencyId;
	private int currencyUnits;


	public CurrencyReward(GameWorldScreen level, int type, int subType, DisplayParams params, PurchaseManager purchaseManager, SceneNode ownerNode) {
		super(level, type, subType, params, ownerNode);
		
		currencyService = purchaseManager;
		
		String currency = "DEFAULT";
		PropertyReader blend = params.getBlend();
		int units = 1;
		// Without a blend both defaults stand; with one, each missing key falls back to the same
		// default.
		if(blend != null) {
			currency = PropertyUtils.getStringOrDefault(blend, "currencyID", "DEFAULT");
			units = PropertyUtils.getIntOrDefault(blend, "currencyNumUnits", 1);
		}
		setCurrencyId(currency);
		setCurrencyUnits(units);
	}
	public CurrencyReward(CurrencyReward other) {
		super(other);
		currencyService = other.currencyService;
		currencyId = other.currencyId;
		currencyUnits = other.currencyUnits;
	}


	@Override
	public Object copy() { return new CurrencyReward(this); }


	protected void setCurrencyId(String id) { currencyId = id; }
	protected void setCurrencyUnits(int units) { currencyUnits = units; }


	@Override
	protected void onTimeout() {
		final Consumable consumable = currencyService.getCatalog().findConsumable(currencyId);
		// An id the catalog does not find grants nothing, yet the effect below still plays.
		if(consumable != null) {
			consumable.grantUnits(currencyService, currencyUnits);
		}
		getWorld().playEffect(18, 2, false, null);
	}

	@Override
	public void saveProperties(PropertyAccess out) {
		super.saveProperties(out);
		if(!"DEFAULT".equals(currencyId)) {
			PropertyUtils.putString(out, "currencyID", currencyId);
		}
		if(currencyUnits != 1) {
			// The count is written as text, so loadProperties parses it back with
			// Integer.parseInt, which throws NumberFormatException for a non-numeric value.
			PropertyUtils.putString(out, "currencyNumUnits", Integer.toString(currencyUnits));
		}
	}

	@Override
	public void loadProperties(PropertyReader config) {
		super.loadProperties(config);
		String value = PropertyUtils.getString(config, "currencyID");
		if(value != null) {
			setCurrencyId(value);
		}
		value = PropertyUtils.getString(config, "currencyNumUnits");
		if(value != null) {
			setCurrencyUnits(Integer.parseInt(value));
		}
	}
}
