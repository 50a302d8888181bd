// Stand-in for the Facebook SDK's ShareDialog (outside code that cannot be had here).
// A photo needs the installed Facebook app; a link can always go through the web dialog. This
// device has no network, so a shown dialog cannot post anything.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class d {
	private final Activity activity;

	public d(Activity activity) {
		this.activity = activity;
	}

	/** Whether the content can be shown. */
	public boolean a(ShareContent content) {
		if (content instanceof ShareLinkContent)
			return true;
		try {
			activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Shows the dialog: with no network the share page cannot load, so nothing is posted. */
	public void b(ShareContent content) {
	}
}
