package com.pelreren.simlosslessplay;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the system's search service; it is no part of the app. As on a device, the
 * searchable configuration of an activity is read from its android.app.searchable meta-data
 * (Robolectric's own SearchManager answers null). Registered in robolectric.properties.
 */
@Implements(SearchManager.class)
public class PhoneSearchManager extends ShadowSearchManager {
	@Implementation
	@Override
	protected SearchableInfo getSearchableInfo(ComponentName componentName) {
		Context context = RuntimeEnvironment.getApplication();
		try {
			ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
			return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
					ClassParameter.from(Context.class, context), ClassParameter.from(ActivityInfo.class, info),
					ClassParameter.from(int.class, UserHandle.getUserId(Process.myUid())));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
