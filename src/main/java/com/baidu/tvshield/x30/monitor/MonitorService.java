package com.baidu.tvshield.x30.monitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.tvshield.engine.config.PolicyStore;
import com.baidu.tvshield.engine.net.BaseApiClient;
import com.baidu.tvshield.engine.rule.ApkInfo;
import com.baidu.tvshield.rule.BackgroundLooper;
import com.baidu.tvshield.rule.DebugLog;
import com.baidu.tvshield.rule.HashUtil;
import com.baidu.tvshield.rule.RuleMatcher;
import com.baidu.tvshield.x30.receiver.Receiver;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用监听服务: records the apps installed on the device and uploads their APKs in splits on the
 * daily alarm and on a push. The record (PolicyStore "r_d") maps each package to the MD5 of its
 * uploaded APK, or to "" while its upload is still due. All record and upload work runs on
 * BackgroundLooper.
 */
public class MonitorService {

	/**
	 * 上传地址, set by the host before the first upload.
	 */
	public static String uploadUrl = "";

	private static final int SPLIT_SIZE = 100 * 1024;

	private static volatile MonitorService instance;

	private Context context;
	private Handler handler;
	private PolicyStore policyStore;
	private UploadClient client;
	private Receiver receiver;
	private BroadcastReceiver packageReceiver;

	private MonitorService(Context context) {
		this.context = context.getApplicationContext();
		handler = new Handler(BackgroundLooper.getLooper());
		policyStore = new PolicyStore(this.context);
		client = new UploadClient(this.context, handler);
	}

	public static MonitorService getInstance(Context context) {
		if (instance == null) {
			synchronized (MonitorService.class) {
				if (instance == null) {
					instance = new MonitorService(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 启动: registers Receiver for the daily and push actions and a receiver for app installs and
	 * updates, records the installed apps and arms the daily alarm. A second start does nothing.
	 */
	public synchronized void start() {
		if (receiver != null) {
			return;
		}
		policyStore.setAppKey(RuleMatcher.appKey);

		receiver = new Receiver();
		IntentFilter filter = new IntentFilter(Receiver.ACTION_DAILY);
		filter.addAction(Receiver.ACTION_DO_PUSH_THINGS);
		register(receiver, filter);

		packageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String pkgName = intent.getData() == null ? null : intent.getData()
						.getSchemeSpecificPart();
				if (TextUtils.isEmpty(pkgName)) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						recordApps(pkgName);
					}
				});
			}
		};
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addDataScheme("package");
		register(packageReceiver, packageFilter);

		handler.post(new Runnable() {
			@Override
			public void run() {
				recordApps(null);
			}
		});

		long interval = policyStore.getInterval() > 0 ? policyStore.getInterval()
				: AlarmManager.INTERVAL_DAY;
		getAlarmManager().setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + interval, interval, dailyIntent());
	}

	/**
	 * 停止: undoes start.
	 */
	public synchronized void stop() {
		if (receiver == null) {
			return;
		}
		context.unregisterReceiver(receiver);
		context.unregisterReceiver(packageReceiver);
		receiver = null;
		packageReceiver = null;
		getAlarmManager().cancel(dailyIntent());
	}

	/**
	 * 0 daily: records the apps installed since, then uploads; 1 push: uploads at once.
	 */
	public void handleAction(final int type) {
		DebugLog.logInfo("monitor handleAction : " + type);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (type == 0) {
					recordApps(null);
				}
				upload();
			}
		});
	}

	private void register(BroadcastReceiver r, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(r, filter);
		}
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent dailyIntent() {
		Intent intent = new Intent(Receiver.ACTION_DAILY);
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private JSONObject readRecord() {
		try {
			String data = policyStore.getRecordData();
			if (!TextUtils.isEmpty(data)) {
				return new JSONObject(data);
			}
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
		return new JSONObject();
	}

	/**
	 * Records the installed or updated app pkgName as due for upload; with null, records the
	 * installed apps not yet in the record. System apps and the host app itself are left out.
	 */
	private void recordApps(String pkgName) {
		try {
			JSONObject record = readRecord();
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> apps = new ArrayList<PackageInfo>();
			if (pkgName != null) {
				apps.add(pm.getPackageInfo(pkgName, 0));
			} else {
				apps = pm.getInstalledPackages(0);
			}
			for (PackageInfo app : apps) {
				if (app.applicationInfo == null
						|| (app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
						|| app.packageName.equals(context.getPackageName())
						|| (pkgName == null && record.has(app.packageName))) {
					continue;
				}
				record.put(app.packageName, "");
			}
			policyStore.setRecordData(record.toString());
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
	}

	/**
	 * Uploads the recorded apps that are due. Without network nothing is tried; a failed upload
	 * stays due for the next daily alarm or push, and the fail time and attempt count are kept.
	 */
	private void upload() {
		if (RuleMatcher.getNetworkType(context) == 0) {
			return;
		}
		JSONObject record = readRecord();
		List<String> pkgNames = new ArrayList<String>();
		for (Iterator<String> it = record.keys(); it.hasNext();) {
			pkgNames.add(it.next());
		}
		boolean failed = false;
		for (String pkgName : pkgNames) {
			if (!TextUtils.isEmpty(record.optString(pkgName))) {
				continue;
			}
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
				String pkgMd5 = uploadApk(pkgName, new File(info.sourceDir));
				if (pkgMd5 == null) {
					failed = true;
				} else {
					record.put(pkgName, pkgMd5);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// 已卸载
				record.remove(pkgName);
			} catch (Throwable e) {
				DebugLog.logError(e);
				failed = true;
			}
		}
		policyStore.setRecordData(record.toString());
		long now = System.currentTimeMillis();
		if (failed) {
			policyStore.setUploadFailTime(now);
			policyStore.setAttemptNum(policyStore.getAttemptNum() + 1);
		} else {
			policyStore.setUpdateTime(now);
			policyStore.setAttemptNum(0);
		}
	}

	/**
	 * Posts the APK split by split; the server answers each with the MD5 of the split it got.
	 * Returns the APK's MD5, or null when the file cannot be read or a split did not arrive whole.
	 */
	private String uploadApk(String pkgName, File apk) throws Exception {
		String pkgMd5 = HashUtil.md5File(apk);
		if (TextUtils.isEmpty(pkgMd5)) {
			return null;
		}
		long size = apk.length();
		int splitNum = (int) ((size + SPLIT_SIZE - 1) / SPLIT_SIZE);
		for (int splitNo = 1; splitNo <= splitNum; splitNo++) {
			ApkInfo apkInfo = new ApkInfo();
			apkInfo.setPkgName(pkgName);
			apkInfo.setPkgMd5(pkgMd5);
			apkInfo.setSize(size);
			apkInfo.setApkPath(apk.getPath());
			apkInfo.setSplitNo(splitNo);
			apkInfo.setSplitSize(SPLIT_SIZE);
			apkInfo.setSplitNum(splitNum);
			String splitMd5 = HashUtil.md5Range(apkInfo);
			String answer = client.upload(uploadUrl, apkInfo);
			if (TextUtils.isEmpty(answer)
					|| !splitMd5.equals(new JSONObject(answer).optString("md5"))) {
				return null;
			}
		}
		return pkgMd5;
	}

	private static class UploadClient extends BaseApiClient {
		UploadClient(Context context, Handler handler) {
			super(context, handler);
		}

		String upload(String url, ApkInfo apkInfo) throws Exception {
			return postForm(url, apkInfo, null);
		}
	}
}
