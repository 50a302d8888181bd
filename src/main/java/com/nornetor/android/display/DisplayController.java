package com.nornetor.android.display;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornetor.android.messaging.MessageCallback;
import com.nornetor.android.messaging.MessageQueue;
import com.nornetor.array.ObjectArray;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Provider;
import com.nornetor.scene.node.Widget;

/**
 * Widget that places a provider's primary and secondary views into a FrameLayout container, or
 * sets them as activity content when there is none. It holds a screen wake lock while visible.
 */
public class DisplayController extends Widget
	implements MessageCallback {
	
	/* Views added to the container besides the primary and secondary views. */
	private ObjectArray viewList = new ObjectArray(4, 8);
	private final Display display;
	private Activity activity;
	private View primaryView;
	private View secondaryView;
	private View activeView;
	private MessageQueue handler;
	private PowerManager.WakeLock wakeLock;
	private ViewGroup container;

	/**
	 * Creates the container view; if includeContainer is set, a container message is also posted to the handler.
	 * */
	public DisplayController(final Activity activity, final boolean includeContainer) {
		this.activity = activity;
		display = activity.getWindowManager().getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		setMinSize(metrics.xdpi, metrics.ydpi);
		handler = new MessageQueue();
		if (includeContainer) {
			// Queued before the container field is assigned; key 0 maps to createContainer in
			// onMessage.
			handler.send(this, 0);
		}
		container = createContainer();
	}

	@Override
	public void onMessage(final int key, final int value, final Object param) {
		switch(key) {
		case 0:
			createContainer();
			break;
		case 1:
			// The casts expect param to be an Object array whose first element is the Provider.
			updateViews((Provider)((Object[])param)[0]);
			break;
		}
	}

	private ViewGroup createContainer() {
		return new FrameLayout(activity.getApplicationContext());
	}

	private void updateViews(final Provider provider) {
		final Activity act = activity;
		// One-element array, so findView can hand back the secondary view's backup view.
		final View[] svh = { null };
		final View newPrimary;
		final View newSecondary;
		if(provider == null) {
			newPrimary = null;
			newSecondary = null;
		} else {
			final Controller l = provider.provideController();
			newPrimary = findView(l, 0, null);
			newSecondary = findView(l, 1, svh);
		}
		// Without a container the primary view becomes the content, otherwise the views are placed in the container
		if(container == null) {
			// Set the primary view as content unless it is already shown
			if(newPrimary != primaryView && newPrimary != activeView) {
				act.setContentView(newPrimary);
			}
		} else {
			// Update views - primary to position 0 and secondary to position 1
			primaryView = swapView(primaryView, newPrimary, null, 0);
			secondaryView = swapView(secondaryView, newSecondary, svh[0], 1);
			if(activeView != container) {
				showContent(act, container);
			}
		}

		if(newPrimary != null) {
			// make sure primary view has focus and is visible
			newPrimary.requestFocus();
			newPrimary.setVisibility(View.VISIBLE);
		}
		if(newSecondary != null) {
			newSecondary.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTarget(final Provider target) {
		super.setTarget(target);
		// Views are updated through the message queue with key 1, not directly in this call.
		handler.sendObject(this, 1, target);
	}

	private void showContent(final Activity act, final View view) {
			act.setContentView(view);
		// Recorded so that updateViews calls setContentView only when the shown view changes.
		activeView = view;
	}

	private View findView(final Controller layer, final int index, final View[] indexed) {
		// Get the view at indicated location, noting its backup if present
		final ViewHolder vh = (ViewHolder)layer.query(index);
		final View result = vh == null ? null : vh.getView();
		if(indexed != null) {
			indexed[0] = vh == null ? null : vh.getBackupView();
		}
		return result;	
	}

	/**
	 * Returns newView even when the container change throws, so the caller's field always follows
	 * the requested view.
	 */
	private View swapView(final View oldView, final View newView, final View stackedView, final int index) {
		try {
			if(oldView != newView) {
				if(oldView != null) {
					container.removeView(oldView);
				}
				if(newView != null) {
					container.addView(newView, index);
					// A backup view is nested only when the new view is a ViewGroup.
					if(newView instanceof ViewGroup && stackedView != null) {
						((ViewGroup)newView).addView(stackedView);
					}
				}
			}
		} catch(Exception ex){}
		return newView;
	}

	/** Determines whether the indicated view is in the list of added views. */
	public final boolean containsView(final View view) {
			return viewList.contains(view);
	}

	/**
	 * Add a view to the container. Does nothing if view already in list.
	 * */
	public void addView2(View view) {
		final int index = viewList.indexOf(view);
		if(index == -1) {
			// Positions 0 and 1 belong to the primary and secondary views. The first extra view
			// goes to position 1, and a third goes to position 3.
			final int panel = viewList.size()+1;
			viewList.add(view);
			container.addView(view, panel);
		}
	}

	/** removes a view from the display. */
	public void removeView(final View view) {
		viewList.remove(view);
		container.removeView(view);
	}

	@Override
	public void onVisibility(final boolean visible) {
		if(visible) {
			// Only one lock is held; repeated visible calls keep the existing one.
			if(wakeLock == null) {
				final int flags = (PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
				wakeLock = ((PowerManager)activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(flags,"JMES");
				wakeLock.acquire();
			}
		} else if(wakeLock != null) {
			wakeLock.release();
			// Cleared after release so the next visible call acquires a new lock.
			wakeLock = null;
		}
	}
}
