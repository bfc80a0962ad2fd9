/*
 * Keeps one shared instance whose application context showLongToast uses; initApplication must run
 * first, or makeText receives a null context.
 */
package lorreno.app.install.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static final ToastUtils INS = new ToastUtils();

    private Context mContext;

    public static ToastUtils getIns() {

        return INS;
    }

    public void initApplication(Context context) {

        mContext = context.getApplicationContext();
    }

    public void showLongToast(String text) {

        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }
}
