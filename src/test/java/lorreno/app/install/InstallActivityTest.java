/*
 * Exercises the install screen under Robolectric. Each test fakes free space and the permission
 * through StartApp.launch, then drives the main looper with runFlow. It checks the screen text,
 * the files unpacked to external storage, toasts and the installer intent. Expected texts come
 * from the packaged config, game.apk and data.zip assets. A few tests call InstallActivity's unZip
 * or checkFlag directly, and two check FileUtils and VersionUtils helpers alone.
 */
package lorreno.app.install;

import static lorreno.app.install.StartApp.launch;
import static lorreno.app.install.StartApp.row;
import static lorreno.app.install.StartApp.runFlow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lorreno.app.install.app.InstallActivity;
import lorreno.app.install.bean.ConfigBean;
import lorreno.app.install.interfaces.OnUnZipListener;
import lorreno.app.install.utils.FileUtils;
import lorreno.app.install.utils.VersionUtils;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

    /**
     * Reads one TextView's text by id; unlike StartApp.row, it joins no title and notice.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsConfigAndRows() throws Exception {
        // A gigabyte free and the permission granted give the 1.0GB-free storage row and the
        // permission row reading as on.
        Activity activity = launch(FileUtils.GB, true).get();

        assertEquals("示例游戏", text(activity, R.id.activity_main_game_name));
        assertEquals("客服QQ群：100200300", text(activity, R.id.activity_main_qq));
        assertEquals("内存读取权限: 已开启", row(activity, R.id.activity_main_permission));
        assertEquals("存储空间: 8.0KB/本机剩余1.0GB", row(activity, R.id.activity_main_store));
        assertEquals("适配信息: Android5.0以上", row(activity, R.id.activity_main_adapter));
        assertEquals("游戏版本: 1.0.0", row(activity, R.id.activity_main_version));
    }

    @Test
    public void flowCopiesApkUnpacksDataAndOpensInstaller() throws Exception {
        Activity activity = launch(FileUtils.GB, true).get();
        // runFlow returns once a toast shows, so the checks below see the finished unpack.
        runFlow(activity);

        File apk = new File(activity.getCacheDir(), "game.apk");
        assertArrayEquals(activity.getAssets().open("game.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
        // Each file entry of data.zip must appear byte for byte at the same relative path under
        // external storage; directory entries are skipped.
        ZipInputStream zip = new ZipInputStream(activity.getAssets().open("data.zip"));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File file = new File(Environment.getExternalStorageDirectory(), entry.getName());
            if (!entry.isDirectory()) {
                assertArrayEquals(entry.getName(), zip.readAllBytes(), Files.readAllBytes(file.toPath()));
            }
        }
        assertEquals("当前解压进度：100.0%", text(activity, R.id.activity_main_notice));
        assertEquals("解压成功,正在安装APK", ShadowToast.getTextOfLatestToast());
        // The flow opens the installer itself, as a VIEW intent on the cached APK's file URI with
        // the package-archive MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // After success the install button is visible and opens the same APK again.
        View button = activity.findViewById(R.id.activity_main_install);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(Uri.fromFile(apk), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void resumingAgainBeforeTheFlowEndsRunsItOnce() throws Exception {
        ActivityController<? extends Activity> controller = launch(FileUtils.GB, true);
        // Pause then resume fires onResume a second time during the flow; exactly one toast proves
        // the flow didn't start twice.
        controller.pause().resume();
        runFlow(controller.get());
        // The real sleep and two extra virtual seconds give any second run time to finish and
        // toast before counting.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void permissionRowAsksAndFlowRunsOnceGranted() throws Exception {
        // Without the permission, the row is clickable and the flow stops at the permission notice
        // without unpacking.
        ActivityController<? extends Activity> controller = launch(FileUtils.GB, false);
        Activity activity = controller.get();
        View permission = activity.findViewById(R.id.activity_main_permission);
        assertEquals("内存读取权限: 未开启", row(activity, R.id.activity_main_permission));
        assertTrue(permission.isClickable());
        runFlow(activity);
        assertEquals("内存读取权限未开启", text(activity, R.id.activity_main_notice));

        // Clicking the row requests only WRITE_EXTERNAL_STORAGE; granting it and resuming must
        // carry the flow through to the success toast.
        permission.performClick();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        runFlow(activity);
        assertEquals("解压成功,正在安装APK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeSpaceEqualToTotalSizeIsNotEnough() throws Exception {
        // 8192 bytes is two 4096-byte blocks, exactly the 8.0KB total; equal space counts as too
        // little, so no GameData folder appears and no installer opens.
        Activity activity = launch(8192, true).get();
        runFlow(activity);

        assertEquals("存储空间不足", text(activity, R.id.activity_main_notice));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "GameData").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unZipOfMissingAssetEndsInFail() throws Exception {
        // The latch waits for unZip's possibly asynchronous callback; the builder records which
        // ending ran, so both running would fail the check.
        final CountDownLatch ended = new CountDownLatch(1);
        final StringBuilder ending = new StringBuilder();
        // missing.zip is not among the assets, so only onFail may run.
        InstallActivity.unZip(launch(FileUtils.GB, true).get(), "missing.zip", "", 1, new OnUnZipListener() {
            public void onProgress(long progress) {
            }

            public void onFail() {
                ending.append("fail");
                ended.countDown();
            }

            public void onSuccess() {
                ending.append("success");
                ended.countDown();
            }
        });
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertEquals("fail", ending.toString());
    }

    @Test
    public void firstFailingCheckIsReported() throws Exception {
        // With too little space and no permission, the permission notice is reported rather than
        // the storage one.
        InstallActivity activity = (InstallActivity) launch(8192, false).get();
        runFlow(activity);
        assertEquals("内存读取权限未开启", text(activity, R.id.activity_main_notice));

        // mConfigBean is private, so reflection clears adapter_flag; after checkFlag, the
        // unsupported-device notice is reported ahead of the still-missing permission.
        Field config = InstallActivity.class.getDeclaredField("mConfigBean");
        config.setAccessible(true);
        ((ConfigBean) config.get(activity)).adapter_flag = false;
        activity.checkFlag();
        runFlow(activity);
        assertEquals("不支持当前手机", text(activity, R.id.activity_main_notice));
    }

    @Test
    public void sizeLabelsChangeUnitAtEachBoundary() {
        // Each unit starts at exactly its power of 1024: one byte under KB prints bytes without a
        // decimal, and KB, MB and GB print one decimal place.
        assertEquals("1023B", FileUtils.coverSize2String(FileUtils.KB - 1));
        assertEquals("1.0KB", FileUtils.coverSize2String(FileUtils.KB));
        assertEquals("1.0MB", FileUtils.coverSize2String(FileUtils.MB));
        assertEquals("1.0GB", FileUtils.coverSize2String(FileUtils.GB));
    }

    @Test
    public void versionLabelFallsBackForUnlistedLevels() {
        // Level 23 is listed as 6.0; level 27 isn't, so the given default 4.0 comes back.
        assertEquals("6.0", VersionUtils.versionMap.get(23, "4.0"));
        assertEquals("4.0", VersionUtils.versionMap.get(27, "4.0"));
    }
}
