package com.kwad.sdk.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the Kuaishou ad SDK's native (self-rendered) ad (vendor aar, not served): its texts,
 * images and source logo, and the click/show registration. The stand-in SDK never returns one.
 */
public interface KsNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogShow();

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
    }

    void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews, AdInteractionListener listener);

    String getAdDescription();

    String getActionDescription();

    List<KsImage> getImageList();

    String getAdSourceLogoUrl(int darkMode);
}
