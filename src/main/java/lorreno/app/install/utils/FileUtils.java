/*
 * Formats byte counts and speeds as short readable strings with 1024-based units, and copies
 * assets or streams into a file. Every copy overload funnels into the stream-to-stream copy, which
 * reads through a 1 MB buffer and always closes the output; the input is closed only when asked.
 */
package lorreno.app.install.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static final long KB = 1024;
    public static final long MB = KB * KB;
    public static final long GB = MB * KB;

    public static final String SUFFIX_PNG = ".png";

    /**
     * Picks the largest unit the size reaches: for example 1536 is below MB, so it becomes
     * 1536/1024 = 1.5 and prints "1.5KB". String.format uses the default locale, so the decimal
     * mark may be a comma.
     */
    public static String coverSize2String(long size) {

        String result;
        if (size < KB) {
            result = size + "B";
        } else if (size < MB) {
            result = String.format("%.1fKB", size / (float) KB);
        } else if (size < GB) {
            result = String.format("%.1fMB", size / (float) MB);
        } else {
            result = String.format("%.1fGB", size / (float) GB);
        }
        return result;
    }

    public static String formatDownPoint(long downSize, long totalSize) {

        // For example 512 of 2048 gives "25.0%"; a totalSize of 0 is float division by zero,
        // printing Infinity or NaN rather than throwing.
        return String.format("%.1f%%", downSize * 100.0F / totalSize);
    }

    public static String coverSpeed2String(long speed) {

        String result;
        if (speed < KB) {
            result = speed + "B/S";
        } else if (speed < MB) {
            result = String.format("%.1fKB/S", speed / (float) KB);
        } else if (speed < GB) {
            result = String.format("%.1fMB/S", speed / (float) MB);
        } else {
            result = String.format("%.1fGB/S", speed / (float) GB);
        }
        return result;
    }

    public static void copyAssetsFile(Context context, String src, String dst, boolean closeStream) throws Exception {
        copyAssetsFile(context,src,new File(dst),closeStream);
    }

    public static void copyAssetsFile(Context context, String src, File dst, boolean closeStream) throws Exception {
        // The caller holds no reference to this stream, so it is always closed.
        InputStream inputStream = context.getAssets().open(src);
        copyFile(inputStream, dst, true);
    }

    public static void copyFile(InputStream in, String dst, boolean closeStream) throws Exception {
        copyFile(in,new File(dst),closeStream);
    }

    public static void copyFile(InputStream in, File dst, boolean closeStream) throws Exception {
        try (OutputStream outputStream = new FileOutputStream(dst)) {
            copyFile(in,outputStream,closeStream);
        }
    }

    public static void copyFile(InputStream in, OutputStream out, boolean closeStream) throws Exception {
        byte[] bytes = new byte[1024 * 1024];

        int len;

        while ((len = in.read(bytes)) != -1){

            out.write(bytes, 0, len);
            out.flush();
        }

        // This close also runs inside the File overload's try-with-resources, which closes the
        // same FileOutputStream again; a second close on it does nothing.
        out.close();
        
        if (closeStream){
            in.close();
        }
    }
}
