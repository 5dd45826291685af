/*
 * Drives the module's lifecycle from one process-wide instance. Callers first pass credentials and
 * package info into static and Constants fields, then call init, and later call unload to tear
 * down. In the main process init starts error reporting, registers alarm receivers and starts the
 * worker, upload and dispatch components; in a sub-process it only seeds stored state and asks
 * UploadScheduler for work. Receiver registration follows one of two paths, chosen by a stored
 * pre-wakeup flag: a DynamicReceiver registered on the Context, or IntentFilters handed to a host
 * object obtained by reflection. mIsPreWakeup records the choice, so unRegister undoes the
 * matching path.
 */
package com.baidu.tvshield.x6.engine;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.tvshield.ac.FI;
import com.baidu.tvshield.x6.store.PrefsStore;
import com.baidu.tvshield.x6.core.UploadScheduler;
import com.baidu.tvshield.x6.core.TaskDispatcher;
import com.baidu.tvshield.x6.core.WorkManager;
import com.baidu.tvshield.x6.core.ConfigReader;
import com.baidu.tvshield.x6.device.EmulatorInfo;
import com.baidu.tvshield.x6.util.AlarmScheduler;
import com.baidu.tvshield.x6.util.Logger;
import com.baidu.tvshield.x6.util.ErrorReporter;
import com.baidu.tvshield.x6.util.Constants;
import com.baidu.tvshield.x6.util.ReportTask;
import com.baidu.tvshield.x6.jni.EmulatorAcquisition;
import com.baidu.tvshield.x6.recv.DynamicReceiver;

public class EngineImpl
{
  /**
   * Static, so every caller sees the last values passed to setSecurityVerifyInfo; both stay null
   * until that call.
   */
  public static String sAppkey = null;
  public static String sSecKey = null;
  private static EngineImpl instance;
  private Context mContext;
  private DynamicReceiver mDynamicReceiver;
  /**
   * Set by registerReceiver and read by unRegister to pick the same path; it stays false if init
   * never ran in the main process.
   */
  private boolean mIsPreWakeup = false;

  private IntentFilter mDynamicReceiverFilter;
  private IntentFilter mCheckDataUploadFilter;
  private IntentFilter mAlarmRecv;
  private IntentFilter mAlarmRecvStaticData;
  private IntentFilter mAlarmRecvDelay30;
  private IntentFilter mAlarmRecvPull;
  private IntentFilter mAlarmForHours;
  private IntentFilter mAlarmRetry1Hour;
  private IntentFilter mAlarmForLocalCheck;
  private IntentFilter mAlarmReportData;

  private EngineImpl(Context context)
  {
    this.mContext = context;
    Logger.log("");
  }

  /**
   * The first Context passed is kept for the life of the singleton; Contexts passed on later calls
   * are ignored.
   */
  public static synchronized EngineImpl getInstance(Context context)
  {
    if (instance == null)
      instance = new EngineImpl(context);
    return instance;
  }

  public void setBusy(boolean isBusy)
  {
    try
    {
      // getInstance is looked up by reflection and cast to FI. Any failure in the lookup, the cast
      // or the sp call goes to handleException and is not rethrown.
      Class<?> hostClass = Class.forName("com.baidu.tvshield.ac.F");
      ((FI) hostClass.getDeclaredMethod("getInstance").invoke(hostClass)).sp(Constants.pkgName, isBusy);
    }
    catch (Throwable e)
    {
      handleException(e);
    }
  }

  private void handleException(Throwable t)
  {
    ErrorReporter.report(t);
  }

  public void setSecurityVerifyInfo(String appKey, String secKey)
  {
    Logger.log("");
    sAppkey = appKey;
    sSecKey = secKey;
  }

  public void setPkgNameVersion(String pkgName, String version)
  {
    Logger.log(pkgName + version);
    // Null or empty arguments keep the earlier Constants values, so either field can be updated
    // alone.
    if (!TextUtils.isEmpty(pkgName))
      Constants.pkgName = pkgName;
    if (!TextUtils.isEmpty(version))
      Constants.version = version;
  }

  public void setRunStatus(int status)
  {
    Logger.log("");
  }

  /**
   * Always returns true; failures inside the steps are not signalled through the result.
   */
  public synchronized boolean init(int stype, boolean isNeedExit)
  {
    Logger.log("");
    if (ErrorReporter.isSubProcess())
    {
      PrefsStore prefs = new PrefsStore(this.mContext);
      // An init time of 0 is taken as the first run, which marks the store initialized and calls
      // trigger(3).
      if (prefs.getInitTime() == 0L)
      {
        prefs.setInitialized(true);
        UploadScheduler.getInstance(this.mContext).trigger(3);
      }
      // With no stored device id, a collection of type 1 is requested with both flags false.
      if (TextUtils.isEmpty(prefs.getDeviceId()))
        UploadScheduler.getInstance(this.mContext).collect(1, false, false);
    }
    else
    {
      ErrorReporter.prepare(this.mContext, Constants.moduleName, 1);
      ErrorReporter.prepare(this.mContext, Constants.moduleName, 15);
      // ReportTask runs on its own thread so init does not wait for it; no reference to the thread
      // is kept.
      new Thread(new Runnable()
      {
        public void run()
        {
          ErrorReporter.execute(EngineImpl.this.mContext, new ReportTask(EngineImpl.this.mContext));
        }
      }).start();
      // registerReceiver also sets mIsPreWakeup, which unload relies on to undo the same
      // registration.
      registerReceiver();
      AlarmScheduler.init(this.mContext);
      WorkManager.getInstance().start();
      UploadScheduler.getInstance(this.mContext).start();
      TaskDispatcher.getInstance().start();
    }
    return true;
  }

  public void bdsd(int type)
  {
    Logger.log("fp bdsd invoked");
    // Passes true and false as the last two arguments, unlike the sub-process call in init, which
    // passes false and false.
    UploadScheduler.getInstance(this.mContext).collect(type, true, false);
  }

  public void uccs()
  {
    uccs(2, 0);
  }

  public void uccs(int status, int errno)
  {
    Logger.log("zid check invoked from outside");
    // The status is persisted before check runs; uccs() with no arguments uses status 2 and errno
    // 0.
    new PrefsStore(this.mContext).setCheckStatus(status);
    UploadScheduler.getInstance(this.mContext).check(status, errno);
  }

  public String bqp()
  {
    try
    {
      // Returns null on any failure, whereas getEmulatorSig returns an empty string, so callers
      // have to handle both outcomes.
      return new EmulatorAcquisition(this.mContext).bqp();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e);
      return null;
    }
  }

  public String getEmulatorSig()
  {
    try
    {
      return EmulatorInfo.getEmulatorSig(this.mContext);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e);
      return "";
    }
  }

  /**
   * Teardown runs opposite to init: alarms and receivers first, then WorkManager is stopped before
   * it is released, then TaskDispatcher is stopped.
   */
  public synchronized void unload()
  {
    Logger.log("");
    cancelAlarm();
    unRegister();
    WorkManager.getInstance().stop();
    WorkManager.getInstance().release();
    TaskDispatcher.getInstance().stop();
  }

  private void cancelAlarm()
  {
    Logger.log("FingerDynamicReceiverWork cancelAlarm");
    // Periods per action: 21600000 ms is 6 hours, 86400000 ms is 24 hours, the report period is
    // ConfigReader hours times 3600000 (4 hours gives 14400000 ms), and 3600000 ms is 1 hour. The
    // last call uses a single 300000 ms delay, which is 5 minutes.
    AlarmScheduler.setRepeating(this.mContext, 21600000L, "com.baidu.tvshield.x6.alarm.work", 10015, true, 0L, 2, 0L);
    AlarmScheduler.setRepeating(this.mContext, 86400000L, "com.baidu.tvshield.x6.alarm.work.pull.policy", 10017, true, 0L, 3, 0L);
    AlarmScheduler.setRepeating(this.mContext, ConfigReader.getReportHours(this.mContext) * 3600000L, "com.baidu.tvshield.x6.al.for.hours", 10020, true, 0L, 1, 0L);
    AlarmScheduler.setRepeating(this.mContext, 3600000L, "com.baidu.tvshield.x6.loc.one.h", 10022, true, 0L, 6, 0L);
    AlarmScheduler.setDelayed(this.mContext, "com.baidu.tvshield.x6.alarm.work.60.MINITUE", 10019, true, 300000L);
  }

  private void registerReceiver()
  {
    try
    {
      // A missing key reads as false, which selects the host-based nativeReceiver path.
      this.mIsPreWakeup = ConfigReader.getBoolean(this.mContext, PrefsStore.KEY_PRE_WAKEUP, false);
      if (this.mIsPreWakeup)
      {
        // Cancel the alarms while the flag is set, then switch to the dynamic receiver
        AlarmScheduler.cancelOnly = true;
        cancelAlarm();
        AlarmScheduler.cancelOnly = false;
        dynamicReceiver();
        return;
      }
      nativeReceiver();
      return;
    }
    catch (Throwable e)
    {
      // Errors are reported and swallowed, so init carries on even if no receiver was registered.
      ErrorReporter.report(e);
    }
  }

  private void dynamicReceiver()
  {
    try
    {
      Logger.log("FingerDynamicReceiverWork dynamicReceiver init");
      // The receiver and its filter are built once and reused, so a repeat call registers the same
      // objects again.
      if (this.mDynamicReceiver == null)
        this.mDynamicReceiver = new DynamicReceiver();
      if (this.mDynamicReceiverFilter == null)
      {
        this.mDynamicReceiverFilter = new IntentFilter();
        this.mDynamicReceiverFilter.addAction("com.baidu.tvshield.x6.alarm.work");
        this.mDynamicReceiverFilter.addAction("com.baidu.tvshield.x6.alarm.work.pull.policy");
        this.mDynamicReceiverFilter.addAction("com.baidu.tvshield.x6.al.for.hours");
        // The filter lists six actions, including al.re.hours, which cancelAlarm does not handle.
        this.mDynamicReceiverFilter.addAction("com.baidu.tvshield.x6.al.re.hours");
        this.mDynamicReceiverFilter.addAction("com.baidu.tvshield.x6.loc.one.h");
        this.mDynamicReceiverFilter.addAction("com.baidu.tvshield.x6.alarm.work.60.MINITUE");
      }
      // Registered on the singleton's stored Context; unRegister unregisters from that same
      // Context.
      this.mContext.registerReceiver(this.mDynamicReceiver, this.mDynamicReceiverFilter);
      return;
    }
    catch (Throwable e)
    {
      handleException(e);
    }
  }

  private void nativeReceiver()
  {
    try
    {
      Logger.log("FingerDynamicReceiverWork nativeReceiver init");
      FI host;
      try
      {
        // A failed host lookup is reported and leaves host null; nothing is then registered and
        // the method returns normally.
        Class<?> hostClass = Class.forName("com.baidu.tvshield.ac.F");
        host = (FI) hostClass.getDeclaredMethod("getInstance").invoke(hostClass);
      }
      catch (Throwable e)
      {
        handleException(e);
        host = null;
      }
      if (host != null)
      {
        if (this.mAlarmRecv == null)
        {
          this.mAlarmRecv = new IntentFilter("com.baidu.tvshield.x6.alarm.work");
          // Once a data scheme is set, the filter matches only intents whose data URI uses the
          // package scheme, so the action alone does not match.
          this.mAlarmRecv.addDataScheme("package");
        }
        // Every filter is passed with the same target class name and method name, doAlarmWork,
        // along with Constants.pkgName.
        host.r(Constants.pkgName, this.mAlarmRecv, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmRecvPull == null)
        {
          this.mAlarmRecvPull = new IntentFilter("com.baidu.tvshield.x6.alarm.work.pull.policy");
          this.mAlarmRecvPull.addDataScheme("package");
        }
        host.r(Constants.pkgName, this.mAlarmRecvPull, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmForHours == null)
        {
          this.mAlarmForHours = new IntentFilter("com.baidu.tvshield.x6.al.for.hours");
          this.mAlarmForHours.addDataScheme("package");
        }
        host.r(Constants.pkgName, this.mAlarmForHours, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmRetry1Hour == null)
        {
          this.mAlarmRetry1Hour = new IntentFilter("com.baidu.tvshield.x6.al.re.hours");
          this.mAlarmRetry1Hour.addDataScheme("package");
        }
        host.r(Constants.pkgName, this.mAlarmRetry1Hour, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmForLocalCheck == null)
        {
          this.mAlarmForLocalCheck = new IntentFilter("com.baidu.tvshield.x6.loc.one.h");
          this.mAlarmForLocalCheck.addDataScheme("package");
        }
        host.r(Constants.pkgName, this.mAlarmForLocalCheck, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mCheckDataUploadFilter == null)
        {
          this.mCheckDataUploadFilter = new IntentFilter("com.baidu.tvshield.x6.alarm.work.60.MINITUE");
          this.mCheckDataUploadFilter.addDataScheme("package");
        }
        host.r(Constants.pkgName, this.mCheckDataUploadFilter, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
      }
      return;
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e);
    }
  }

  private void unRegister()
  {
    try
    {
      // When the dynamic path was used, only the Context registration is undone and the host path
      // is skipped.
      if ((this.mIsPreWakeup) && (this.mDynamicReceiver != null))
      {
        this.mContext.unregisterReceiver(this.mDynamicReceiver);
        return;
      }
      FI host;
      try
      {
        Class<?> hostClass = Class.forName("com.baidu.tvshield.ac.F");
        host = (FI) hostClass.getDeclaredMethod("getInstance").invoke(hostClass);
      }
      catch (Throwable e)
      {
        handleException(e);
        host = null;
      }
      // Only filters that were built are passed to ur, mirroring what nativeReceiver passed to r.
      if (host != null)
      {
        if (this.mAlarmRecv != null)
          host.ur(Constants.pkgName, this.mAlarmRecv, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmRecvStaticData != null)
          host.ur(Constants.pkgName, this.mAlarmRecvStaticData, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmRecvDelay30 != null)
          host.ur(Constants.pkgName, this.mAlarmRecvDelay30, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmRecvPull != null)
          host.ur(Constants.pkgName, this.mAlarmRecvPull, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmForHours != null)
          host.ur(Constants.pkgName, this.mAlarmForHours, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmRetry1Hour != null)
          host.ur(Constants.pkgName, this.mAlarmRetry1Hour, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmForLocalCheck != null)
          host.ur(Constants.pkgName, this.mAlarmForLocalCheck, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (this.mAlarmReportData != null)
          host.ur(Constants.pkgName, this.mAlarmReportData, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
        if (host != null)
          host.ur(Constants.pkgName, this.mCheckDataUploadFilter, "com.baidu.tvshield.x6.recv.MyReceiver", "doAlarmWork");
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e);
    }
  }
}
