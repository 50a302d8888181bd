/*
 * Ties an ad's show and hide to the current screen's controller. After the base class opens the
 * ad, showOn puts adTarget into controller slot 1 and remembers that controller. hideFrom later
 * clears the same slot, so only a controller this adapter attached to is touched.
 */
package com.nornetor.android.ads;

import com.nornetor.android.display.ViewHolder;
import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdInstance;
import com.nornetor.advert.TypedAdPlacement;
import com.nornetor.engine.AppScreen;
import com.nornetor.scene.node.Controller;

public abstract class BaseAdvertAdapter extends AdAdapter {
	private ViewHolder adTarget;
	private Controller attachedView;
	
	public BaseAdvertAdapter(TypedAdPlacement placement, int adType, int nonSkippableMillis, float maxRefreshRate) {
		super(placement, adType, nonSkippableMillis, maxRefreshRate);
	}

	@Override
	protected boolean showOn(AppScreen screen, AdInstance ad) {
		boolean opened = super.showOn(screen, ad);
		if (opened) {
			Controller controller = screen.getBaseScreen().provideController();
			if (controller != null) {
				ViewHolder holder = (ViewHolder) controller.query(1);
				// If another holder already fills slot 1, it is left alone and no controller is
				// remembered, so hideFrom then does nothing.
				if ((holder == null) || (holder == adTarget)) {
					attachedView = controller;
					attachedView.handle(1, adTarget);
				}
			}
		}
		return opened;
	}

	@Override
	protected boolean hideFrom(AppScreen screen, AdInstance instance) {
		boolean closed = super.hideFrom(screen, instance);
		if (closed) {
			if (attachedView != null) {
				attachedView.handle(1, null);
				attachedView = null;
			}
		}
		return closed;
	}
}
