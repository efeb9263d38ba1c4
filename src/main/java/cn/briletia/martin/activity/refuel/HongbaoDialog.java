package cn.briletia.martin.activity.refuel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.oil.model.OrderHongbao;

/**
 * 支付后的红包：显示红包图，点图交给页面去分享
 */
public class HongbaoDialog extends DialogFragment implements View.OnClickListener {
    private OrderHongbao hongbaoInfo;
    private View.OnClickListener listener;

    public void setHongbaoInfo(OrderHongbao hongbaoInfo) {
        this.hongbaoInfo = hongbaoInfo;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hongbao, container, false);
        AsyncImageView imageView = view.findViewById(R.id.iv_hongbao);
        if (hongbaoInfo != null) {
            imageView.loadImage(hongbaoInfo.getImage_url());
        }
        imageView.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.iv_hongbao && listener != null) {
            listener.onClick(v);
        }
    }
}
