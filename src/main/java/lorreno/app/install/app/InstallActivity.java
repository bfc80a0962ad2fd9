/*
 * Reads a JSON config through StringAssist into a ConfigBean and shows four check rows: write
 * permission, storage space, minimum Android version and game version. The first three rows each
 * set a flag on the bean. Each onResume re-checks permission and storage, then, unless an earlier
 * run succeeded, starts the install flow after 500 ms. When all three flags hold, a worker thread
 * copies the APK asset into the cache directory, and unZip then extracts the data archive on a
 * second thread. Listener callbacks post UI updates through mHandler; success launches the package
 * installer, and failure clears mRunning so a later resume can retry.
 */
package lorreno.app.install.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import lorreno.app.install.R;
import lorreno.app.install.bean.ConfigBean;
import lorreno.app.install.interfaces.OnUnZipListener;
import lorreno.app.install.utils.FileUtils;
import lorreno.app.install.utils.HandlerUtils;
import lorreno.app.install.utils.Storage;
import lorreno.app.install.utils.StringAssist;
import lorreno.app.install.utils.ToastUtils;
import lorreno.app.install.utils.VersionUtils;

public class InstallActivity extends Activity {

	/**
	 * Used both to request the permission and to check it, and only on API 23 and up.
	 */
	private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	/**
	 * No result callback reads this code; after the permission dialog closes, onResume re-reads
	 * the permission state instead.
	 */
	private static final int REQUEST_CODE = 37;

	/**
	 * Created on the main thread in onCreate; worker-thread callbacks pass it to
	 * HandlerUtils.postDelayed for their UI work.
	 */
	private Handler mHandler;

	private TextView mProgressView;

	private ConfigBean mConfigBean;

	/**
	 * The cache-directory file has the same name as the APK asset it is copied from.
	 */
	private File mApkFile;

	/**
	 * Set on the unzip thread once extraction finishes; after that, checkFlag stops scheduling the
	 * flow.
	 */
	private boolean mSuccess;

	/**
	 * Set before the worker thread starts and cleared only by the failure callbacks, so repeated
	 * resumes cannot start a second copy.
	 */
	private boolean mRunning;

	/**
	 * Hidden and unclickable until extraction succeeds; after that it lets the user open the
	 * installer again for the same APK.
	 */
	private TextView mInstallBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The config must be parsed before the init calls below, because each of them reads
		// mConfigBean.
		setContentView(R.layout.activity_main);
		mHandler = new Handler();
		try {
			JSONObject jsonObject = new JSONObject(StringAssist.getString(this, ConfigBean.JSON_NAME));
			mConfigBean = new ConfigBean(jsonObject);
			mApkFile = new File(getCacheDir(), mConfigBean.apk);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initQQ();
	    initPermissionLayout();
	    initStoreLayout();
	    initAdapterInfo();
	    initVersionInfo();
	}
	
	private void initQQ() {
		TextView textView = findViewById(R.id.activity_main_qq);
		textView.setText("客服QQ群：" + mConfigBean.qq);
		
		textView = findViewById(R.id.activity_main_game_name);
		textView.setText(mConfigBean.gameName);
		
		mProgressView = findViewById(R.id.activity_main_notice);
		mProgressView.setText("正在检测环境中...");
		
		mInstallBtn = findViewById(R.id.activity_main_install);
		mInstallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				installApp(mApkFile.getAbsolutePath());
			}
		});
		mInstallBtn.setVisibility(View.INVISIBLE);
		mInstallBtn.setClickable(false);
	}

	/**
	 * On versions below M, the row always shows the permission as enabled; on M and up, tapping
	 * the row asks for the permission.
	 */
	private void initPermissionLayout() {
		View view = findViewById(R.id.activity_main_permission);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(new String[] { WRITE_EXTERNAL_STORAGE }, REQUEST_CODE);
				}
			}
		});
		TextView titleView = view.findViewById(R.id.activity_item_title);
		titleView.setText("内存读取权限");

		TextView noticeView = view.findViewById(R.id.activity_item_notice);
		String noticeStr = "已开启";
		boolean isOK = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				noticeStr = "未开启";
				isOK = false;
			}
		}
		// startInstallFlow reads this flag before any copying starts.
		mConfigBean.write_flag = isOK;
		setItemTextColor(view, titleView, noticeView, isOK, noticeStr);
	}

	private void initStoreLayout() {
		View view = findViewById(R.id.activity_main_store);

		TextView titleView = view.findViewById(R.id.activity_item_title);
		titleView.setText("存储空间");

		TextView noticeView = view.findViewById(R.id.activity_item_notice);
		String noticeStr = "SD卡不可用，请检测SD卡是否被挂载";
		boolean isOK = false;
		// Space passes only when external storage is mounted and the available space is strictly
		// greater than totalSize; equal sizes count as too little.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			long avTotalSize = Storage.getAvailableSpace(this);
			if (avTotalSize > mConfigBean.totalSize) {
				isOK = true;
			} else {
				isOK = false;
			}
			noticeStr = FileUtils.coverSize2String(mConfigBean.totalSize) + "/本机剩余" + FileUtils.coverSize2String(avTotalSize);
		}
		mConfigBean.storage_flag = isOK;
		setItemTextColor(view, titleView, noticeView, isOK, noticeStr);
		// Clears the notice icon even in the failing state, where setItemTextColor leaves it in
		// place.
		noticeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	private void initAdapterInfo() {
		View view = findViewById(R.id.activity_main_adapter);
		TextView titleView = view.findViewById(R.id.activity_item_title);
		titleView.setText("适配信息");
		TextView noticeView = view.findViewById(R.id.activity_item_notice);
		// Compares the required SDK level with the device's. For example, a required level of 21
		// on a device running SDK 19 fails; the label falls back to "4.0" when versionMap has no
		// entry.
		boolean adapterOk = mConfigBean.adapter_version <= Build.VERSION.SDK_INT;
		String noticeStr = String.format("Android%s以上", VersionUtils.versionMap.get(mConfigBean.adapter_version, "4.0"));
		mConfigBean.adapter_flag = adapterOk;
		setItemTextColor(view, titleView, noticeView, adapterOk, noticeStr);
	}

	private void initVersionInfo() {
		View view = findViewById(R.id.activity_main_version);
		TextView titleView = view.findViewById(R.id.activity_item_title);
		titleView.setText("游戏版本");
		TextView noticeView = view.findViewById(R.id.activity_item_notice);
		// The version row always shows the passing style and never accepts taps.
		setItemTextColor(view, titleView, noticeView, true, mConfigBean.version_code);
		noticeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/**
	 * A row is clickable only when it fails, so the permission row, the only one with a listener,
	 * responds to taps only while the permission is missing.
	 */
	private void setItemTextColor(View view, TextView titleView, TextView noticeView, boolean isOK, String notice) {
		if (isOK) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.point_blue, 0, 0, 0);
			noticeView.setTextColor(getResources().getColor(R.color.color_text_gray));
			noticeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.point_yellow, 0, 0, 0);
			noticeView.setTextColor(getResources().getColor(R.color.color_text_yellow));
		}
		noticeView.setText(notice);
		view.setClickable(!isOK);
	}

	/**
	 * Permission and storage can change while the activity is away, so both are checked again
	 * here; the version flag is fixed and is not rechecked.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initPermissionLayout();
		initStoreLayout();
		checkFlag();
	}

	@Override
	public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
		return super.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
	}
	
	/**
	 * Keeps rescheduling on each resume until mSuccess is set; the 500 ms delay lets the rows
	 * refresh first.
	 */
	public void checkFlag() {
		if (!mSuccess) {
			HandlerUtils.postDelayed(mHandler, new Runnable() {
				@Override
				public void run() {
					startInstallFlow();
				}
			}, 500);
		}
	}
	
	private void startInstallFlow() {
		// A flow that has started and not failed is not started again.
		if (mRunning) {
			return;
		}
		if (mConfigBean.adapter_flag && mConfigBean.storage_flag && mConfigBean.write_flag) {
			mRunning = true;
			// This thread copies the APK; unZip starts its own thread, so this one ends soon after
			// calling it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						copyApk(InstallActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						// Posting the failure to the handler keeps the UI change and the mRunning
						// reset on the main thread; the return skips extraction.
						HandlerUtils.postDelayed(mHandler, new Runnable() {
							@Override
							public void run() {
								mRunning = false;
								mProgressView.setText("apk释放失败!");
								ToastUtils.getIns().showLongToast("apk释放失败!");
							}
						}, 0);
					    return ;
					}
					// Type 1 with an empty path extracts straight into the root of external
					// storage.
					unZip(InstallActivity.this, mConfigBean.data, "", 1, new OnUnZipListener() {
						@Override
						public void onSuccess() {
							mSuccess = true;
							HandlerUtils.postDelayed(mHandler, new Runnable() {
								@Override
								public void run() {
									// The 100% text covers any throttled final progress update
									// that has not shown yet.
									mProgressView.setText("当前解压进度：100.0%");
									ToastUtils.getIns().showLongToast("解压成功,正在安装APK");
									installApp(mApkFile.getAbsolutePath());
									mInstallBtn.setVisibility(View.VISIBLE);
									mInstallBtn.setClickable(true);
								}
							}, 1000);
						}
						
						@Override
						public void onProgress(final long progress) {
							HandlerUtils.postDelayed(mHandler, new Runnable() {
								@Override
								public void run() {
									// Shows bytes written as a share of totalSize. For example, 50
									// MB written of 200 MB shows 25.0%.
									mProgressView.setText(String.format("当前解压进度：%.1f%%", progress * 100.0 / mConfigBean.totalSize));
								}
							}, 40);
						}
						
						@Override
						public void onFail() {
							HandlerUtils.postDelayed(mHandler, new Runnable() {
								@Override
								public void run() {
									mRunning = false;
									ToastUtils.getIns().showLongToast("解压失败!");
								}
							}, 100);
						}
					});
				}
			}).start();
		} else {
			// Only the first failing check is shown, in the order version, permission, storage.
			if (!mConfigBean.adapter_flag) {
				mProgressView.setText("不支持当前手机");
			} else if (!mConfigBean.write_flag) {
				mProgressView.setText("内存读取权限未开启");
			} else if (!mConfigBean.storage_flag) {
				mProgressView.setText("存储空间不足");
			}
		}
	}

	/**
	 * 安装
	 * 
	 * @param apkPath
	 *            需要安装的应用文件路径
	 **/
	public void installApp(String apkPath) {
		// Makes the file and its cache-directory parents world-accessible so the installer can
		// read the APK, then opens the file with the package-archive MIME type; any error is only
		// printed.
		try {
			chmod777(apkPath);
			File file = new File(apkPath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置目录的访问权限
	 * 
	 * @param absPath
	 *            绝对路径
	 **/
	public void chmod777(String absPath) {
		// Recurses upward through parent directories and stops at the first path outside the cache
		// directory. For example, cache/x.apk changes the file, then cache, then stops at cache's
		// parent.
		if (absPath.startsWith(getCacheDir().getAbsolutePath())) {
			try {
				Runtime.getRuntime().exec("chmod 777 " + absPath);
				File file = new File(absPath);
				chmod777(file.getParent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shared by copyApk and unZip as the read chunk size and as the output buffer size.
	 */
	private static final int BUFFER = 1024 * 1024;
	
	/**
	 * Overwrites mApkFile with the asset; an IOException reaches the worker thread, which reports
	 * the copy as failed.
	 */
	public final void copyApk(Context context)throws IOException{
	    try (InputStream inputStream = context.getResources().getAssets().open(mConfigBean.apk);
	            FileOutputStream fos = new FileOutputStream(mApkFile)) {
	        byte[] buffer = new byte[BUFFER];
	        int read = 0;
	        while((read = inputStream.read(buffer)) != -1){
	            fos.write(buffer,0,read);
	        }
	    }
	}

	/**
	 * 解压zip
	 **/
	public static final void unZip(final Context context, final String fileName, final String path, final int type,
			final OnUnZipListener listener ) {
		new Thread(new Runnable() {
			public void run() {
				File dirFile;
				// Type chooses the base directory: 1 is the external storage root, 2 is the app's
				// obb folder, 3 is the app's external data folder, and any other value is the
				// parent of the files directory.
				if (type == 1) {
					dirFile = Environment.getExternalStorageDirectory();
				} else if (type == 2) {
					dirFile = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
				} else if (type == 3) {
					dirFile = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName());
				} else {
					dirFile = context.getFilesDir().getParentFile();
				}

				if (!TextUtils.isEmpty(path)) {
					dirFile = new File(dirFile, path);
				}
				int len = 0;
				int progress = 0;
				try (ZipInputStream zis = new ZipInputStream(context.getAssets().open(fileName))) {
					ZipEntry ze = null;
					
					long time = 0;
					// Each entry name is resolved against dirFile, so the archive's folder layout
					// is kept.
					while ((ze = zis.getNextEntry()) != null) {
						File file = new File(dirFile, ze.getName());
						if (ze.isDirectory()) {
							if (!file.exists()) {
								file.mkdirs();
							}
							continue;
						} else {
							// Creates the parent directory when the archive has no separate
							// directory entry for it.
							if (!file.getParentFile().exists()) {
								file.getParentFile().mkdirs();
							}
						}

						byte[] data = new byte[BUFFER];
						try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(file), BUFFER)) {
							while ((len = zis.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, len);
								progress += len;
								long cTime = System.currentTimeMillis();
								// Reports progress at most once every 40 ms; because time starts
								// at 0, the first chunk always reports.
								if (cTime - time > 40) {
									time = cTime;
									listener.onProgress(progress);
								}
							}
							dest.flush();
						}
					}
					// This final report delivers the full byte count even when the last chunks
					// were throttled.
					listener.onProgress(progress);
					listener.onSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFail();
				}
			}
		}).start();
	}
}
