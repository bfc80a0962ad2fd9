/*
 * Shared harness. launch fakes the device and starts the launcher activity, runFlow pumps the main
 * looper until the flow ends, and row reads a two-part row. InstallActivityTest imports all three,
 * and start chains them with a file listing, the installer intent and a screenshot.
 */
package lorreno.app.install;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import lorreno.app.install.utils.FileUtils;

/**
 * The README's start command. Robolectric stands in for the phone: this does the device's part
 * (mounted external storage, its free space from -Dfree=BYTES, the storage permission unless
 * -Dallow=false), starts the launcher activity through its MAIN/LAUNCHER intent, runs the main
 * looper until the install flow has ended, prints what the screen shows and writes
 * target/screen.png. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The four status rows in screen order, printed before the flow runs.
     */
    private static final int[] ROWS = {R.id.activity_main_permission, R.id.activity_main_store,
            R.id.activity_main_adapter, R.id.activity_main_version};

    @Test
    public void start() throws Exception {
        // Free space defaults to one gigabyte; the permission is withheld only when -Dallow is
        // exactly false.
        Activity activity = launch(Long.getLong("free", FileUtils.GB), !"false".equals(System.getProperty("allow"))).get();
        for (int row : ROWS) {
            System.out.println(row(activity, row));
        }
        runFlow(activity);
        File root = Environment.getExternalStorageDirectory();
        printFiles(root, root);
        // peek leaves the intent in place and is null when the flow opened no installer.
        Intent install = shadowOf(activity).peekNextStartedActivity();
        System.out.println("installer: " + (install == null ? "not opened"
                : install.getAction() + " " + install.getData() + " " + install.getType()));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, whose target folder must
        // already exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Sets the device's facts, then starts the activity that the launcher would.
     */
    public static ActivityController<? extends Activity> launch(long freeBytes, boolean allow) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs is faked in 4096-byte blocks, so freeBytes rounds down to whole blocks (8192
        // gives 2), and that count fills total, free and available alike.
        int blocks = (int) (freeBytes / 4096);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        if (allow) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Resolving the class from the launch intent means the harness never names the activity;
        // setup then runs it through to resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Runs the main looper, printing the progress line and toasts as they change, until a toast
     * shows, the line reports a failed check, or 30 s have passed.
     */
    public static void runFlow(Activity activity) throws InterruptedException {
        TextView line = activity.findViewById(R.id.activity_main_notice);
        String start = line.getText().toString();
        String shown = start;
        // toasts stays as the stopping baseline, while seen advances so each new toast prints
        // once.
        int toasts = ShadowToast.shownToastCount();
        int seen = toasts;
        long end = System.currentTimeMillis() + 30000;
        System.out.println(shown);
        // A changed line starting with the progress prefix keeps looping; any other change, such
        // as a failed-check notice, ends it.
        while (System.currentTimeMillis() < end && ShadowToast.shownToastCount() == toasts
                && (shown.equals(start) || shown.startsWith("当前解压进度"))) {
            // Real sleep lets background unpack threads advance; idling the paused main looper
            // then delivers their posted updates.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!line.getText().toString().equals(shown)) {
                shown = line.getText().toString();
                System.out.println(shown);
            }
            if (ShadowToast.shownToastCount() != seen) {
                seen = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * A row's title and notice, as "title: notice".
     */
    public static String row(Activity activity, int row) {
        // The row id names a container whose title and notice are children sharing the item ids.
        View view = activity.findViewById(row);
        return ((TextView) view.findViewById(R.id.activity_item_title)).getText() + ": "
                + ((TextView) view.findViewById(R.id.activity_item_notice)).getText();
    }

    /**
     * Recursively prints each file's path relative to root and its size; directories themselves
     * are not printed.
     */
    private static void printFiles(File root, File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                printFiles(root, child);
            }
        } else {
            System.out.println("unpacked: " + root.toURI().relativize(file.toURI()) + " " + file.length() + " B");
        }
    }
}
