/*
 * Computes free external-storage bytes as available blocks times block size, widening to long
 * before multiplying so large volumes don't overflow int.
 */
package lorreno.app.install.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class Storage {

    /**
     * Bytes free on external storage, where the data zip is unpacked.
     */
    public static long getAvailableSpace(Context context) {

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }
}
