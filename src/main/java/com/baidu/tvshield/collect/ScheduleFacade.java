package com.baidu.tvshield.collect;

import android.content.Context;

import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.util.DeviceReportUtil;
import com.baidu.tvshield.core.util.ShieldConfig;
import com.baidu.tvshield.core.util.async.PriorityTask;
import com.baidu.tvshield.core.util.async.TaskExecutor;

public class ScheduleFacade {
    private static ScheduleFacade instance = null;
    public static boolean busy = false;
    private Context context;
    public static boolean enabled = false;
    public static boolean pending = false;

    private ScheduleFacade(Context context) {
        this.context = context;
    }

    public static synchronized ScheduleFacade getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleFacade(context);
        }
        return instance;
    }

    public void scheduleReport(final int type, final boolean isForce, final boolean isPd) {
        try {
            DeviceReportUtil.reportModuleType(this.context, ShieldConfig.scheduleModuleId, 2);
            IdStore idStore = new IdStore(this.context);
            // Unless forced, run at most once per date key
            if (isForce || !DeviceReportUtil.getDateKey().equals(idStore.getLastDateKey())) {
                TaskExecutor.getInstance().submit(new PriorityTask() {
                    @Override
                    public void execute() {
                        new UploadTask(ScheduleFacade.this.context, type, isPd).run();
                    }
                });
            } else {
                pending = false;
            }
        } catch (Throwable ex) {
            pending = false;
            DeviceReportUtil.logException(ex);
            DeviceReportUtil.reportModuleType(this.context, ShieldConfig.scheduleModuleId, 4);
        }
    }

    public void scheduleCheck() {
        try {
            TaskExecutor.getInstance().submit(new PriorityTask() {
                @Override
                public void execute() {
                    new SimInfoUpdater(ScheduleFacade.this.context).updateSimInfo();
                }
            });
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }

    public void scheduleReportNow(final int channel) {
        try {
            TaskExecutor.getInstance().submit(new PriorityTask() {
                @Override
                public void execute() {
                    new ReportUploader(ScheduleFacade.this.context, channel).report();
                }
            });
        } catch (Throwable ex) {
            DeviceReportUtil.logException(ex);
        }
    }

    public void scheduleReportWithState(final int channel, final int actState) {
        try {
            TaskExecutor.getInstance().submit(new PriorityTask() {
                @Override
                public void execute() {
                    new ReportUploader(ScheduleFacade.this.context, channel, actState).report();
                }
            });
        } catch (Throwable ex) {
            DeviceReportUtil.logException(ex);
        }
    }

    public void scheduleDaily() {
        try {
            TaskExecutor.getInstance().submit(new PriorityTask() {
                @Override
                public void execute() {
                    new DeviceIdUpdater(ScheduleFacade.this.context).refreshDeviceId();
                }
            });
        } catch (Throwable ex) {
            DeviceReportUtil.logException(ex);
        }
    }
}
