/*
 * Posts a runnable to the given handler after a delay, adding no wrapping or cancellation of its
 * own.
 */
package lorreno.app.install.utils;

import android.os.Handler;

public class HandlerUtils {

    /**
     * Runs the runnable on the handler's thread after delayMillis.
     */
    public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {

        handler.postDelayed(runnable, delayMillis);
    }
}
