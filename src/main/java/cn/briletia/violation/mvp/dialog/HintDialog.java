package cn.briletia.violation.mvp.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.briletia.martin.R;

/**
 * 提示弹窗：可选的图片、一段提示文字（可含 html 颜色）、取消和确认两个按钮，可选的关闭按钮。
 * 各项在 show() 之前设置，视图创建时再填入。
 */
public class HintDialog extends DialogFragment {

    private boolean showImage;
    private int imageRes = -1;
    private CharSequence message;

    private boolean showCancel;
    private String cancelText;
    private View.OnClickListener cancelListener;

    private boolean showClose;
    private View.OnClickListener closeListener;

    private boolean showConfirm;
    private String confirmText;
    private View.OnClickListener confirmListener;

    public static HintDialog newInstance() {
        return new HintDialog();
    }

    /**
     * @param show     是否显示图片
     * @param imageRes 图片资源，-1 为默认的提示图
     */
    public HintDialog setImage(boolean show, int imageRes) {
        this.showImage = show;
        this.imageRes = imageRes;
        return this;
    }

    public HintDialog setMessage(String message) {
        this.message = message == null ? null : Html.fromHtml(message);
        return this;
    }

    public HintDialog setCancelButton(boolean show, String text, View.OnClickListener listener) {
        this.showCancel = show;
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public HintDialog setConfirmButton(boolean show, String text, View.OnClickListener listener) {
        this.showConfirm = show;
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    public HintDialog setCloseButton(boolean show, View.OnClickListener listener) {
        this.showClose = show;
        this.closeListener = listener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_hint, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = view.findViewById(R.id.hint_image);
        image.setVisibility(showImage ? View.VISIBLE : View.GONE);
        if (showImage && imageRes != -1) {
            image.setImageResource(imageRes);
        }
        ((TextView) view.findViewById(R.id.hint_message)).setText(message);
        bindButton((TextView) view.findViewById(R.id.hint_cancel), showCancel, cancelText, cancelListener);
        bindButton((TextView) view.findViewById(R.id.hint_confirm), showConfirm, confirmText, confirmListener);
        View close = view.findViewById(R.id.hint_close);
        close.setVisibility(showClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    private void bindButton(TextView button, boolean show, String text, final View.OnClickListener listener) {
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        if (text != null && text.length() > 0) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
