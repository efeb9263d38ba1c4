/*
 * Translucent, dimmed guide that pages through three fixed images in a ViewPager. Its finish
 * button appears only on the last page, and tapping it dismisses the guide. Outside taps do not
 * close it. Any dismissal is passed on to an optional GuideDismissListener, and the status bar
 * switches to dark icons once the view is created.
 */
package cn.briletia.oil.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.AppContext;
import cn.briletia.core.R;

import com.gyf.immersionbar.ImmersionBar;

public class AiScanGuideDialog extends DialogFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private View finishButton;
    private View rootView;
    private GuideDismissListener dismissListener;

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme with no title bar lets what is behind show through the dim.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // dimAmount is on a 0-to-1 scale, where 1 is fully dark.
        lp.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the application context when the fragment has no activity.
        rootView = View.inflate(getActivity() == null ? AppContext.getContext() : getActivity(), R.layout.layout_dialog_ai_oil_guide, null);
        finishButton = rootView.findViewById(R.id.btn_ai_scan_guide_dialog_finish);
        // INVISIBLE hides the button while keeping its layout space. It starts hidden because
        // onPageSelected does not fire for the initial page 0.
        finishButton.setVisibility(View.INVISIBLE);
        finishButton.setOnClickListener(this);
        viewPager = rootView.findViewById(R.id.vp_ai_scan_guide_dialog_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // With three pages the button shows only at position 2 and hides again if the user
                // swipes back.
                if (position == pagerAdapter.getCount() - 1) {
                    finishButton.setVisibility(View.VISIBLE);
                } else {
                    finishButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after the base dismissal on every dismissal path, not only the finish button.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .init();
    }

    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at three; instantiateItem has an image only for positions 0 to 2.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the ImageView itself, because instantiateItem returns it.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated with attachToRoot false because the page is added to the container
            // explicitly below, as the pager expects.
            ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.layout_ai_oil_guide_dialog_pager_item, container, false);
            switch (position) {
                case 0:
                    imageView.setImageResource(R.mipmap.img_ai_guide_first);
                    break;
                case 1:
                    imageView.setImageResource(R.mipmap.img_ai_guide_second);
                    break;
                case 2:
                    imageView.setImageResource(R.mipmap.img_ai_guide_third);
                    break;
            }
            container.addView(imageView);
            return imageView;
        }
    }

    public void setGuideDismissListener(GuideDismissListener listener) {
        dismissListener = listener;
    }

    public interface GuideDismissListener {
        void onDismiss();
    }
}
