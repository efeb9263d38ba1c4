/*
 * A base dialog that hosts a subclass layout inside a shared frame with a close button.
 * onCreateView inflates the frame and inflates getLayoutRes into its dialog_content container.
 * After layout, a posted pass shrinks that container to fit within 95% of the screen width and 65%
 * of the screen height, and initContent then lets the subclass bind its views. The root view's
 * touch listener dismisses the dialog on a touch outside the content when dismissOnOutsideTouch is
 * true. The dialog uses a translucent no-title style and turns off the system's own cancel on
 * outside touch.
 */
package cn.briletia.martin.activity.base;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import cn.briletia.common.AppContext;
import cn.briletia.martin.util.Dialogs;

import com.kwad.sdk.R;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    private boolean dismissOnOutsideTouch = false;
    private boolean adjustSize = true;
    private View contentView;

    /**
     * Runs from a posted Runnable so that getWidth and getHeight hold measured sizes. Example: on
     * a 1080x2340 screen the limits are 1026x1521, so content 1100 wide is set to 1026 and a
     * height under 1521 is left alone.
     */
    private void adjustContentSize() {
        int windowWidth = 0;
        int windowHeight = 0;

        windowWidth = contentView.getWidth();
        windowHeight = contentView.getHeight();

        // Requires the parent of dialog_content in dialog_fragment_base to be a RelativeLayout;
        // any other parent type fails this cast.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) contentView.getLayoutParams();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxWidth = (int) (dm.widthPixels * 0.95f);
        int maxHeight = (int) (dm.heightPixels * 0.65f);

        // Only shrinks: content smaller than a limit keeps its own size on that axis.
        if (windowWidth > maxWidth) {
            param.width = maxWidth;
        }
        if (windowHeight > maxHeight) {
            param.height = maxHeight;
        }

        contentView.setLayoutParams(param);
    }

    private boolean isTouchOutside(MotionEvent event) {
        switch (event.getAction()) {
            // Only ACTION_DOWN events can count as outside; every other action returns false.
            case MotionEvent.ACTION_DOWN:
                float x = event.getRawX();
                float y = event.getRawY();
                int left = contentView.getLeft();
                int right = contentView.getRight();
                int top = contentView.getTop();
                int bottom = contentView.getBottom();
                // If any bound is 0, for example content touching the parent's left edge, the
                // outside check is skipped.
                if (left > 0 && right > 0 && top > 0 && bottom > 0) {
                    if (x < left || x > right || y > bottom || y < top) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_button) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps are handled only by onTouch, and only when dismissOnOutsideTouch is true.
        dialog.setCanceledOnTouchOutside(false);
        Dialogs.applyDialogStyle(dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_base, container, false);
        view.setOnTouchListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);
        FrameLayout content = view.findViewById(R.id.dialog_content);

        // With a non-null root, View.inflate attaches the layout and returns that root. So
        // contentView is the dialog_content FrameLayout, not the subclass layout, and both sizing
        // and hit testing apply to that container.
        contentView = View.inflate(getActivity() == null ? AppContext.getContext() : getActivity(), getLayoutRes(), content);
        if (adjustSize) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    adjustContentSize();
                }
            });
        }
        initContent(contentView);
        return view;
    }

    protected abstract int getLayoutRes();

    protected abstract void initContent(View content);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (dismissOnOutsideTouch && isTouchOutside(event)) {
            dismiss();
        }
        // Returning false leaves the event unconsumed, so the view keeps handling it as usual.
        return false;
    }
}
