// Stand-in for the SwipeBackLayout library (me.imid.swipebacklayout): helper that asks the system
// to make the activity's window translucent, so the activity below shows while this one slides away.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils {

    public static void convertActivityToTranslucent(Activity activity) {
        // Does nothing below API 30; the library converts older versions too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.setTranslucent(true);
            } catch (RuntimeException e) {
                // The system may refuse (e.g. no translucent theme); the swipe still finishes the activity.
            }
        }
    }
}
