// Stand-in for the Facebook SDK's FacebookSdk (outside code that cannot be had here).
// The application id is read, as the SDK does, from the application's manifest meta-data.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class m {
	public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	private static Context applicationContext;
	private static String applicationId;

	/** Sets the SDK up with the application context. */
	public static synchronized void a(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		try {
			ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				applicationId = ai.metaData.getString(APPLICATION_ID_PROPERTY);
		}
		catch (PackageManager.NameNotFoundException e) {
		}
	}

	/** The application id, or null when the manifest names none. */
	public static synchronized String j() {
		return applicationId;
	}
}
