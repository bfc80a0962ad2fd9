/*
 * Once at process start, hands the application context to the DisplayUtils and ToastUtils
 * singletons, so their later getIns() calls have a context to use.
 */
package lorreno.app.install;

import android.app.Application;

import lorreno.app.install.utils.DisplayUtils;
import lorreno.app.install.utils.ToastUtils;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayUtils.getIns().initApplication(this);
		ToastUtils.getIns().initApplication(this);
	}
}
