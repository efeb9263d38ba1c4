/*
 * Holds main-page dialog popups back until a batch ends. Between beginPopupBatch and the matching
 * endPopupBatch, callers put at most one Runnable per PopupType into a slot array. When the
 * outermost batch ends, the slots run in enum order, and each run stores the current time in
 * preferences. Dispatch needs the page to be resumed and ClipboardUtil.enabled to be false;
 * otherwise the tasks stay pending for onResume.
 */
package cn.briletia.martin.mvp.presenter.mainpage;

import android.content.Context;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.util.ClipboardUtil;

public class MainPageIndepentUI extends DialogHelper {
    private boolean popupBlocked;
    private boolean resumed;
    public enum PopupType {
        Permission,
        Update,
        SwitchCity,
        Event,
        DSP,
    }

    public MainPageIndepentUI(Context context) {
        super(context);
    }

    private static final String lastPopupTimeKey = PrefKeys.getKey("pref_key_last_dialog_popup_time");
    private int lockDepth = 0;

    private Runnable[] popupTasks;

    public void setPopupTask(PopupType type, Runnable runnable) {
        // Outside a batch the array is null and the runnable is dropped; a second call for the
        // same type overwrites the first.
        if (popupTasks != null)
            popupTasks[type.ordinal()] = runnable;
    }

    void clearPopupTasks() {
        popupTasks = null;
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Starts collecting popup tasks; batches may be nested.
     */
    public void beginPopupBatch() {
        // Clamps a depth that unmatched endPopupBatch calls pushed below zero, so the next begin
        // allocates again.
        if (lockDepth < 0) lockDepth = 0;
        if (lockDepth == 0) {
            // Only the outermost begin allocates, with one slot per PopupType ordinal; nested
            // begins keep what is already collected.
            popupTasks = new Runnable[PopupType.values().length];
        }
        lockDepth++;
    }

    /**
     * Ends a batch and runs the collected popups once the outermost batch ends.
     */
    public void endPopupBatch() {
        // Marks that a batch has ended, so onResume can dispatch if the page was paused at this
        // point.
        popupBlocked = true;
        --lockDepth;
        if (lockDepth == 0) {
            dispatchPopups();
        }
    }

    public void onResume() {
        resumed = true;
        if (popupBlocked && lockDepth <= 0) {
            dispatchPopups();
        }
    }

    private void dispatchPopups() {
        if (popupTasks != null && resumed && !ClipboardUtil.enabled) {
            for (Runnable r : popupTasks) {
                if (r != null) {
                    r.run();
                    recordPopupTime();
                }
            }
            // Cleared only after running, so each task runs once; when the guard fails, the tasks
            // are kept for a later onResume.
            clearPopupTasks();
        }
    }

    void recordPopupTime() {
        PreferenceUtils.putLong(lastPopupTimeKey, System.currentTimeMillis());
    }
}
