/*
 * Sends content to the two share channels, WEIXIN and FRIEND_CIRCLE. Public entry points (share
 * dialogs, button listeners, screenshot tasks) end in shareContent or shareWithLocalImage, which
 * decide whether an image must be fetched first. Fetching goes through shareRemoteImage, which
 * tries the image cache, then a pending prefetch, then a fresh download. shareViaChannel then
 * logs, fills in a default callback if none was given and hands off to a ShareApi. The shared
 * state is imageTasksByUrl, which lets a share started during a prefetch wait for that download
 * instead of starting another. Also provides share texts, a mini-program launcher and
 * ShareCallbackImpl, which toasts each outcome and runs a ShareTask after success.
 */
package cn.briletia.martin.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.common.AppContext;
import cn.briletia.common.image.FileDownloader;
import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.BitmapUtil;
import cn.briletia.common.util.ImageUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.model.json.APIShareChannel;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.ImageDownloadTask;
import cn.briletia.martin.task.ScreenShotTask;
import cn.briletia.martin.task.base.ShareTask;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;
import cn.briletia.martin.widget.CustomDialogFragment;
import cn.briletia.martin.widget.TimeLineShareFragment;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.share.ShareApi;
import cn.briletia.share.ShareApiFactory;
import cn.briletia.share.ShareCallback;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareConfig;
import cn.briletia.share.ShareEntity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Action1;

/**
 * 通用的分享工具类
 */

public class ShareUtils {
    /**
     * Only prefetch tasks are registered here, because createImageTask puts a task only when
     * preFetch is true. Each entry is removed when its task succeeds or fails. A second prefetch
     * of the same URL replaces the first entry, so there is one task per URL key.
     */
    private static final Map<String, ImageDownloadTask> imageTasksByUrl = new ConcurrentHashMap<>();

    /**
     * 启动微信小程序
     */
    public static void launchMiniProgram(Context context, String miniProgramId, String path, int miniprogramType) {
        // ShareConfig.getUrlSuffix() supplies the app id argument of createWXAPI; a new API object
        // is created on each call.
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShareConfig.getInstance().getUrlSuffix());

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId;
        req.path = path;
        req.miniprogramType = miniprogramType;

        api.sendReq(req);
        // The same flag is set in shareViaChannel just before every channel hand-off.
        Application.setIsJumping(true);
    }

    /**
     * 带本地图片的分享
     */
    public static void shareWithLocalImage(final Activity activity, final ShareContent shareContent, final ShareChannel shareChannel, final ShareCallback callback) {
        // A missing or finishing activity, or null content, ends the call silently with no failure
        // callback, although the button listeners may already have sent onStart.
        if (activity == null || activity.isFinishing() || shareContent == null) return;
        ShareEntity.Image image = shareContent.getImage();
        // The image counts as local when it has a non-blank path or a non-zero resource id.
        // Example: a blank path with id 0, or a null image, goes to shareRemoteImage; any set
        // resource id goes straight to shareViaChannel.
        if (image == null || (StringUtils.isBlank(image.mLocalImagePath) && image.mLocalImageId == 0)) {
            shareRemoteImage(activity, shareContent, shareChannel, callback);
        } else {
            shareViaChannel(activity, shareContent, shareChannel, callback);
        }
    }

    /**
     * 预下载图片
     *
     * @param url      图片地址
     */
    public static void prefetchShareImage(Activity activity, String url) {
        // Blank URLs and gone activities are ignored. The task below runs without progress UI and
        // is registered in imageTasksByUrl, so a later share of the same URL can wait on it.
        if (activity == null || activity.isFinishing()) return;
        if (StringUtils.isBlank(url)) return;
        ImageDownloadTask task = createImageTask(activity, url, true, null);
        task.execute();
    }

    private static ImageDownloadTask createImageTask(final Activity activity, final String url, final boolean preFetch, BaseTask.TaskListener taskListener) {
        ImageDownloadTask task = new ImageDownloadTask(activity, url, 5);
        if (preFetch) {
            imageTasksByUrl.put(url, task);
        }
        task.setShowSuccessToast(false);
        // Prefetches run with no progress indicator; share-time downloads show one, and
        // shareRemoteImage also sets it to true.
        task.setShowProgress(!preFetch);
        // setTaskListener installs the map clean-up as the base listener, and the caller's
        // listener is added alongside it rather than replacing it. Removing the entry on both
        // outcomes means a later share finds no stale task and uses the cache or a new download.
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                imageTasksByUrl.remove(url);
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                imageTasksByUrl.remove(url);
            }
        });
        if (taskListener != null) {
            task.addTaskListener(taskListener);
        }
        return task;
    }

    /**
     * Decodes the drawable and writes it to share_temp.jpg in AppConfig.pictureDir, creating the
     * directory first if it is absent. The file name is fixed, so each call overwrites the
     * previous temp image and returns the same path.
     */
    public static File createTempShareImage(int resId) {
        String saveDir = AppConfig.pictureDir;
        File f = new File(saveDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        File result = new File(f, "share_temp.jpg");
        Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), resId);
        BitmapUtil.saveBitmap(result.getAbsolutePath(), bitmap);
        return result;
    }

    /* 先下载分享图片，再分享 */
    private static void shareRemoteImage(final Activity activity, final ShareContent shareContent, final ShareChannel shareChannel, final ShareCallback shareCallback) {
        String shareImageUrl = shareContent.getShareImageUrl();
        // A blank URL shows a failure toast and returns without calling the callback.
        if (StringUtils.isBlank(shareImageUrl)) {
            ToastUtils.makeText(activity, "分享失败，请重试").show();
            return;
        }

        // A cached copy is used first: if ImageLoader already has the file, the share proceeds
        // with no dialog and no download.
        File file = ImageLoader.getInstance().getCachedFile(shareImageUrl);
        if (file != null && file.exists()) {
            shareContent.setImageByLocalRes(file.getAbsolutePath());
            shareViaChannel(activity, shareContent, shareChannel, shareCallback);
            return;
        }

        // A prefetch for this URL is still running, so a cancelable loading dialog is shown and
        // this share attaches to that task. On success the downloaded path is shared. On failure
        // the bundled default drawable is shared instead, so the share still goes ahead.
        if (imageTasksByUrl.containsKey(shareImageUrl)) {//已经有任务了
            final LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            ImageDownloadTask task = imageTasksByUrl.get(shareImageUrl);
            task.addTaskListener(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask task, Object result) {
                    loadingDialog.dismiss();
                    shareContent.setImageByLocalRes(((ImageDownloadTask) task).getLocalPath());
                    shareViaChannel(activity, shareContent, shareChannel, shareCallback);
                }

                @Override
                public void onFail(BaseTask task, Object result) {
                    loadingDialog.dismiss();
                    shareContent.setImageByLocalRes(R.drawable.share_default_image);
                    shareViaChannel(activity, shareContent, shareChannel, shareCallback);
                }
            });
        } else if (!StringUtils.isBlank(shareImageUrl)) {
            // With no pending prefetch, the image is downloaded now with progress shown. A success
            // with a blank local path is handled like a hard failure (toast, no share). A download
            // failure instead falls back to the default drawable and still shares.
            ImageDownloadTask task = createImageTask(activity, shareImageUrl, false, new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask finishedTask, Object result) {
                    ImageDownloadTask task = (ImageDownloadTask) finishedTask;
                    String saveFile = task.getLocalPath();
                    if (StringUtils.isBlank(saveFile)) {
                        ToastUtils.makeText(activity, "分享失败，请重试").show();
                        return;
                    }
                    shareContent.setImageByLocalRes(saveFile);
                    shareViaChannel(activity, shareContent, shareChannel, shareCallback);
                }

                @Override
                public void onFail(BaseTask task, Object result) {
                    shareContent.setImageByLocalRes(R.drawable.share_default_image);
                    shareViaChannel(activity, shareContent, shareChannel, shareCallback);
                }
            });

            task.setShowProgress(true);
            task.execute();
        }
    }

    /**
     * 分享到指定渠道
     */
    private static boolean shareViaChannel(Activity activity, ShareContent shareContent, ShareChannel shareChannel, ShareCallback shareCallback) {
        // Null content or a null channel returns false without touching the callback.
        if (shareContent != null && shareChannel != null) {
            SharePage page = shareContent.getPage();
            long pageId = shareContent.getPageId();
            // friendsMode is true only for the SHARE_WEICHE page. It changes nothing but the toast
            // wording in the default callback.
            boolean friendsMode = shareContent.getPage() == SharePage.SHARE_WEICHE;

            // Article-detail shares log one event per channel before the hand-off; other pages log
            // nothing here.
            if (page == SharePage.SHARE_ARTICLE_DETAIL) {
                if (shareChannel == ShareChannel.WEIXIN) {
                    LogManager.getInstance(AppContext.getContext()).logEvent("1250");
                } else if (shareChannel == ShareChannel.FRIEND_CIRCLE) {
                    LogManager.getInstance(AppContext.getContext()).logEvent("1251");
                }
            }

            // The default callback is built only when the caller passed none. It holds the
            // application context, not the activity.
            if (shareCallback == null)
                shareCallback = createShareCallback(activity, page, pageId, friendsMode);

            final ShareApi shareApi = ShareApiFactory.getInstance(activity).createShareApi(activity, shareChannel);
            // A null ShareApi means the channel cannot be served. The caller's or the default
            // callback gets onFailed with null extra data, and false is returned.
            if (shareApi == null) {
                if (shareCallback != null) {
                    shareCallback.onFailed(shareChannel, null);
                }
                return false;
            } else {
                Application.setIsJumping(true);
                // The result of share is returned, but every caller in this class ignores it;
                // outcomes reach the user through the callback.
                return shareApi.share(shareContent, shareCallback);
            }
        }
        return false;
    }

    public static ShareCallback createShareCallback(Context context, SharePage page, long shareId, boolean friendsMode) {
        // A null context yields no callback. shareViaChannel then goes on and shares with a null
        // callback.
        if (context == null) return null;
        Context appContext = context.getApplicationContext();
        return new ShareCallbackImpl(appContext, page, shareId, friendsMode);
    }

    public static APIShareChannel toApiChannel(ShareChannel shareChannel) {
        // Every channel other than FRIEND_CIRCLE, including null, maps to WEIXIN_FRIENDS.
        return shareChannel == ShareChannel.FRIEND_CIRCLE ? APIShareChannel.WEIXIN_FRIEND_CIRCLE : APIShareChannel.WEIXIN_FRIENDS;
    }

    /**
     * Unlike shareWithLocalImage, this ignores any local image already set. A non-blank share
     * image URL always takes the remote path, which replaces the image on each path except a blank
     * local download path.
     */
    public static void shareContent(Activity activity, ShareContent shareContent, ShareChannel shareChannel, ShareCallback callback) {
        if (activity == null || activity.isFinishing() || shareContent == null) return;
        String shareImageUrl = shareContent.getShareImageUrl();
        if (StringUtils.isBlank(shareImageUrl)) {
            shareViaChannel(activity, shareContent, shareChannel, callback);
        } else {
            shareRemoteImage(activity, shareContent, shareChannel, callback);
        }
    }

    public static void shareImages(FragmentActivity activity, ShareContent content, List<String> imageUrls, ShareCallback callback) {
        // A null content, a null URL list or an empty URL list returns silently, with no dialog
        // and no callback.
        if (content == null || imageUrls == null || imageUrls.size() <= 0)
            return;
        downloadAndShareImages(activity, content, imageUrls, callback);
    }

    /* 下载全部图片后弹出多图分享框 */
    private static void downloadAndShareImages(
            final FragmentActivity activity,
            final ShareContent content,
            final List<String> imageUrls,
            final ShareCallback callback) {
        // The dialog is shown on the calling thread before the job starts. ShareImageSubscriber
        // dismisses it once the share dialog is requested, and the error handler dismisses it on
        // failure.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        new CallbackJob<List<File>>() {
            @Override
            protected List<File> compute() throws Throwable {
                int length = imageUrls.size();
                final File[] files = new File[length];
                for (int i = 0; i < imageUrls.size(); i++) {
                    // Each result is written into slot i for URL i, so the returned list keeps the
                    // order of the URLs.
                    final int index = i;
                    new FileDownloader(activity, imageUrls.get(i), ImageLoader.getInstance(), new FileDownloader.DownloadListener2() {
                        @Override
                        public void onProgress(int progress, int max) {
                        }

                        @Override
                        public void onComplete(String url, File f) {
                            files[index] = f;
                        }
                    }).run();
                }
                // Slots that were never filled are dropped. With 3 URLs and the second missing,
                // the dialog gets 2 files, from slots 0 and 2. If every slot is empty, an empty
                // list is still passed on to the subscriber.
                List<File> rFiles = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    if (files[i] != null) rFiles.add(files[i]);
                }
                return rFiles;
            }
        }.setOnNext(new ShareImageSubscriber(content, activity, callback, loadingDialog))
                .setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the loading dialog is dismissed and the callback is told, with no
                        // channel chosen yet.
                        loadingDialog.dismissIfShowing();
                        if (callback != null) {
                            callback.onFailed(null, null);
                        }
                    }
                }).execute();

    }

    public static String randomFuelSavingShareText() {
        String[] texts = new String[]{
                "油耗得分创新高，示例应用省油有妙招 http://link.example/3k @示例应用",
                "省油亦有道，衡量它的不是金额，而是技巧 http://link.example/3k @示例应用",
                "驾车虽易，省油不易，且行且珍惜 http://link.example/3k @示例应用",
                "生活的现状，我需要的是省油技巧，而不是为高油价买单 http://link.example/3k @示例应用"
        };
        // Math.random() is in [0, 1), so multiplying by 4 and truncating gives an index from 0 to
        // 3, never 4; each text has an equal chance.
        return texts[(int) (Math.random() * texts.length)];
    }

    /**
     * The fixed texts below each end with the same short link and app mention, like the random
     * ones.
     */
    public static String hotCheckpointShareText() {
        return "同城高发违章点，前人走过的违章旧路不再重走 http://link.example/3k @示例应用";
    }

    public static String hotTicketShareText() {
        return "同城高发贴条点，走过路过别停错 http://link.example/3k @示例应用";
    }

    public static String ticketShareText() {
        return "在哪停车容易被贴条？用示例应用查看附近贴条点，和违章贴条说拜拜 http://link.example/3k @示例应用";
    }

    public static String violationShareText() {
        return "本人已中招，求安慰 http://link.example/3k @示例应用";
    }

    public static String randomMileageShareText() {
        String[] texts = new String[]{
                "日积跬步，以至千里，个人驾驶数据随手掌握 http://link.example/3k @示例应用",
                "每天的里程都是人生的旅程 http://link.example/3k @示例应用",
                "人给与车灵魂，示例应用赋予驾驶乐趣 http://link.example/3k @示例应用"
        };
        // The same selection with 3 texts gives an index from 0 to 2.
        return texts[(int) (Math.random() * texts.length)];
    }

    public static String randomDrivingAssistantShareText() {
        // The trailing comma adds no element, so there are still 3 entries and indices 0 to 2.
        String[] texts = new String[]{
                "示例应用，我的私人行车数据分析师 http://link.example/3k @示例应用",
                "知己知彼，胜过只了解自己。示例应用，我的智能行车助手 http://link.example/3k @示例应用",
                "了解车，更懂我。示例应用，我的智能行车伴侣 http://link.example/3k @示例应用",
        };
        return texts[(int) (Math.random() * texts.length)];
    }

    /**
     * The buttons share through shareWithLocalImage, so a local image already on the content is
     * used without downloading.
     */
    public static void showShareChoices(FragmentActivity activity, ShareContent shareContent, boolean forPC, ShareCallback callback) {
        View.OnClickListener[] listeners = buildShareListeners(activity, shareContent, callback);
        showShareDialog(activity, forPC, listeners);
    }

    /**
     * The buttons share through shareContent, so a share image URL on the content wins over any
     * local image.
     */
    public static void showDirectShareDialog(FragmentActivity activity, ShareContent shareContent, boolean forPC, ShareCallback callback) {
        View.OnClickListener[] listeners = buildDirectShareListeners(activity, shareContent, callback);
        showShareDialog(activity, forPC, listeners);
    }

    //指定选中
    public static void showShareDialogAt(FragmentActivity activity, ShareContent shareContent, boolean forPC, ShareCallback callback, int selectedIndex) {
        // Same listeners as showShareChoices; selectedIndex is passed to the dialog instead of 0.
        View.OnClickListener[] listeners = ShareUtils.buildShareListeners(activity, shareContent, callback);
        ShareUtils.showShareDialogSelected(activity, forPC, listeners, selectedIndex);
    }

    public static void showShareDialog(FragmentActivity activity, boolean forPC, View.OnClickListener[] listeners) {
        // icons, ids, labels and listeners are parallel arrays. Index 0 is WEIXIN and index 1 is
        // FRIEND_CIRCLE, matching the order both listener builders return.
        int[] icons = {R.drawable.share_wechat_icon, R.drawable.share_moments_icon};
        int[] ids = {R.id.share_wechat_button, R.id.share_moments_button};
        String messageText = "微信好友";
        String messageText2 = "朋友圈";

        // The 0 argument is the selected index, the same one showShareDialogSelected exposes.
        CustomDialogFragment fragment = CustomDialogFragment.newInstanceWithListeners(forPC, ids, icons, new String[]{messageText, messageText2}, 0, listeners);
        // Uses the same fragment tag as the multi-image dialog in ShareImageSubscriber.
        fragment.show(activity.getSupportFragmentManager(), "fragment_share");
    }


    public static void shareTwoScreenshots(final Context context, final ShareContent shareContent, final ScreenShotConfig[] configs) {
        // Exactly two configs are required; any other input returns silently.
        if (context == null || shareContent == null || configs == null || configs.length != 2) return;
        ScreenShotTask task = new ScreenShotTask(context, configs);
        task.setTaskListener(new ScreenShotTask.ScreenShotCallback() {
            @Override
            public void onSuccess(ScreenShotConfig[] results) {
                // Paths are read from the configs passed in, not from the results argument. If
                // either save path is null, the method stops without sharing. In that case the
                // first screenshot may already have been media-scanned.
                String[] imagePaths = new String[2];
                for (int i = 0; i < 2; i++) {
                    imagePaths[i] = (configs[i] == null) ? null : configs[i].savePath;
                    if (imagePaths[i] == null) return;
                    ImageUtils.scanMedia(context, imagePaths[i]);
                }
                // The first screenshot becomes the content image and the second goes to
                // TimeLineShareFragment as a separate path. The cast requires the context to be a
                // FragmentActivity.
                shareContent.setImageByLocalRes(imagePaths[0]);
                TimeLineShareFragment.newInstance(shareContent, imagePaths[1]).show(((FragmentActivity) context).getSupportFragmentManager(), "fragment_timeline_share");
            }

            @Override
            public void onError(ScreenShotTask.SnapError error) {
                String message = getErrorMessage(error);
                // Only a non-null message is toasted; otherwise the error passes with no feedback.
                if (message != null) {
                    ToastUtils.makeTextWithDuration(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setShowProgress(true);
        task.execute();
    }

    public static void shareScreenshot(final FragmentActivity activity, final ShareContent shareContent, final ScreenShotConfig config, final ShareCallback callback) {
        // Passes post as true, so the screenshot task always shows progress.
        shareScreenshotWithOptions(activity, shareContent, config, true, callback);
    }

    public static void shareScreenshotWithOptions(final FragmentActivity activity, final ShareContent shareContent, final ScreenShotConfig config, boolean post, final ShareCallback callback) {
        if (activity == null || shareContent == null || config == null) return;
        // post only controls the progress indicator of this single-config screenshot task.
        ScreenShotTask task = new ScreenShotTask(activity, new ScreenShotConfig[]{config});
        task.setTaskListener(new ScreenShotTask.ScreenShotCallback() {
            @Override
            public void onSuccess(ScreenShotConfig[] configs) {
                // The path comes from the config passed in; a null path ends the share silently.
                String saveFile = config.savePath;
                if (saveFile == null) return;
                shareContent.setImageByLocalRes(saveFile);
                // The dialog uses forPC false and buildShareListeners, so the saved file is shared
                // as a local image with no download. The media scan is requested after the dialog.
                ShareUtils.showShareDialog(activity, false, ShareUtils.buildShareListeners(activity, shareContent, callback));
                ImageUtils.scanMedia(activity, saveFile);
            }

            @Override
            public void onError(ScreenShotTask.SnapError error) {
                String message = getErrorMessage(error);
                if (message != null) {
                    ToastUtils.makeTextWithDuration(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setShowProgress(post);
        task.execute();
    }

    public static View.OnClickListener[] buildDirectShareListeners(final Activity activity, final ShareContent shareContent, final ShareCallback callback) {
        return new View.OnClickListener[]{
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onStart is sent before shareContent. The callback therefore hears a
                        // start even when shareContent then returns early for a finishing activity
                        // or null content.
                        if (callback != null)
                            callback.onStart(ShareChannel.WEIXIN);
                        shareContent(activity, shareContent, ShareChannel.WEIXIN, callback);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) callback.onStart(ShareChannel.FRIEND_CIRCLE);
                        shareContent(activity, shareContent, ShareChannel.FRIEND_CIRCLE, callback);
                    }
                }
        };
    }

    /**
     * Same as buildDirectShareListeners, except that both buttons share through
     * shareWithLocalImage.
     */
    public static View.OnClickListener[] buildShareListeners(final Activity activity, final ShareContent shareContent, final ShareCallback callback) {
        return new View.OnClickListener[]{
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null)
                            callback.onStart(ShareChannel.WEIXIN);
                        shareWithLocalImage(activity, shareContent, ShareChannel.WEIXIN, callback);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) callback.onStart(ShareChannel.FRIEND_CIRCLE);
                        shareWithLocalImage(activity, shareContent, ShareChannel.FRIEND_CIRCLE, callback);
                    }
                }
        };
    }

    /**
     * 指定选中
     */
    public static void showShareDialogSelected(FragmentActivity activity, boolean forPC, View.OnClickListener[] listeners, int selectedIndex) {
        // Same dialog as showShareDialog with a chosen selected index. The arrays hold two
        // entries: index 0 is WEIXIN and index 1 is FRIEND_CIRCLE.
        int[] icons = {R.drawable.share_wechat_icon, R.drawable.share_moments_icon};
        int[] ids = {R.id.share_wechat_button, R.id.share_moments_button};
        String messageText = "微信好友";
        String messageText2 = "朋友圈";

        CustomDialogFragment fragment = CustomDialogFragment.newInstanceWithListeners(forPC, ids, icons, new String[]{messageText, messageText2}, selectedIndex, listeners);
        fragment.show(activity.getSupportFragmentManager(), "fragment_share");
    }

    /**
     * Default callback built by createShareCallback. It shows a toast for success, failure, cancel
     * and prepared, and friendsMode switches to the friendlier wording. After a success with a
     * page, it runs a ShareTask with the channel mapped by toApiChannel. onStart and onOvertime do
     * nothing.
     */
    public static class ShareCallbackImpl implements ShareCallback {
        private Context context;
        private SharePage page;
        private long pageId;
        private boolean friendsMode;

        public ShareCallbackImpl(Context context, SharePage page, long pageId, boolean friendsMode) {
            this.context = context;
            this.page = page;
            this.pageId = pageId;
            this.friendsMode = friendsMode;
        }

        @Override
        public void onStart(ShareChannel shareChannel) {
        }

        @Override
        public void onSuccess(ShareChannel shareChannel, String extraData) {
            ToastUtils.makeText(context, friendsMode ? "推荐成功啦~朋友们会很感激你!" : "分享成功").show();
            // With no page, no ShareTask runs, but the success toast still shows.
            if (page != null) {
                APIShareChannel aShareChannel = toApiChannel(shareChannel);
                new ShareTask(context, aShareChannel, page, pageId).execute();
            }
        }

        @Override
        public void onOvertime(ShareChannel shareChannel, String extraData) {
        }

        @Override
        public void onFailed(ShareChannel shareChannel, String extraData) {
            ToastUtils.makeText(context, friendsMode ? "分享出了状况，马上再试一次吧!" : "分享失败").show();
        }

        @Override
        public void onCanceled(ShareChannel shareChannel, String extraData) {
            ToastUtils.makeText(context, friendsMode ? "怎么取消了？朋友们都在翘首以盼啊！" : "分享已取消").show();
        }

        @Override
        public void onPrepared(ShareChannel shareChannel, String extraData) {
            // Toasts through AppContext rather than the stored context, and the text is the same
            // whatever friendsMode is.
            ToastUtils.makeText(AppContext.getContext(), "应用不存在或版本低，请下载最新版应用").show();
        }
    }
}
