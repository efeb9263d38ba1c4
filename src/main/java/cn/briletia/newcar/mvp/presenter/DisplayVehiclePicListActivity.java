/*
 * Shows a car series' pictures full screen. The first page of pictures arrives serialized in the
 * launch intent, along with the series id, colour, type and next page, and loadMore fetches later
 * pages with those same parameters. The current large image can be saved to the public Pictures
 * directory. downloadAndSaveImage runs Glide's blocking fetch and the file write on an IO thread,
 * then shows a toast on the app scheduler once the save completes. The query button opens the
 * price inquiry URL, and browse and click events go to SensorsTracker.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.inner.schedulers.AppSchedulers;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.newcar.model.VehiclePicData;
import cn.briletia.newcar.model.VehiclePicList;
import cn.briletia.newcar.mvp.view.VehiclePicView;

import app.newcar.api.NewCarApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DisplayVehiclePicListActivity extends RewriteLifecycleActivity<VehiclePicView> implements VehiclePicView.LoadMoreListener {
    public static final String EXTRA_CSID = "extra_csid";
    public static final String EXTRA_NEXT_PAGE = "extra_next_page";
    public static final String EXTRA_PIC_INDEX = "extra_pic_index";
    public static final String EXTRA_SELECTED_COLOR = "extra_selected_color";
    public static final String EXTRA_TYPE_VAL = "extra_type_val";
    public static final String EXTRA_VEHICLE_PIC_LIST = "extra_vehicle_pic_list";
    public static final String EXTRA_VEHICLE_STYEL_NAME = "extra_vehicle_style_name";

    private String csid;
    private String selectedColor;
    private String typeVal;
    /**
     * Page that loadMore asks for next; 0, whether from the intent or from a response, means no
     * more pages.
     */
    private int nextPage;
    private String titleName;
    private String queryPriceUrl;
    private String queryPriceTitle;
    private String styleName;

    //埋点
    private void trackPictureDetailView(String carModels) {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-图片详情页")
                .putString(AnalyticsEventKeys.Common.reMarks, carModels)
                .send();
    }

    private void trackBottomPriceClick(String pageButton, String carModels, String carDetail) {
        SensorsTracker.create("bottomPriceClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型图片页")
                .putString(AnalyticsEventKeys.NewCar.elementPosition, pageButton)
                .putString(AnalyticsEventKeys.NewCar.carModels, carModels)
                .putString(AnalyticsEventKeys.NewCar.carDetail, carDetail)
                .send();
    }

    @Override
    protected VehiclePicView getViewIns() {
        return new VehiclePicView(this, this);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Index of the picture shown first; it defaults to 0 when the extra is missing.
        int picIndex = intent.getIntExtra(EXTRA_PIC_INDEX, 0);
        titleName = intent.getStringExtra("extra_title_name");
        mViewIns.setPicTitle(titleName);
        mViewIns.setCarName(intent.getStringExtra("extra_price_range"));

        // The price query URL and title are kept for the query button.
        queryPriceUrl = intent.getStringExtra("extra_query_price_url");
        queryPriceTitle = intent.getStringExtra("extra_query_price_title");
        nextPage = intent.getIntExtra(EXTRA_NEXT_PAGE, 0);
        csid = intent.getStringExtra(EXTRA_CSID);
        selectedColor = intent.getStringExtra(EXTRA_SELECTED_COLOR);
        typeVal = intent.getStringExtra(EXTRA_TYPE_VAL);
        styleName = intent.getStringExtra(EXTRA_VEHICLE_STYEL_NAME);

        // getSerializableExtra returns null when the extra is absent, and that value is passed to
        // showPics unchanged.
        VehiclePicData vehiclePicData = (VehiclePicData) intent.getSerializableExtra(EXTRA_VEHICLE_PIC_LIST);
        mViewIns.showPics(vehiclePicData, picIndex);

        mViewIns.setClickListeners(this, R.id.uiv_query);
        mViewIns.setClickListeners(this, R.id.btn_download_to_gallery);
        // When the intent gives no next page, or 0, paging is off from the start.
        if (nextPage == 0) {
            mViewIns.markNoMoreData();
        }
    }

    //发送埋点
    @Override
    public void _onResume() {
        super._onResume();
        trackPictureDetailView(styleName);
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_to_gallery:
                mViewIns.trackPicSlide("新车-图片详情页-下载图标", "");
                downloadAndSaveImage();
                break;
            case R.id.uiv_query:
                trackBottomPriceClick("新车-图片详情页-询底价按钮", styleName, "");
                // A blank title is passed as null rather than as an empty string.
                RedirectUtils.openUrl(this, queryPriceUrl, (StringUtils.isBlank(queryPriceTitle)) ? null: queryPriceTitle);
                break;
        }
        super._onClick(v);
    }

    private void downloadAndSaveImage() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // A failed download or save is passed to onError, so the success toast only
                // follows a completed save.
                try {
                    loadAndSaveBitmap(mViewIns.getCurrentBigImage());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AppSchedulers.defaultScheduler()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                showSaveSuccessToast();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    /**
     * into(SIZE_ORIGINAL, SIZE_ORIGINAL) returns a FutureTarget whose get() blocks until the
     * full-size bitmap is decoded, so this must run off the main thread. Any failure is rethrown
     * unchecked and reaches the subscriber's onError.
     */
    private void loadAndSaveBitmap(String imageUrl) {
        try {
            FutureTarget<Bitmap> futureTarget = Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

            Bitmap bm = futureTarget.get();
            // A null bitmap skips the save without throwing.
            if (bm != null) {
                saveImageToGallery(bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void showSaveSuccessToast() {
        ToastUtils.makeText(this, "已成功保存在相册中").show();
    }

    @Override
    public void loadMore() {
        // Uses the same series id, colour and type with the stored nextPage. A null response or
        // null picData leaves nextPage and the pictures unchanged.
        new ApiJob<VehiclePicList>(NewCarApi.getVehiclePics(csid, selectedColor, typeVal, nextPage))
                .onSuccess(new Action1<VehiclePicList>() {
                    @Override
                    public void call(VehiclePicList vehiclePicList) {
                        if (vehiclePicList != null && vehiclePicList.getPicData() != null) {
                            // The response's next page overwrites the stored one, and 0 switches
                            // the view to no-more-data.
                            nextPage = vehiclePicList.getPicData().getNextPage();
                            mViewIns.addPics(vehiclePicList.getPicData());
                            if (nextPage == 0) {
                                mViewIns.markNoMoreData();
                            }
                        }
                    }
                }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        }).execute();
    }

    /**
     * Writes a JPEG into the public Pictures directory, named with the current epoch milliseconds
     * plus ".jpg".
     */
    public void saveImageToGallery(Bitmap bmp) {
        File newFile;
        String fileName;
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        fileName = System.currentTimeMillis() + ".jpg";
        newFile = new File(appDir, fileName);
        // The stream is closed in the finally block whether or not the write succeeded; errors
        // while closing are only printed.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            // JPEG at quality 100; if the write fails, the later MediaStore insert and scan are
            // skipped.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("Bitmap compress failed");
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // insertImage returns null when the insert fails; a FileNotFoundException is only printed
        // and also leaves this null.
        String insertedUri = null;
        try {
            // insertImage copies the file into MediaStore; the scan broadcast indexes the file
            // written here only when that insert fails.
            insertedUri = MediaStore.Images.Media.insertImage(getContentResolver(), newFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (insertedUri == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newFile.getPath())));
            sendBroadcast(intent);
        }
    }


}
