/*
 * Advert action factory that turns an advert type id and its linked advert object into a task that
 * carries a view, building the widget with the application's widget factory. Each handled id
 * expects a specific link class and casts to it, so a mismatched link throws ClassCastException.
 * Unhandled ids fall back to the base factory.
 */
package com.nornetor.game.screen;

import com.nornetor.advert.AdRequest;
import com.nornetor.c.a.advert.AdvertAction;
import com.nornetor.c.a.advert.AdvertActionFactory;
import com.nornetor.c.a.advert.AdvertLabel;
import com.nornetor.c.a.advert.AdvertListener;
import com.nornetor.c.a.advert.AdvertLoadAction;
import com.nornetor.c.a.advert.AdvertSpawn;
import com.nornetor.c.a.advert.AdvertValueAction;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.al.social.ButtonGroup;
import com.nornetor.c.al.social.LinkButton;
import com.nornetor.c.al.social.MoreGamesButton;
import com.nornetor.c.al.social.TextLabelItem;
import com.nornetor.engine.GameEngine;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.ui.screens.ScreenBase;

/** Creates the advert items for a given type id. */

public class NodeFactory extends AdvertActionFactory {
    public NodeFactory(GameEngine window) {
        super(window);
    }
    
    /** @return the widget factory of the application */
    protected final WidgetFactory getWidgetFactory() {
        return applyRules();
    }

    @Override
    protected Object createTask(int id, int index, Object link) {
        Object item;
        WidgetFactory creator = getWidgetFactory();
        switch (id) {
        // Request nodes get a button group from layer 516 with its child type set, wrapped in a
        // listener that owns it as its view.
        case 1258:
        case 1259:
            AdRequest node = (AdRequest) link;
            ButtonGroup slot = (ButtonGroup) getWidgetFactory().createLayer(516, 0, MoreGamesButton.createParams());
            AdvertListener adapter = new AdvertListener(this, id, index, node);
            slot.setChildType(3, 16);
            adapter.setView((DualLayer) slot);
            item = adapter;
            break;
        // The spawn is bound to the target screen's settings button type and to a style taken from
        // that screen.
        case 1260:
            AdvertAction action = (AdvertAction) link;
            AdvertSpawn spawn = new AdvertSpawn(this, id, index, action);
            
            item = spawn;
            ScreenBase target = action.getAdvert();
            spawn.bind(target.getSettingsButtonType(), StyleState.fromObject(target));
            break;
        // A label link becomes a listener over a layer 523 button group; 1257 is the type
        // MenuScreen gives its more-games label.
        case 1257:
            AdvertLabel label = (AdvertLabel) link;
            slot = (ButtonGroup) getWidgetFactory().createLayer(523, 0, MoreGamesButton.createParams());
            adapter = new AdvertListener(this, id, index, label);
            adapter.setView((DualLayer) slot);
            item = adapter;
            break;
        case 1251:
            AdvertLabel addr = (AdvertLabel) link;
            // At index 1 a spawn shows the label's source name as text, with the label set on its
            // style; index 0 uses the base factory, and higher indices produce no item.
            if (index < 2) {
                if (index == 1) {
                    spawn = new AdvertSpawn(this, id, index, addr);
                    StyleState style = new StyleState(new TextFormat(addr.getSourceName()), creator.getTextLayout(4), 36);
                    style.label = addr.getLabel();
                    spawn.bind(12, style);
                    item = spawn;
                } else {
                    item = super.createTask(id, index, link);
                }
            } else {
                item = null;
            }
            break;
        case 1255:
            // Load actions show their target in a layer 521 text item.
            AdvertLoadAction loadAction = (AdvertLoadAction) link;
            TextLabelItem text = (TextLabelItem) getWidgetFactory().createLayer(521, 1, TextLabelItem.holderFor(loadAction.getTarget()));

            adapter = new AdvertListener(this, id, index, loadAction);
            adapter.setView((DualLayer) text);
            item = adapter;
            break;
        case 1256:
            // Value actions, such as the per-line ones from MenuScreen, become link buttons built
            // from the action's value.
            AdvertValueAction value = (AdvertValueAction) link;
            LinkButton link2 = (LinkButton) getWidgetFactory().createLayer(522, 0, LinkButton.getNestedChild(value.getValue()));

            adapter = new AdvertListener(this, id, index, value);
            adapter.setView((DualLayer) link2);
            item = adapter;
            break;
        default:
            item = super.createTask(id, index, link);
            break;
        }
        return item;
    }
}
