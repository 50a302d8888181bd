/*
 * Ad instance that shows a DualLayer as the screen's second layer and tells its request's adapter
 * when it opens or closes. setView stores the layer, release2 starts it and registers this object
 * as its visitor, and an order-0 event from the layer detaches it. attach changes the screen only
 * when the layer's presence differs from the wanted state, and it installs a shared overlay node
 * while the layer is shown.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdHost;
import com.nornetor.advert.AdInstance;
import com.nornetor.advert.AdRequest;
import com.nornetor.engine.AppScreen;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

public class AdvertListener extends AdInstance implements Visitor {
  private DualLayer view2;
  private SceneNode player;

  public AdvertListener(AdHost owner, int type, int priority, AdRequest adInfo) {
    super(owner, type, priority, adInfo);
    initSlots(1, false);
    setFlags(2, 128);

    WidgetFactory renderer = owner.applyRules();
    // The overlay node is a shared object taken from the factory, not created here.
    player = (SceneNode)renderer.getShared(514);
  }

  @Override
  public void dispose() {
    if (view2 != null) {
      detach(false);
      player.finish();
      view2.finish();
    }
    super.dispose();
  }
  
  public void setView(DualLayer view) {
    this.view2 = view;
    // The merged layers become this instance's own view, while view2 keeps the DualLayer for
    // attach and detach.
    setView(view.mergeLayers());
  }
  
  @Override
  public void release2() {
    super.release2();
    // Skipped when view2 already sits in slot 0.
    if (view2 != null && getChildSlot(0) != view2) {
      view2.start();
      view2.addVisitor(this);
    }
  }

  @Override
  public boolean acceptAll(Element e, int dt, int order) {
    return true;
  }

  @Override
  public void visitAll(Element e, int dt, int order) {
    if (e == view2 && order == 0) {
      detach(false);
    }
  }

  void attach(AppScreen state, boolean appear) {
    if (view2 != null) {
      boolean contains = state.getSecondaryPlayer() == view2;
      ChildManager manager = state.getPlayer().getChildManager();
      // The screen changes only on a real transition, so repeated calls with the same flag fire
      // onOpened or onClosed once.
      if (appear && !contains) {
        if (manager.getOverlay() == null) {
          manager.setOverlay(player);
        }
        
        state.setSecondLayer(view2);
        getRequest().getAdapter().onOpened((Object)null);
      } else if (!appear && contains) {
        // The overlay is cleared only if it is still this listener's node, so one set elsewhere
        // stays in place.
        if (manager.getOverlay() == player) {
          manager.setOverlay(null);
        }
        
        state.setSecondLayer((DualLayer)null);
        getRequest().getAdapter().onClosed((Object)null);
      }
    }
  }
  
  private void detach(boolean user) {
    // Does nothing while the layer has no owner root; the user argument is never read.
    AppScreen screen = (AppScreen)view2.getOwnerRoot();
    if (screen != null) {
      attach(screen, false);
    }
  }
}
