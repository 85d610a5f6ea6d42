/*
 * Static device helpers. isTablet treats a screen as a tablet if its size class is at least large
 * below API 13, and otherwise if its smallest width is at least 600 dp. For example, a 600 dp
 * device is a tablet and a 599 dp one is not. checkHeapMemory writes the model, API level and both
 * heap memory classes to the debug log.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

public class Misc {
	private static String TAG = "Misc";

	public static boolean isTablet(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		boolean is_tablet = false;
		// screenLayout's size class is used below API 13 because smallestScreenWidthDp is only
		// available from that level.
		if((Build.VERSION.SDK_INT < 13)) {
			is_tablet = ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		} else {
			is_tablet = (conf.smallestScreenWidthDp >= 600);
		}
		return is_tablet;
	}

	public static void checkHeapMemory(Context context) {
		ActivityManager activityManager =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String mem = "MODEL : " + Build.MODEL + ", API Level : " + Build.VERSION.SDK_INT + ", getMemoryClass() : " + activityManager.getMemoryClass() + "MB" + ", getLargeMemoryClass() : " + activityManager.getLargeMemoryClass() + "MB";
		Log.d(TAG, "==checkHeapMemory:" + mem);
	}
}
