/*
 * Receives the downloaded image files and opens the multi-image share dialog over them. It then
 * closes the loading dialog that was shown during the download. The dialog's buttons come back
 * through ShareImageListener, which reads this object's activity and callback.
 */
package cn.briletia.martin.util;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.ShareImageDialogFragment;
import cn.briletia.share.ShareCallback;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

class ShareImageSubscriber implements Action1<List<File>> {
    final ShareContent content;
    final ShareCallback callback;
    final FragmentActivity activity;
    final LoadingDialog loadingDialog;

    ShareImageSubscriber(final ShareContent content, final FragmentActivity activity,
                         final ShareCallback callback, final LoadingDialog loadingDialog) {
        this.content = content;
        this.activity = activity;
        this.callback = callback;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void call(List<File> files) {
        ShareImageDialogFragment dialogFragment = ShareImageDialogFragment.Factory.create(content, files);
        dialogFragment.setListener(new ShareImageListener(this));
        dialogFragment.show(activity.getSupportFragmentManager(), "fragment_share");
        // This runs after show, so the loading dialog stays up until the share dialog has been
        // requested. The loading dialog was made cancelable, so the IfShowing form covers a user
        // who already dismissed it.
        loadingDialog.dismissIfShowing();
    }
}
