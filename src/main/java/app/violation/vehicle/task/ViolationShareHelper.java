/*
 * Loads the violation share config on an IO thread and downloads every image it names before the
 * result is reported on the main thread. load submits a LoadShareConfigTask, which calls
 * prepareShare or prepareListShare according to shareMode. Each of these collects URLs from the
 * entrance config and blocks in downloadFiles until all downloads end. Package-private fields are
 * shared with that task and ShareCallbackTask, and shareMode must be set before load.
 */
package app.violation.vehicle.task;

import android.content.Context;
import android.os.Handler;

import cn.briletia.common.concurrent.AppExecutors;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.image.FileDownloader;
import cn.briletia.common.image.ImageLoader;
import cn.briletia.violation.model.beans.violation.vio.SingleViolationListShareConfig;
import cn.briletia.violation.model.beans.violation.vio.ViolationListShareConfig;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareConfig;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareEntranceConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 根据配置拉取配置中的各种图片
 */
public class ViolationShareHelper {
    private Context context;
    Handler handler;
    /**
     * 0 selects the single share; any other value selects the list share.
     */
    int shareMode;
    /**
     * Built on the first list share and reused on later calls, so the random picks stay the same
     * for this helper.
     */
    private List<SingleViolationListShareConfig> singleViolationListShareConfigs;

    public ViolationShareHelper(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
    }

    private void submitTask(Runnable task) {
        AppExecutors.io().submit(task);
    }

    /**
     * Written by LoadShareConfigTask, null when the request returned nothing, and read by
     * ShareCallbackTask.
     */
    ViolationShareConfig shareConfig;

    boolean cancelled = false;

    /**
     * 下载文件，任一文件下载失败即视为失败
     */
    private void downloadFiles(String... path) throws InterruptedException, CustomException {
        // fail throws, so a null or empty argument ends here before the latch is created.
        if (path == null || path.length == 0) {
            fail();
        }

        // 内嵌类访问的数据必须为 final 类型
        final CountDownLatch latch = new CountDownLatch(path.length);
        // Starts true and is cleared only by a download that reports a null file. The latch holds
        // one count per URL.
        final AtomicBoolean successInLoadAll = new AtomicBoolean(true);
        FileDownloader.DownloadListener2 listener = new FileDownloader.DownloadListener2() {
            @Override
            public void onProgress(int current, int increment) {

            }

            @Override
            public void onComplete(String key, File file) {
                // A missing file marks the whole batch as failed, but the count still drops so the
                // wait can end.
                if (file == null) {
                    successInLoadAll.set(false);
                }
                latch.countDown();
            }
        };
        for (String pat : path) {
            submitTask(new FileDownloader(context, pat, ImageLoader.getInstance(), listener));
        }
        // 一直等待下载完成
        latch.await();
        // Reached only after every download has reported. One failure fails the whole batch.
        if (!successInLoadAll.get()) {
            fail();
        }
    }

    /**
     * 配置加载异常时，失败处理
     */
    void fail() throws CustomException {
        throw new CustomException(-1);
    }

    /**
     * 拉取分享转为消息相关的图片
     */
    void prepareShare(ViolationShareConfig shareConfig) throws CustomException, InterruptedException {
        // Entrance position 1 is required here; without it the step fails before any download.
        ViolationShareEntranceConfig viSC = shareConfig.findViolationShareEntranceConfigByEntrancePosition(1);
        if (viSC == null) {
            throw new CustomException(-1);
        }
        // Set before the downloads, so getIconUrl returns it even when a download then fails.
        iconUrl = viSC.getIcon_url();
        downloadFiles(viSC.getIcon_url(), viSC.getShare_image_url(), viSC.getSend_to_chat_button(), viSC.getShare_in_moments_button());
    }

    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 拉取多段分享图过程。挨个下载各个分享图。
     */
    void prepareListShare(ViolationShareConfig shareConfig) throws CustomException, InterruptedException {
        ViolationShareEntranceConfig viSC = shareConfig.findViolationShareEntranceConfigByEntrancePosition(2);
        if (viSC != null && shareConfig.getList_share_configs() != null) {
            // 第一次执行时，从shareConfig中随机选取
            if (singleViolationListShareConfigs == null) {
                // 随机选择规则
                singleViolationListShareConfigs = new ArrayList<>();
                // Example: three list configs give three entries, each with its config's mood and
                // one info picked by randomViolationListShareInfo.
                List<ViolationListShareConfig> list = shareConfig.getList_share_configs();
                // 按单个心情值得 info 信息随机选择
                for (ViolationListShareConfig violationListShareConfig : list) {
                    SingleViolationListShareConfig configSingle = new SingleViolationListShareConfig();
                    configSingle.setMood(violationListShareConfig.getMood());
                    configSingle.setInfo(violationListShareConfig.randomViolationListShareInfo());
                    singleViolationListShareConfigs.add(configSingle);
                }
            }

            // An empty config list gives no entries and fails here.
            if (singleViolationListShareConfigs.isEmpty()) {
                fail();
            }

            // URL order is icon, share image, moments button, chat button, then one image per
            // chosen info; two entries mean six downloads.
            List<String> list = new ArrayList<>();
            iconUrl = viSC.getIcon_url();
            list.add(viSC.getIcon_url());
            list.add(viSC.getShare_image_url());
            list.add(viSC.getShare_in_moments_button());
            list.add(viSC.getSend_to_chat_button());

            for (int i = 0; i < singleViolationListShareConfigs.size(); i++) {
                list.add(singleViolationListShareConfigs.get(i).getInfo().getImage_url());
            }

            String[] listArr = new String[list.size()];
            list.toArray(listArr);
            downloadFiles(listArr);
        } else {
            // 分享入口配置为空或者分享配置为空，抛异常
            fail();
        }
    }

    /**
     * Only sets the flag. Downloads that have already started keep running, and only the later
     * checks honour it.
     */
    public void cancel() {
        cancelled = true;
    }

    public void load(ShareCallback callback) {
        submitTask(new LoadShareConfigTask(this, callback));
    }

    public interface ShareCallback {
        void onConfigLoaded(ViolationShareConfig config);
    }

    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    /**
     * Null until a list share has been prepared.
     */
    public List<SingleViolationListShareConfig> getListShareConfigs() {
        return singleViolationListShareConfigs;
    }
}
