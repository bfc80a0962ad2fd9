/*
 * Keeps one shared instance that stores the application context, not the caller's own context,
 * once initApplication is called.
 */
package lorreno.app.install.utils;

import android.content.Context;

public class DisplayUtils {

    private static final DisplayUtils INS = new DisplayUtils();

    private Context mContext;

    public static DisplayUtils getIns() {

        return INS;
    }

    public void initApplication(Context context) {

        mContext = context.getApplicationContext();
    }
}
