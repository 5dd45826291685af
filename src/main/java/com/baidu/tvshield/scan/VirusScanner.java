/*
 * Runs the antivirus engine over a set of APK paths, stores and reports the risky apps it finds,
 * and sends a combined result only when it differs from the last scan. `scan` holds `scanLock`,
 * builds the path list and a list of apps that request SMS reading, starts the engine, and blocks
 * on `scanLatch`. The engine callback passes its results to `onScanFinished`, which runs on
 * `TaskExecutor`, saves its list and counts the latch down. `saveResult` hashes each list into
 * prefs, sets `resultChanged` on any difference, and puts the list into `resultJson`, which `scan`
 * then sends through `TdidClient`.
 */
package com.baidu.tvshield.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.security.scansdk.SDKDetail;
import com.baidu.security.scansdk.antiengine.AntiVirusCallback;
import com.baidu.security.scansdk.antiengine.AntiVirusEngine;
import com.baidu.security.scansdk.model.AppInfo;
import com.baidu.tvshield.core.storage.ShieldPrefs;
import com.baidu.tvshield.core.verify.TdidClient;
import com.baidu.tvshield.database.DnsCacheDatabase;
import com.baidu.tvshield.executor.PriorityTask;
import com.baidu.tvshield.executor.TaskExecutor;
import com.baidu.tvshield.x0.policy.AppInfo2;
import com.baidu.tvshield.report.DeviceReporter.JsonKeyComparator;
import com.baidu.tvshield.util.Base64Codec;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ErrorReporter;
import com.baidu.tvshield.util.HashUtils;
import com.baidu.tvshield.util.Log2;
import com.baidu.tvshield.util.ReportRequest;
import com.baidu.tvshield.util.TextCodec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病毒扫描
 */
public class VirusScanner {

	/**
	 * `volatile` so the double-checked locking in `getInstance` publishes a fully built instance.
	 */
	private static volatile VirusScanner instance;
	private Context context;
	private AntiVirusEngine scanEngine;
	/**
	 * Replaced at the start of every scan; released by `onScanFinished`, or directly by `scan`
	 * when there is nothing to scan.
	 */
	private CountDownLatch scanLatch;
	/**
	 * Kept so the background callback reports with the config of the scan that started it.
	 */
	private ReportRequest scanConfig;
	/**
	 * Rebuilt for each scan: "15" holds the SMS list, "14" the scan list, and "21" an optional
	 * stored hash.
	 */
	private JSONObject resultJson;
	private ReentrantLock scanLock = new ReentrantLock();
	/**
	 * Set by `saveResult` when a list's hash differs from the stored one, and cleared only in
	 * `scan` when it acts on the change.
	 */
	private boolean resultChanged = false;

	private VirusScanner(Context context) {
		this.context = context;
		// SDK initialisation is skipped when the build ID matches this one fixed value.
		if (!Build.ID.trim().equals("OPR1.170623.026")) {
			SDKDetail.sdkInit(context);
		}
	}

	/**
	 * The context from the first call is kept for every later caller.
	 */
	public static VirusScanner getInstance(Context context) {
		if (instance == null) {
			synchronized (VirusScanner.class) {
				if (instance == null) {
					instance = new VirusScanner(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Only result code 3 has its list examined; any other code saves an empty list under "14". If
	 * result is 3 but the list is null or empty, nothing is saved under "14" and that key is
	 * absent from `resultJson`.
	 */
	private void onScanFinished(final int result, final List<AppInfo> infos) {
		TaskExecutor.getInstance().execute(new PriorityTask() {
			@Override
			public void doRun() {
				// 获取扫描完成结果在后台线程执行
				ArrayList<ScanResult2> risks = new ArrayList<ScanResult2>();
				JSONArray avScanJsonData = new JSONArray();
				try {
					if (result == 3) {
						if (infos != null && infos.size() >= 1) {
							int count = infos.size();
							JSONArray resultData = new JSONArray();
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < count; i++) {
								AppInfo riskInfo = infos.get(i);
								if (riskInfo == null) {
									continue;
								}
								try {
									int level = riskInfo.appLevel;
									// Levels 4, 3 and 2 count as risky, while every non-null
									// entry, whatever its level, still reaches the DNS cache step
									// below.
									if (level == 4
											|| level == 3
											|| level == 2) {
										// The builder is shared across apps and cleared here so
										// one app's malware names never carry into the next.
										builder.delete(0, builder.length());
										ScanResult2 data = new ScanResult2();
										data.packageName = riskInfo.appPackName;
										data.appLabel = riskInfo.appLabel;
										data.appLevel = level;
										data.versionName = riskInfo.apkVersionName;
										try {
											PackageInfo pkg = context
													.getPackageManager()
													.getPackageInfo(
															riskInfo.appPackName,
															PackageManager.GET_SIGNATURES);
											Signature[] ss = pkg.signatures;
											// Only the first signing certificate is used. A
											// missing package or signature is caught below,
											// leaving `publicKey` and `fileHash` unset while the
											// entry is still added.
											Signature sign = ss[0];
											CertificateFactory cf = CertificateFactory
													.getInstance("X.509");
											X509Certificate c = (X509Certificate) cf
													.generateCertificate(new ByteArrayInputStream(
															sign.toByteArray()));
											PublicKey publicKey = c
													.getPublicKey();
											byte[] publickeybyte = publicKey
													.getEncoded();
											if (publickeybyte != null) {
												// Line breaks are stripped from the Base64 text
												// before it is passed to `TextCodec`.
												String keyString = Base64Codec
														.encode(publickeybyte, 0)
														.replace("\n", "")
														.replace("\r", "");
												data.publicKey = TextCodec
														.encode(keyString);
											}
											data.fileHash = HashUtils
													.fileMd5(new File(
															riskInfo.apkPath));
										} catch (Throwable t) {
											ErrorLogger.log(t);
										}
										if (riskInfo.malwareNames != null
												&& riskInfo.malwareNames.size() != 0) {
											for (String name : riskInfo.malwareNames) {
												builder.append(name);
												builder.append(",");
											}
											// Drops the trailing comma: for names `a` and `b` the
											// builder holds "a,b," and this keeps "a,b".
											data.malwareNames = builder
													.substring(
															0,
															builder.length() - 1);
										}
										risks.add(data);
										resultData.put(buildResultJson(data));
										// The item is added only when package info is found. Its
										// keys 0, 1 and 2 (package, signature MD5, level) are the
										// fields `saveResult` hashes.
										PackageInfo packageInfo = ErrorLogger
												.getPackageInfo(context,
														riskInfo.appPackName);
										if (packageInfo != null) {
											String sign = ErrorLogger
													.getSignatureMd5(packageInfo);
											Log2.debug("sj-got dangeous "
													+ riskInfo.appPackName + " "
													+ sign);
											JSONObject itemJson = new JSONObject();
											itemJson.put("0", data.packageName);
											itemJson.put("1", sign);
											itemJson.put("2",
													String.valueOf(data.appLevel));
											itemJson.put("3", data.appLabel);
											itemJson.put("4", data.fileHash);
											itemJson.put("5", data.versionName);
											itemJson.put("6",
													data.malwareNames);
											itemJson.put("7",
													ErrorLogger
															.describePackage(packageInfo));
											avScanJsonData.put(itemJson);
										}
									}
									// 同时将所有的包名保存到dns缓存表中
									if (!TextUtils
											.isEmpty(riskInfo.appPackName)) {
										String host = ErrorLogger
												.getRecordKey(riskInfo.appPackName);
										if (!TextUtils.isEmpty(host)) {
											DnsCacheDatabase
													.getInstance(context)
													.saveArkRecord(host, level);
										}
									}
								} catch (Throwable t) {
								}
							}
							// The numbered items are hashed and saved for the sync, while the
							// `buildResultJson` list goes to `ErrorLogger.report` with the given
							// code.
							saveResult(avScanJsonData, "14", "v_sc");
							ErrorLogger
									.report(context, scanConfig, resultData, "1001110");
						}
					} else {
						saveResult(avScanJsonData, "14", "v_sc");
					}
					// The stored risk table is replaced only when risks were found; a scan with no
					// risks leaves the earlier rows in place.
					if (risks.size() > 0) {
						DnsCacheDatabase database = DnsCacheDatabase
								.getInstance(context);
						database.clearAvsItems();
						database.saveAvsItems(risks);
					}
				} catch (Throwable t) {
					ErrorLogger.log(t);
				} finally {
					try {
						// Counted down in `finally` so the waiting `scan` resumes even if the
						// processing above threw.
						scanLatch.countDown();
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
					try {
						ShieldPrefs prefs = new ShieldPrefs(context);
						// Runs after the latch is released, so `scan` may already be continuing
						// while this pref is written.
						prefs.setSLPiNiIns(ErrorLogger.getInstallState(context));
					} catch (Throwable t) {
						ErrorLogger.log(t);
					}
				}
			}
		});
	}

	/**
	 * 扫描设备中的应用，结果有变化时上报
	 * 
	 * @param systemList
	 *            待扫描的应用列表
	 * @param config
	 *            扫描配置
	 * @param deviceList
	 *            设备应用列表
	 */
	public void scan(ArrayList<AppInfo2> systemList,
			final ReportRequest config, ArrayList<AppInfo2> deviceList) {
		try {
			// The lock is held through the wait below, so concurrent calls run one full scan at a
			// time.
			scanLock.lock();
			scanLatch = new CountDownLatch(1);
			// The engine and its callback are created once and reused, and the callback always
			// returns 0.
			if (scanEngine == null) {
				scanEngine = new AntiVirusEngine(context,
						new AntiVirusCallback() {
							@Override
							public int onFinish(final int result,
									final List<AppInfo> resultList, int arg2) {
								try {
									onScanFinished(result, resultList);
								} catch (Throwable t) {
									ErrorLogger.log(t);
								}
								return 0;
							}

							@Override
							public int onStart(int result) {
								return 0;
							}
						});
			}
			scanConfig = config;
			if (resultJson != null) {
				resultJson = null;
			}
			resultJson = new JSONObject();
			List<String> apkPathList = new ArrayList<String>();
			JSONArray smsAuths = new JSONArray();
			// There are three sources: an explicit `systemList`, otherwise every installed package
			// when `deviceList` is null, otherwise `deviceList`. The caller's list is cleared
			// after it is read.
			if (systemList != null && systemList.size() > 0) {
				for (AppInfo2 app : systemList) {
					try {
						apkPathList.add(app.apkPath);
					} catch (Throwable t) {
					}
				}
				systemList.clear();
			} else if (deviceList == null) {
				// 正常扫描全部用户应用
				PackageManager pm = context.getPackageManager();
				for (PackageInfo pi : ErrorReporter.getInstalledPackages(pm, context,
						PackageManager.GET_PERMISSIONS | PackageManager.GET_DISABLED_COMPONENTS)) {
					if (pi == null) {
						continue;
					}
					try {
						int flags = pi.applicationInfo.flags;
						// Apps with the system flag or the updated-system flag are skipped, so
						// only user-installed apps are scanned and checked.
						boolean isSystemApp = (flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
								|| (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
						// 非系统应用才进行安全扫描
						if (!isSystemApp) {
							// 判断应用是否有短信权限
							apkPathList.add(pi.applicationInfo.sourceDir);
							String[] permissionStrings = pi.requestedPermissions;
							for (String permission : permissionStrings) {
								if (android.Manifest.permission.READ_SMS
										.equals(permission)) {
									String md5 = ErrorLogger.getSignatureMd5(pi);
									if (!TextUtils.isEmpty(md5)) {
										JSONObject jsonObj = new JSONObject();
										jsonObj.put("0", pi.packageName);
										jsonObj.put("1", md5);
										smsAuths.put(jsonObj);
									}
								}
							}
						}
					} catch (Throwable t) {
						continue;
					}
				}
			} else {
				for (AppInfo2 deviceApp : deviceList) {
					try {
						apkPathList.add(deviceApp.apkPath);
						// 上报有短信权限的应用
						String permission = deviceApp.getPermissionCodes();
						// Only apps whose permission code string contains "3" and whose fourth
						// cert-info field is non-empty join the SMS list.
						if (permission != null && permission.contains("3")) {
							String info[] = deviceApp.getCertInfo();
							if (!TextUtils.isEmpty(info[3])) {
								// 有短信权限的
								JSONObject jsonObj = new JSONObject();
								jsonObj.put("0", deviceApp.packageName);
								jsonObj.put("1", info[3]);
								smsAuths.put(jsonObj);
							}
						}
					} catch (Throwable t) {
					}
				}
				deviceList.clear();
			}
			// The SMS list is saved and compared before the engine runs, so a change in it alone
			// is enough to trigger the sync.
			saveResult(smsAuths, "15", "r_s");
			if (apkPathList.size() > 0) {
				scanEngine.scan(apkPathList);
			} else {
				// No engine run means no callback, so nothing else would release the wait below.
				scanLatch.countDown();
			}
			// When this returns after an engine run, onScanFinished has already saved "14", so
			// resultChanged covers both lists.
			scanLatch.await();
			// 扫描完成，根据md5判断是否需要上报
			if (resultChanged) {
				// Cleared before sending so the next scan starts its comparison fresh.
				resultChanged = false;
				TdidClient client = new TdidClient(context, null);
				if (resultJson.length() > 0) {
					ShieldPrefs pref = new ShieldPrefs(context);
					// The stored hash is added under "21" only when config flag `plc29`, which
					// defaults to true, is on.
					if (ErrorLogger.getConfigFlag(context, "plc29", true)) {
						String hashCode = pref.readValue("n_l_c_n_k_pa_s_d_uu");
						if (!TextUtils.isEmpty(hashCode)) {
							resultJson.put("21", hashCode);
						}
					}
					client.syncConfigDefault(resultJson.toString());
				}
			}
		} catch (Throwable t) {
			ErrorLogger.log(t);
		} finally {
			scanLock.unlock();
		}
	}

	/**
	 * Builds a fingerprint from fields 0, 1 and 2 of each object for "14", or fields 0 and 1
	 * otherwise. Objects are first sorted with `JsonKeyComparator`, so a different engine order
	 * gives the same hash. For example, a single object {"0":"p","1":"m"} under "15" gives "pm",
	 * which is then MD5-hashed.
	 */
	private void saveResult(JSONArray result, String countName, String postName)
			throws JSONException {
		// 排序result
		StringBuilder builder = new StringBuilder();
		if (result.length() > 0) {
			if (result.length() > 1) {
				List<JSONObject> datas = new ArrayList<JSONObject>();
				for (int i = 0; i < result.length(); i++) {
					datas.add(result.optJSONObject(i));
				}
				Collections.sort(datas, new JsonKeyComparator());
				for (int i = 0; i < datas.size(); i++) {
					if ("14".equals(countName)) {
						builder.append(datas.get(i).get("0"));
						builder.append(datas.get(i).get("1"));
						builder.append(datas.get(i).get("2"));
					} else {
						builder.append(datas.get(i).get("0"));
						builder.append(datas.get(i).get("1"));
					}
				}
			} else {
				if ("14".equals(countName)) {
					builder.append(result.optJSONObject(0).get("0"));
					builder.append(result.optJSONObject(0).get("1"));
					builder.append(result.optJSONObject(0).get("2"));
				} else {
					builder.append(result.optJSONObject(0).get("0"));
					builder.append(result.optJSONObject(0).get("1"));
				}
			}
		}
		// 比较md5，并保存数据
		ShieldPrefs prefs = new ShieldPrefs(context);
		// The key joins the two names, for example "14" with "v_sc" or "15" with "r_s".
		String old = prefs.readText(countName + postName);
		// An empty list stores a single space as its hash, so going from some items to none still
		// counts as a change.
		String newMd5 = " ";
		if (!TextUtils.isEmpty(builder.toString())) {
			newMd5 = HashUtils.md5String(builder.toString());
		}
		prefs.writeText(countName + postName, newMd5);
		if (!newMd5.equalsIgnoreCase(old)) {
			resultChanged = true;
		}
		// The list is stored in `resultJson` whether or not its hash changed.
		resultJson.put(countName, result);
	}

	/**
	 * Fields go under numbered keys for the report. `JSONObject.put` drops a key whose value is
	 * null, and any other failure is swallowed, returning whatever was filled so far.
	 */
	private JSONObject buildResultJson(ScanResult2 result) {
		JSONObject resultDetail = new JSONObject();
		try {
			resultDetail.put("0", result.packageName);
			resultDetail.put("1", result.appLevel);
			resultDetail.put("2", result.malwareNames);
			resultDetail.put("3", result.fileHash);
			resultDetail.put("4", result.appLabel);
			resultDetail.put("5", result.publicKey);
			resultDetail.put("6", result.versionName);
		} catch (Throwable t) {
		}
		return resultDetail;
	}
}
