/*
 * Keeps an in-memory list of per-violation read and upload flags, backed by a ViolationDao, behind
 * one lazily created instance. It also holds payment-screen texts, a share config and per-plate
 * name and phone preferences. The list starts empty and is filled from the store when the
 * CacheRepository onLoad hook runs. After that, mergeViolations folds fetched violations into it
 * and the store, markViolationRead clears unread flags, and createPaymentOrder reports one
 * vehicle's read but not yet uploaded ids and then marks them uploaded. isViolationRead and
 * getUnpaidViolationIds read only the in-memory list, so they reflect whatever has been loaded or
 * merged so far.
 */
package app.vehicle.manager;

import androidx.annotation.WorkerThread;

import app.storage.ViolationDao;
import cn.briletia.common.AppContext;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.util.Logger;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.violation.activity.pay.ViolationPaymentActivity;
import cn.briletia.violation.model.beans.violation.vio.Violation;
import cn.briletia.martin.model.json.ViolationPaymentShareConfig;

import java.util.ArrayList;
import java.util.List;

public class ViolationRepo extends CacheRepository {

    public static ViolationRepo getInstance() {
        return ViolationRepo.SingletonHolder.instance;
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, so the single instance
     * is built lazily and only once, even when the first calls run concurrently.
     */
    private static class SingletonHolder {
        static ViolationRepo instance = new ViolationRepo();
    }

    /**
     * Holds one record per known violation, carrying violationId, vehicleId, unread and uploaded.
     * loadStates replaces it wholesale; otherwise records are only appended or changed in place.
     */
    private List<ViolationDao.ViolationRecord> states;

    private ViolationPaymentShareConfig shareConfig;

    /**
     * Defaults come from initTexts. The synchronized setters replace processingTime and
     * paymentNotice only with non-blank values.
     */
    private String unsupportedTip;
    private String processingTime;
    private String paymentNotice;

    private ViolationDao store;

    private ViolationRepo() {
        // Texts are set first, so the getters return defaults even before any load. The store is
        // built with the context from AppContext.
        initTexts();
        states = new ArrayList<>();
        store = new ViolationDao(AppContext.getContext());
    }

    private void loadStates() {
        // Replaces the list reference instead of merging into it, so records that mergeViolations
        // added before this load are no longer in memory afterwards.
        states = store.loadRecords();
    }

    private void initTexts() {
        unsupportedTip = "\u6682\u4E0D\u652F\u6301\u7F34\u8D39\u7684\u8FDD\u7AE0\uFF08\u6709\u6263\u5206\u3001\u672A\u77E5\u6263\u5206\u3001\u672A\u77E5\u7F5A\u6B3E\u30010\u51430\u5206\u3001\u706B\u8F66\u7AD9/\u673A\u573A\u8FDD\u7AE0\u3001\u90E8\u5206\u9AD8\u901F\u8FDD\u7AE0\u3001\u90E8\u5206\u5916\u5730\u8FDD\u7AE0)";
        processingTime = "2-7\u4e2a\u5de5\u4f5c\u65e5\u4e4b\u5185\u5904\u7406";
        paymentNotice = "1. \u4ed8\u6b3e\u6210\u529f\u540e\uFF0C\u8FDD\u7AE0\u4F1A\u57282-7 \u4E2A\u5DE5\u4F5C\u65E5\u5185\u529E\u7406\u5B8C\u6BD5\n" +
                "2. \u6B64\u670D\u52A1\u662F\u7531\u6613\u884C\u5E73\u53F0\u7B2C\u4E09\u65B9\u670D\u52A1\u5546\u63D0\u4F9B\u3002\u5982\u679C\u60A8\u5BF9\u670D\u52A1\u6709\u4EFB\u4F55\u6295\u8BC9\u6216\u5EFA\u8BAE\uFF0C\u8BF7\u8054\u7CFB\u6613\u884C\u5FAE\u4FE1\u516C\u53F7\uFF1Ayixing_example\uFF0C\u5E2E\u52A9\u6211\u4EEC\u505A\u5F97\u66F4\u597D";
    }


    @Override
    protected void onLoad() {
        loadStates();
    }

    /**
     * For each incoming violation, scans states linearly for the same id, which costs n×m
     * comparisons. A match only has its unread flag refreshed from isIs_read, and its uploaded
     * flag stays as it was. An unmatched violation gets a new record with uploaded left at its
     * default. The annotation requires a worker thread because the method writes through the
     * store.
     */
    @WorkerThread
    public void mergeViolations(List<Violation> violations) {

        List<ViolationDao.ViolationRecord> additions = new ArrayList<>();

        for (Violation violation : violations) {
            ViolationDao.ViolationRecord existing = null;
            for (ViolationDao.ViolationRecord state : states) {
                if (state.violationId == violation.getViolation_id()) {
                    existing = state;
                    break;
                }
            }

            if (existing != null) {
                existing.unread = !violation.isIs_read();
                continue;
            } else {
                ViolationDao.ViolationRecord record = new ViolationDao.ViolationRecord();
                record.violationId = violation.getViolation_id();
                record.vehicleId = violation.getVehicle_id();
                record.unread = !violation.isIs_read();
                additions.add(record);
            }

        }
        // New records are appended only after the loop, so lookups during this call see only
        // records that existed before it. The store then receives the whole incoming list, matched
        // and new alike.
        states.addAll(additions);
        store.insertList(violations);
    }

    public void clearShareConfig() {
        this.shareConfig = null;
    }

    public ViolationPaymentActivity.UserNamePhone getSavedUserNamePhone(String plate_number) {
        PreferenceUtils preferences = PreferenceUtils.getInstance(AppContext.getContext());
        // The key is the fixed prefix plus the plate, e.g. plate "X123" reads
        // "key_user_name_phone_X123". This is the same key saveUserNamePhone writes as JSON.
        String json = preferences.getString("key_user_name_phone_" + plate_number);
        return JsonUtils2.fromJson(json, ViolationPaymentActivity.UserNamePhone.class);
    }

    public String getProcessingTime() {
        return processingTime;
    }

    public String getPaymentNotice() {
        return paymentNotice;
    }

    /**
     * Collects the ids of all records whose uploaded flag is false, in list order, whatever their
     * vehicle or unread state.
     */
    public List<Integer> getUnpaidViolationIds() {
        List<Integer> ids = new ArrayList<>();
        for (ViolationDao.ViolationRecord state : states) {
            if (!state.uploaded) {
                ids.add(state.violationId);
            }
        }
        return ids;
    }

    public String getUnsupportedTip() {
        return unsupportedTip;
    }


    public ViolationPaymentShareConfig getShareConfig() {
        return shareConfig;
    }

    public boolean isViolationRead(int violationId) {
        for (ViolationDao.ViolationRecord state : states) {
            if (state.violationId == (violationId)) {
                return !state.unread;
            }
        }
        // An unknown id is logged and reported as read, so a violation that was never merged or
        // loaded never shows as unread.
        Logger.errorWithTag("ViolationsRepo", "warning:\u4E0D\u5B58\u5728violationId=" + violationId + "\u7684\u8FDD\u7AE0");
        return true;
    }

    public void markViolationRead(final Violation violation) {

        for (ViolationDao.ViolationRecord state : states) {
            if (state.violationId == (violation.getViolation_id())) {
                // The in-memory flag changes at once and the store write is posted to the
                // executor, so isViolationRead sees the change before it is persisted. Only the
                // first record with the id is touched. An id missing from states causes no store
                // write.
                state.unread = false;
                postToExecutor(new Runnable() {
                    @Override
                    public void run() {
                        store.markRead(violation);
                    }
                });
                break;
            }
        }
    }

    public void saveUserNamePhone(String plate_number, ViolationPaymentActivity.UserNamePhone userNamePhone) {
        String json = JsonUtils2.toJson(userNamePhone);
        PreferenceUtils preferences = PreferenceUtils.getInstance(AppContext.getContext());
        preferences.putString("key_user_name_phone_" + plate_number, json);
    }

    public synchronized void setProcessingTime(String processingTime) {
        // A blank or null value keeps the current text, so the default from initTexts stays in
        // place.
        if (StringUtils.isNotBlank(processingTime)) {
            this.processingTime = processingTime;
        }
    }

    public synchronized void setPaymentNotice(String paymentNotice) {
        if (StringUtils.isNotBlank(paymentNotice)) {
            this.paymentNotice = paymentNotice;
        }
    }

    public void setShareConfig(ViolationPaymentShareConfig shareConfig) {
        this.shareConfig = shareConfig;
    }

    @WorkerThread
    public void createPaymentOrder(int vehicleId) {
        //上报该车已读但尚未上报的违章, 请求失败则直接返回, 成功后更新本地记录

        List<Integer> ids = new ArrayList<>();

        // Example: for vehicle 7 with records (id 1, unread), (id 2, read, not uploaded) and (id
        // 3, read, uploaded), ids becomes [2]. Records of other vehicles are skipped.
        for (ViolationDao.ViolationRecord state : states) {
            if (state.vehicleId != vehicleId) {
                continue;
            }
            if (!state.unread && !state.uploaded) {
                ids.add(state.violationId);
            }
        }
        try {
            CachedRequests.loadRequest(ApiRequests.markViolationsRead(vehicleId, ids, false));
        } catch (CustomException e) {
            // The method returns before any flag changes, so the same ids are collected again on
            // the next call.
            return;
        }
        // The store and the in-memory uploaded flags in states are both marked here.
        store.markUploaded(ids);
        for (ViolationDao.ViolationRecord state : states) {
            // Only records of this vehicle whose id was sent are flagged, matching what
            // markUploaded persisted.
            if (state.vehicleId == vehicleId && ids.contains(state.violationId)) {
                state.uploaded = true;
            }
        }
    }

}
