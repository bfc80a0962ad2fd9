/*
 * Loads a whole asset into memory through FileUtils.copyFile and decodes it as UTF-8.
 */
package lorreno.app.install.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StringAssist {

    /**
     * The whole text of the named asset, read as UTF-8; an empty string when it can't be read.
     */
    public static String getString(Context context, String assetName) {

        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyFile(in, out, false);
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
