package com.calrevex.alipay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import unnamed.PayResultHandler;

/**
 * Finds out how Alipay can take a payment on this device: through the Alipay wallet app or
 * through the Alipay secure-pay service app. When the service is missing and the app ships its
 * installer in assets (PLUGIN_ASSET), the installer is copied out and the user is asked to install it.
 */
public class MobileSecurePayHelper {
	static final String TAG = "MobileSecurePayHelper";

	/** The Alipay wallet app. */
	public static final String WALLET_PACKAGE = "com.eg.android.AlipayGphone";
	/** The Alipay secure-pay service app. */
	public static final String PLUGIN_PACKAGE = "com.alipay.android.app";
	/** Installer of the secure-pay service in the app's assets, when the app ships one. */
	static final String PLUGIN_ASSET = "alipay_plugin.apk";

	public Context context;
	/**
	 * Only the last dialog is tracked; a second detectMobile_sp replaces the reference.
	 */
	private ProgressDialog progress = null;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	/** @return the version code of the installed Alipay wallet, or -1 when it is not installed */
	public int getAlipayVersion() {
		PackageInfo info = packageInfo(WALLET_PACKAGE);
		return info == null ? -1 : info.versionCode;
	}

	/**
	 * @return true when the secure-pay service is installed; otherwise false, after starting the
	 *         offer to install it when the app ships its installer
	 */
	public boolean detectMobile_sp() {
		if (packageInfo(PLUGIN_PACKAGE) != null) {
			return true;
		}
		// With no shipped installer there is nothing to offer, and the caller just gets false.
		if (!hasAsset(PLUGIN_ASSET)) {
			BaseHelper.log(TAG, "secure-pay service not installed, no installer shipped");
			return false;
		}
		final Handler handler = new PayResultHandler(this);
		// The installer goes to the cache directory and overwrites any earlier copy there.
		final File apk = new File(context.getCacheDir(), PLUGIN_ASSET);
		// Not indeterminate and cancelable by the user; closeProgress dismisses it.
		progress = ProgressDialog.show(context, null, "正在检测安全支付服务", false, true);
		// Copying runs on a worker thread. Results go back through handler, which was created here
		// on the calling thread.
		new Thread(new Runnable() {
			public void run() {
				if (copyAsset(PLUGIN_ASSET, apk)) {
					// On success a message with what 2 carries the copied file's path; the
					// progress is not closed here.
					handler.sendMessage(handler.obtainMessage(2, apk.getPath()));
				} else {
					// On failure only the progress is closed and no install is offered;
					// detectMobile_sp has already returned false.
					handler.post(new Runnable() {
						public void run() {
							closeProgress();
						}
					});
				}
			}
		}).start();
		return false;
	}

	public void showInstallConfirmDialog(final Context context, final String apkPath) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setTitle("安装提示")
				.setMessage("支付宝付款需要先安装支付宝安全支付服务，现在安装吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The cache directory is private to the app, so the file is made
							// readable for all, letting the package installer read it.
							new File(apkPath).setReadable(true, false);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Uri.fromFile gives a file uri, so apkPath should be an absolute
							// path.
							intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public void closeProgress() {
		// Does nothing once progress is null; dismiss errors are only printed.
		try {
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PackageInfo packageInfo(String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private boolean hasAsset(String name) {
		try {
			String[] names = context.getAssets().list("");
			// Only the top level of assets is listed, so PLUGIN_ASSET must sit there and not in a
			// subfolder.
			return names != null && Arrays.asList(names).contains(name);
		} catch (Exception e) {
			return false;
		}
	}

	private boolean copyAsset(String name, File target) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getAssets().open(name);
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
