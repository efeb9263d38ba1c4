/*
 * Takes one or more screenshots described by ScreenShotConfig objects on the background executor.
 * For each one it records in saveResults, at the same index, whether ScreenShotter saved it.
 * doInBackground returns 1 only when every config was handled without a null entry or an
 * exception, and -1 otherwise; an OutOfMemoryError also shows a low-memory toast through the
 * progress callback. ScreenShotCallback turns the outcome into onSuccess with all configs or
 * onError with a SnapError, by checking the save flags and that each saved file exists.
 */
package cn.briletia.martin.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;
import cn.briletia.martin.util.screenshot.ScreenShotter;
import cn.briletia.martin.widget.dialog.LoadingDialog;

import java.io.File;
import java.util.concurrent.Executor;

public class ScreenShotTask extends BaseTask {
    protected Context context;
    protected ScreenShotConfig[] screenShots;
    protected boolean[] saveResults;//保存结果,按照顺序同screenShots一一对应

    public ScreenShotTask(Context context, ScreenShotConfig screenShot) {
        // Wraps one config in a one-element array; a null config still gives a one-element array,
        // which executeScreenShots rejects with -1.
        this(context, new ScreenShotConfig[]{screenShot});
    }

    public ScreenShotTask(Context context, ScreenShotConfig[] screenShots) {
        super(context);
        this.context = context;
        this.screenShots = screenShots;
        // Sized to match screenShots so the indices line up; a null array gives an empty results
        // array rather than null.
        this.saveResults = new boolean[screenShots == null ? 0 : screenShots.length];
        // Presets error code -1 with the failure message, the same -1 that doInBackground returns
        // on failure.
        setError(-1, "截图失败");
    }

    @Override
    protected Object doInBackground(Void... values) {
        return executeScreenShots();
    }

    /**
     * Saves the configs in order and stops at the first null config or exception, so entries after
     * the failure stay false. Example: with three configs where the second throws, saveResults
     * ends as {true, false, false} and -1 is returned.
     */
    protected int executeScreenShots() {
        if (screenShots == null || screenShots.length == 0) return -1;
        int size = screenShots == null ? 0 : screenShots.length;
        for (int i = 0; i < size; ++i) {
            try {
                if (screenShots[i] == null) {
                    return -1;
                }
                saveResults[i] = ScreenShotter.getInstance(context).saveScreenshot(screenShots[i]);
            } catch (OutOfMemoryError e) {
                // Signals progress so that onProgressUpdate shows the low-memory toast; the error
                // is then logged and -1 is returned.
                publishProgress();
                Log.v("ScreenShotTask", "OutOfMemoryError", e);
                return -1;
            } catch (Exception e) {
                Log.e("ScreenShotTask", "ScreenShot Failed", e);
                return -1;
            }
        }
        return 1;
    }

    public ScreenShotConfig[] getScreenShots() {
        return screenShots;
    }

    public boolean[] getSaveResults() {
        return saveResults;
    }

    @Override
    protected Dialog createDialog() {
        return new LoadingDialog(context);
    }

    @Override
    protected Executor getExecutor() {
        return BackgroundExecutor.getExecutor();
    }

    @Override
    protected void onProgressUpdate(Object ... values) {
        super.onProgressUpdate(values);
        ToastUtils.makeText(context, "手机内存不足，无法完成截图").show();
    }

    /**
     * NONE_SD means a saved file is missing while external storage is not mounted; NONE_VIEW means
     * there were no configs or results to check.
     */
    public static enum SnapError
    {
        FAILED,
        SUCCESS,
        NONE_SD,
        NONE_VIEW
    }

    /**
     * TaskListener that turns a finished or cancelled task into exactly one onSuccess or onError
     * call; tasks that are not ScreenShotTask instances are ignored.
     */
    public static abstract class ScreenShotCallback implements TaskListener
    {
        @Override
        public void onCancelled(BaseTask task, Object result) {
            if(!(task instanceof ScreenShotTask)) return;

            ScreenShotTask snap_task = (ScreenShotTask) task;
            ScreenShotConfig[] screenShotConfigs = (snap_task).getScreenShots();
            boolean[] results = (snap_task).getSaveResults();
            // A cancelled task that has configs and results reports FAILED; one that has neither
            // reports NONE_VIEW.
            if ( results != null && results.length > 0 && screenShotConfigs != null && screenShotConfigs.length > 0 ){
                onError(SnapError.FAILED);
                return;
            }
            onError(SnapError.NONE_VIEW);
        }

        @Override
        public void onFinished(BaseTask task, Object result) {
            if(!(task instanceof ScreenShotTask)) return;

            ScreenShotTask snap_task = (ScreenShotTask) task;
            ScreenShotConfig[] screenShotConfigs = (snap_task).getScreenShots();
            boolean[] results = (snap_task).getSaveResults();

            // A missing or empty array means nothing was configured, which is reported as
            // NONE_VIEW.
            if ( results == null || results.length <= 0 || screenShotConfigs == null || screenShotConfigs.length <= 0 ){
                onError(SnapError.NONE_VIEW);
                return;
            }
            // Each config must have a true save flag, a non-null savePath and an existing file;
            // the first one that fails decides the error.
            int size = Math.min(results.length, screenShotConfigs.length);
            for (int i = 0; i < size; ++i) {
                ScreenShotConfig config = screenShotConfigs[i];
                if ( !results[i] || config == null || config.savePath == null ){
                    onError(SnapError.FAILED);
                    return;
                }
                File mFile = new File(config.savePath);
                // A missing file is reported as NONE_SD when the external storage state is not
                // MEDIA_MOUNTED, and as FAILED otherwise.
                if ( !mFile.exists() ){
                    // 存储sdcard未挂载
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        onError(SnapError.NONE_SD);
                    }else{
                        onError(SnapError.FAILED);
                    }
                    return;
                }
            }
            // Reached only when every checked config passed.
            onSuccess(screenShotConfigs);
        }

        public abstract void onSuccess(ScreenShotConfig[] screenshots);

        public abstract void onError(SnapError error);

        /**
         * Gives user-facing text for FAILED and NONE_SD; SUCCESS, NONE_VIEW and null all give
         * null.
         */
        public String getErrorMessage(SnapError error){
            if ( error == null ){
                return null;
            }
            String hint = null;
            switch(error)
            {
                case FAILED:
                    hint = "截图失败";
                    break;
                case NONE_SD:
                    hint = "手机未安装SD卡，截图失败";
                    break;
            }
            return hint;
        }
    }
}
