/*
 * Buffers text log entries, saves each to a local cache and uploads them in batches as JSON along
 * with the current user's phone, weixin_id and device info. Entries go from addLog into
 * pendingLogs, flushLogs moves them into sendingLogs, and only a successful batch upload clears
 * them from memory and cache. maybeUpload starts a batch once pending plus sending entries reach
 * 20 or a day has passed since lastReportTime; a UserChangedEvent flushes at once. No batch starts
 * while the previous batch job is unfinished, and sendLogImmediately bypasses the buffer and
 * cache.
 */
package cn.briletia.martin.model.repo;

import cn.briletia.account.model.User;
import cn.briletia.account.model.event.UserChangedEvent;
import cn.briletia.account.model.manager.UserManager;
import cn.briletia.common.Martin;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.common.net.body.RequestBodyFactory;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.request.NetRequestConfig;
import cn.briletia.common.net.request.RequestBuilder;
import cn.briletia.common.util.Creator;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.db.ReportLogCache;
import cn.briletia.martin.model.beans.ReportLog;
import cn.briletia.martin.servicelog.DeviceInfo;
import cn.briletia.martin.util.ApiHosts;

import java.io.Serializable;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class ReportLogsRepo extends BaseRepo {

    /**
     * Entries not yet handed to an upload; its write lock is held while they are moved into
     * sendingLogs.
     */
    private ReadWriteList<ReportLog> pendingLogs = new ReadWriteList<>();
    /**
     * The batch being uploaded; after a failed upload it keeps its entries, so they are resent
     * with the next batch.
     */
    private ReadWriteList<ReportLog> sendingLogs = new ReadWriteList<>();
    /**
     * Time of the oldest entry not yet uploaded, reset to 0 when a batch succeeds; it drives the
     * one-day trigger.
     */
    private long lastReportTime = 0;
    private ReportLogCache cache;
    /**
     * Only batch jobs are stored here, so immediate sends never hold back a batch.
     */
    private ApiJob request;

    private ReportLogsRepo() {
        cache = new ReportLogCache(Martin.getContext());
        EventBus.getDefault().register(this);
    }

    public static ReportLogsRepo getInstance() {
        // The holder class initialises on its first use, so the instance and its cache are created
        // once, on the first call.
        return InstanceHolder.instance;
    }

    private void removeSentLogs(final long sentTime) {
        sendingLogs.clear();
        lastReportTime = 0;

        runAsync(new Runnable() {
            @Override
            public void run() {
                // Deletes by the time captured before the request was built, so entries added
                // while the upload ran keep their cached copies.
                cache.deleteLogsBefore(sentTime);
            }
        });
    }

    private void flushLogs(User user) {
        if (getPendingCount() > 0) {
            //把pendingLogs转移到sendingLogs
            pendingLogs.writeLock().lock();
            sendingLogs.addAll(pendingLogs);
            pendingLogs.clear();
            pendingLogs.writeLock().unlock();

            // Passes the field itself, so entries left over from a failed batch go out together
            // with the newly moved ones.
            uploadLogs(user, sendingLogs, false);
        }
    }

    private void uploadLogs(User user, final List<ReportLog> list, final boolean retry) {
        // With no user nothing is sent; after a flush the entries stay in sendingLogs for the next
        // attempt.
        if (user == null || list == null) {
            return;
        }

        String jsonStr = JsonUtils2.toJson(new ReportStruct(user, list));
        // Taken before the request starts; on success it bounds which cached entries are deleted.
        final long time = System.currentTimeMillis();
        final RequestBody body = RequestBodyFactory.fromJson(jsonStr);
        NetRequestConfig<Request> netRequest = new NetRequestConfig.Builder<Request>().setRequestCreator(new Creator<Request>() {
            @Override
            public Request create() {
                return new RequestBuilder().setBody(body)
                        .setUrl(ApiHosts.getBaseUrl() + "/log/android_log").build();
            }
        }).build();
        ApiJob job = new ApiJob<>(netRequest);
        // retry is true only for sendLogImmediately, whose job is not tracked in request.
        if (!retry) {
            request = job;
        }
        job.onSuccess(new Action1() {
            @Override
            public void call(Object o) {
                // Only a batch success clears sendingLogs and the cache; an immediate entry was
                // never cached.
                if (!retry) {
                    removeSentLogs(time);
                }
            }
        });

        job.onError(new Action1() {
            @Override
            public void call(Object o) {
                // A failed one-off log is added to the pending list so it is retried with the next
                // batch.
                if (retry) {
                    // The failed immediate entry now joins pendingLogs, but it is not written to
                    // the cache.
                    pendingLogs.addAll(list);
                }
            }
        });

        job.execute();
    }

    private void maybeUpload() {
        if (request == null || request.isFinished()) {
            // 24 * 3600 * 1000 is 86,400,000 ms, one day. For example, 5 buffered entries and
            // lastReportTime of 0 upload nothing, while 20 entries counting a failed batch do.
            if (getPendingCount() >= 20 || lastReportTime > 0 && System.currentTimeMillis() - lastReportTime >= 24 * 3600 * 1000) {
                flushLogs(UserManager.getInstance().getCurrentUser());
            }
        }
    }

    //立即上报，不计入待上报列表
    public void sendLogImmediately(String log) {
        long time = System.currentTimeMillis();
        ReportLog rLog = new ReportLog(time, log);
        ReadWriteList<ReportLog> list = new ReadWriteList<>();
        list.add(rLog);
        // The entry is neither buffered nor cached; with no current user it is dropped.
        uploadLogs(UserManager.getInstance().getCurrentUser(), list, true);
    }

    @Override
    protected void onLoad() {
        // Loads the cache only into an empty list, so entries already added in memory are not
        // duplicated.
        if (pendingLogs.isEmpty()) {
            pendingLogs.addAll(cache.getAllLogs());
        }

        // Restores the one-day timer from the oldest cached entry.
        lastReportTime = cache.getFirstLogTime();

        maybeUpload();
    }

    public void addLog(String log) {
        long time = System.currentTimeMillis();
        final ReportLog rLog = new ReportLog(time, log);
        pendingLogs.add(rLog);

        if (lastReportTime == 0) {
            lastReportTime = time;
        }

        runAsync(new Runnable() {
            @Override
            public void run() {
                cache.saveLog(rLog);
            }
        });

        maybeUpload();
    }

    public int getPendingCount() {
        // Counts both lists, so the 20-entry threshold includes a batch that is in flight or that
        // failed.
        return (pendingLogs != null ? pendingLogs.size() : 0)
                + (sendingLogs != null ? sendingLogs.size() : 0);
    }

    @Subscribe
    public void onUserChanged(UserChangedEvent event) {
        // Flushes with the event's user regardless of count or age, provided no batch job is
        // running.
        if (request == null || request.isFinished()) {
            flushLogs(event.user);
        }
    }

    private static class InstanceHolder {
        static ReportLogsRepo instance = new ReportLogsRepo();
    }

    /**
     * Body of the upload; it reads phone and weixin_id from the user and fresh device info when
     * built, so user must be non-null.
     */
    private class ReportStruct implements Serializable {

        private static final long serialVersionUID = -223783792205016513L;
        private DeviceInfo deviceInfo;
        private String phone;
        private String weixin_id;
        private List<ReportLog> reportLogs;

        public ReportStruct(User user, List<ReportLog> reportLogs) {
            this.phone = user.getUser_phone();
            this.weixin_id = user.getWeixin_id();
            this.deviceInfo = DeviceInfo.create(Martin.getContext());
            this.reportLogs = reportLogs;
        }

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public String getPhone() {
            return phone;
        }

        public List<ReportLog> getReportLogs() {
            return reportLogs;
        }

        public String getWeixin_id() {
            return weixin_id;
        }

        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setReportLogs(List<ReportLog> reportLogs) {
            this.reportLogs = reportLogs;
        }

        public void setWeixin_id(String weixin_id) {
            this.weixin_id = weixin_id;
        }
    }
}
