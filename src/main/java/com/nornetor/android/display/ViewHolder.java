package com.nornetor.android.display;

import android.view.View;

import com.nornetor.core.util.Disposable;

/**
 * Managed view which can discard view once it is no longer needed.
 * Also holds an optional backup view.
 * */
public class ViewHolder implements Disposable {

	private View view;
	private View backupView;

	public ViewHolder(final View view) {
		this.view = view;
	}

	@Override
	public void dispose() {
		// Only the main view is cleared. getView then returns null, which findView treats like a
		// missing holder.
		view = null;
	}
	
	public final View getView() {
		return view;
	}
	
	public final View getBackupView() {
		return backupView;
	}
}
