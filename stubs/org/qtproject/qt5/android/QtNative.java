// Stand-in for Qt 5's Java class QtNative (Qt for Android, served by no registry): it holds the
// activity that the Qt application runs in. Only the members this project calls, plus the setter
// through which the host (here a test or the example start) hands that activity in.
package org.qtproject.qt5.android;

import android.app.Activity;

public class QtNative {
    private static Activity mActivity = null;

    public static Activity activity() {
        return mActivity;
    }

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }
}
