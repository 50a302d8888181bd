/*
 * Purchase button for one product. The product's state is used directly as the widget state, and
 * only state 0 leaves the button interactive; gesture 2 in state 0 requests the purchase. The
 * widget listens to the purchase manager from construction until onDispose and refreshes on any
 * event for its own product.
 */
package com.nornetor.c.al.social;

import com.nornetor.billing.Product;
import com.nornetor.billing.PurchaseEvent;
import com.nornetor.billing.PurchaseListener;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.aj.format.StringArrayFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Button that shows a product's state and requests its purchase
 *
 */
public class NumericInputField extends BaseWidget implements PurchaseListener {
    private final PurchaseManager listener;
    private final Product model2;

    public NumericInputField(SocialSoundPanel factory, int width, int height,
            PurchaseManager manager, Product model) {
        super(factory, width, height);
        this.listener = manager;
        this.model2 = model;
        this.listener.addListener(this);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        listener.removeListener(this);
    }

    @Override
    protected int mapState(int state) {
        return -1;
    }

    /**
     * Builds the four state texts: the product's title override or a tagged default, two tagged
     * names, then a digits string as the last entry.
     */
    static ValueFormat createFormat(WidgetFactory ak_gell, Product model2) {
        StringArrayFormat result = new StringArrayFormat(4);
        TagNamer longNames = ak_gell.getTagNamer();
        String name = model2.getTitleOverride();
        if (name == null) {
            result.setItem(0, longNames.tagName(1886745392));
        } else {
            result.setItem(0, name);
        }
        result.setItem(1, longNames.tagName(1886745393));
        result.setItem(2, longNames.tagName(1886745394));
        result.setItem(3, "0123456789");
        return result;
    }

    @Override
    protected void onUpdate(int i, int gesture) {
        super.onUpdate(i, gesture);
        if (gesture == 2 && model2.getState() == 0) {
            listener.requestPurchase(model2);
        }
        // Refreshes on gesture 0 and right after a gesture 2 request, so the state follows the
        // product at once.
        if (gesture == 0 || gesture == 2) {
            refreshValue();
        }
    }

    protected void refreshValue() {
        int state = model2.getState();
        setState(0 + state);
        getCollider().setInteractive(state == 0);
    }

    @Override
    public void onPurchaseEvent(PurchaseEvent event) {
        Product model = event.product;
        // Compared by identity: only the same Product instance triggers a refresh.
        if (model == model2) {
            refreshValue();
        }
    }
}
