/*
 * Shows a product's details as a content scene with ids 521 and 0, building the Holder from the
 * screen source, which must be a Product.
 */
package com.nornetor.game.screen;

import com.nornetor.billing.Product;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.al.social.TextLabelItem;

/**
 *  Display product details.
 */
public class PurchaseProductScene extends ContentScene {

    public PurchaseProductScene(ScreenFactory factory, int type, int level, ScreenArgs params) {
        super(factory, type, level, params, 521, 0, TextLabelItem.holderFor((Product) params.source));
        setName("ScnPurchaseProduct");
    }
}
