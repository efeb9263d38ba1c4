/*
 * Shows a translucent, title-less dialog with a dimmed background, an optional top image and a set
 * of ImageAndTextView items built from arrays passed as fragment arguments. onCreateView inflates
 * the layout, builds the items and starts the fade-in and slide-in animations. Items without their
 * own listener, the close button and taps on the background all start the slide-out and report the
 * clicked view's id to the host activity. onAttach requires that activity to implement
 * CustomDialogClickListener. The fragment is dismissed only when the slide-out animation ends.
 */
package cn.briletia.martin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.Logger;
import cn.briletia.core.R;

import com.gyf.immersionbar.ImmersionBar;

public class CustomDialogFragment extends DialogFragment{
    private ImageView imageView;
    private CustomDialogClickListener clickListener;
    /**
     * Per-item click handlers, held only in this field and not in the arguments Bundle. When null,
     * every item uses defaultListener.
     */
    private View.OnClickListener[] itemListeners;
    private View.OnClickListener defaultListener;

    LinearLayout rootLayout;
    LinearLayout contentContainer;
    LinearLayout buttonContainer;

    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_custom_dialog, container, false);
        contentContainer = rootLayout.findViewById(R.id.content_container);
        buttonContainer = rootLayout.findViewById(R.id.button_container);
        imageView = rootLayout.findViewById(R.id.image);
        View btnClose = rootLayout.findViewById(R.id.view_title_btn);
        imageView.setVisibility(View.VISIBLE);
        // Starts the exit animation and immediately reports the clicked view's id. A tap on the
        // background reports the root layout's id.
        defaultListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
                clickListener.onDialogClick(v.getId());
            }
        };
        btnClose.setOnClickListener(defaultListener);
        rootLayout.setOnClickListener(defaultListener);

        return rootLayout;
    }

    private void showEnterAnimation() {
        Animation alphaAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), android.R.anim.fade_in);
        // The dim background is applied to the root, which fades in while the content container
        // slides up from the bottom.
        rootLayout.setBackgroundResource(R.color.dialog_dim_bg);
        rootLayout.startAnimation(alphaAnimation);

        Animation enterAnimation = AnimationUtils.loadAnimation(AppContext.getContext(),
                R.anim.slide_in_bottom);
        contentContainer.startAnimation(enterAnimation);
    }

    /**
     * Dismissal happens only in the slide-out's end callback, and that animation starts only when
     * the content container is visible. Otherwise only the root fades.
     */
    private void hideWithAnimation() {
        Animation alphaAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), android.R.anim.fade_out);
        rootLayout.startAnimation(alphaAnimation);
        Animation exitAnimation = AnimationUtils.loadAnimation(AppContext.getContext(),
                R.anim.slide_out_bottom);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The state-loss variant lets dismissal go through even after the host has saved
                // its state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (contentContainer != null && contentContainer.getVisibility() == View.VISIBLE) {
            contentContainer.startAnimation(exitAnimation);
        }
    }

    public static CustomDialogFragment newInstance(boolean toDismiss, int[] buttonIds, int[] iconIds, String[] buttonTexts){
        //toDismiss如何使用？
       return newInstanceWithListeners(toDismiss, buttonIds, iconIds, buttonTexts, 0, null);
    }

    public static CustomDialogFragment newInstanceWithListeners(boolean toDismiss,
                                                                int[] buttonIds,
                                                                int[] iconIds,
                                                                String[] buttonTexts,
                                                                int topIcon,
                                                                View.OnClickListener[] itemListeners) {
        CustomDialogFragment f =  new CustomDialogFragment();

        Bundle args = new Bundle();
        // Only the three arrays and the top icon go into the Bundle. They are matched to each
        // other by index.
        args.putIntArray("ids", buttonIds);
        args.putIntArray("icons", iconIds);
        args.putStringArray("names", buttonTexts);
         args.putInt("image", topIcon);
        f.setArguments(args);
        f.setItemListeners(itemListeners);

        return f;
    }

    protected void loadItems() {
        Bundle args = getArguments();
        int[] ids = args.getIntArray("ids");
        int[] icons = args.getIntArray("icons");
        int image = args.getInt("image");
        String[] names = args.getStringArray("names");
        addItems(buttonContainer, ids, icons, names,itemListeners);

        // A topIcon of 0, as from newInstance, leaves the image view without a resource.
        if (image > 0) {
            imageView.setImageResource(image);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    protected void addItems(LinearLayout container, int[] ids, int[] icons, String[] names, View.OnClickListener[] itemListeners) {
        addItemViews(container, ids, icons, names, itemListeners, true);
    }

    /**
     * Example: with listeners and withExitAnimation true, tapping item 2 starts the slide-out and
     * then calls itemListeners[2], and the host's onDialogClick is not called. With
     * withExitAnimation false, the listener is set directly and no exit animation starts.
     */
    protected void addItemViews(LinearLayout container, int[] ids, int[] icons, String[] names, View.OnClickListener[] itemListeners, boolean withExitAnimation) {
        // icons, names and any listener array must each hold at least ids.length entries.
        int len = ids.length;
        for (int i = 0; i < len; i++) {
            ImageAndTextView bt = new ImageAndTextView(getActivity());
            bt.setId(ids[i]);
            bt.setImageResource(icons[i]);
            bt.setText(names[i]);
            if (itemListeners == null) {
                bt.setOnClickListener(defaultListener);
            }
            else {
                if (withExitAnimation) {
                    // Copied into a final local so the anonymous listener can capture it.
                    final View.OnClickListener itemListener = itemListeners[i];
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideWithAnimation();
                            itemListener.onClick(v);
                        }
                    });
                }
                else {
                    bt.setOnClickListener(itemListeners[i]);
                }
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            container.addView(bt, params);
        }
    }

    public void setItemListeners(View.OnClickListener[] listeners) {
        itemListeners = listeners;
    }

    @Override
    public void onViewCreated ( @NonNull  View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Any failure of the status bar setup is logged and ignored, so the dialog still shows.
        try {
            ImmersionBar.with(this).fitsSystemWindows(false).init();
        } catch (Exception e) {
            Logger.debugWithTag("ImmersionBar error", e.getMessage());
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface fails here, at attach time,
            // rather than on the first click.
            clickListener = (CustomDialogClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement CustomDialogClickListener");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog ( Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested on the new dialog before any content view is set, as the window feature API
        // requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views must exist before loadItems fills them and before the enter animations start.
        View rootView = createContentView(inflater, container);
        loadItems();
        showEnterAnimation();

        return rootView;
    }

    public interface CustomDialogClickListener {
        void onDialogClick(int id);
    }
}
