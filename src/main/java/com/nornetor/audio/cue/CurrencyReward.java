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


	public CurrencyReward(GameWorldScreen A, int B, int E, DisplayParams A1, PurchaseManager D, SceneNode C) {
		super(A, B, E, A1, C);
		
		currencyService = D;
		
		// Falls back to "DEFAULT" and 1 unit when there are no blend properties or the keys are
		// absent.
		String A3 = "DEFAULT";
		PropertyReader A4 = A1.getBlend();
		int A5 = 1;
		if(A4 != null) {
			A3 = PropertyUtils.getStringOrDefault(A4, "currencyID", "DEFAULT");
			A5 = PropertyUtils.getIntOrDefault(A4, "currencyNumUnits", 1);
		}
		setCurrencyId(A3);
		setCurrencyUnits(A5);
	}
	public CurrencyReward(CurrencyReward other) {
		super(other);
		currencyService = other.currencyService;
		currencyId = other.currencyId;
		currencyUnits = other.currencyUnits;
	}


	@Override
	public Object copy() { return new CurrencyReward(this); }


	protected void setCurrencyId(String A) { currencyId = A; }
	protected void setCurrencyUnits(int A1) { currencyUnits = A1; }


	@Override
	protected void onTimeout() {
		// An unknown currency id grants nothing, but the effect still plays.
		final Consumable A = currencyService.getCatalog().findConsumable(currencyId);
		if(A != null) {
			A.grantUnits(currencyService, currencyUnits);
		}
		getWorld().playEffect(18, 2, false, null);
	}

	@Override
	public void saveProperties(PropertyAccess A) {
		super.saveProperties(A);
		// Only non-default values are written. Absent keys leave the defaults on load.
		if(!"DEFAULT".equals(currencyId)) {
			PropertyUtils.putString(A, "currencyID", currencyId);
		}
		if(currencyUnits != 1) {
			// Units are saved as a string. loadProperties parses them with Integer.parseInt, which
			// throws NumberFormatException on a non-numeric value.
			PropertyUtils.putString(A, "currencyNumUnits", Integer.toString(currencyUnits));
		}
	}

	@Override
	public void loadProperties(PropertyReader A) {
		super.loadProperties(A);
		String S = PropertyUtils.getString(A, "currencyID");
		if(S != null) {
			setCurrencyId(S);
		}
		S = PropertyUtils.getString(A, "currencyNumUnits");
		if(S != null) {
			setCurrencyUnits(Integer.parseInt(S));
		}
	}
}
