/*
 * Button panel for a single Product taken from the holder. setItem stores the product, narrows the
 * filter to its row and column, and resolves icon and label names through the factory's TagNamer.
 * createIcon and createFrame build the icon node and an optional sprite frame from the stored
 * product.
 */
package com.nornetor.c.al.social;

import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.billing.Product;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.text.StringUtil;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.lookup.PairSet;

/**
 * Button showing an item's icon and label
 */
public class TextLabelItem extends BaseButtonPanel {
    /**
     * Pair (508, 21) matches the type 21 icon made by createIcon.
     */
    private static final PairSet BUTTON_IDS = new PairSet(
        new int[] { 508, 21 });

    private Product item;

    public TextLabelItem(SocialSoundPanel thePanel, int theButtonCount, int theColumnCount, Holder theHolder) {
        // The last argument is true only for a single-column layout.
        super(thePanel, theButtonCount, theColumnCount, theHolder, (theColumnCount == 1));
        this.setFilter(0, BUTTON_IDS);
        // The holder value must be a Product; setItem dereferences it, so a null value fails.
        this.setItem((Product) theHolder.value);
    }

    public static Holder holderFor(Product theItem) {
        return Holder.fromObject(theItem);
    }

    /**
     * Calls setFilter on slot 0 again, this time with the product's row and column pair, after the
     * constructor has set BUTTON_IDS there.
     */
    protected void setItem(Product theItem) {
        this.item = theItem;
        //filter the panel...
        this.setFilter(0, new PairSet(
            new int[] { item.row(), item.column() }));
        //resolve icon...
        WidgetFactory f = this.getFactory();
        TagNamer tn = f.getResources2();
        String iconName = item.startLoad(tn);
        this.setIcon(f.createNamedKey(iconName));
        //resolve label
        String description = item.resolveDescription(tn);
        // Slot -1 leaves the description unchanged. Otherwise the 0-based slot is shown 1-based,
        // so slot 2 formats the number 3 into the description.
        int i = item.getSlot();
        if (i != -1) {
            description = StringUtil.formatSingle(description, new Integer(++i));
        }
        this.setLabel(f.createNamedKey(description));
    }

    @Override
    protected SelectableNode createIcon() {
        WidgetFactory f = this.getFactory();
        StyleState st = StyleState.fromObject(item);
        return f.createItem(21, st);
    }

    @Override
    protected SpriteRenderer createFrame() {
        WidgetFactory f = this.getFactory();
        FrameSet fs = f.frameSetFor(item);
        // A product with no frame set gets no frame sprite; otherwise the sprite is drawn at the
        // factory's average scale.
        return (fs != null) ? f.createSprite(fs, f.getAverageScale()) : null;
    }
}
