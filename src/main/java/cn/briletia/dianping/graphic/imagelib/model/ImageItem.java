package cn.briletia.dianping.graphic.imagelib.model;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.briletia.common.AppContext;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.insfilter.GPUImageFilterTools;

/**
 * One picked image and its edits: the decoded preview, the chosen filter and its strength, the
 * crop state and the cropped result, and the link it gets once uploaded.
 */
public class ImageItem {
    private Uri uri;
    private String path;
    private String url;
    private String uploadedUrl;
    private Bitmap previewBitmap;
    private Bitmap croppedBitmap;
    private CropState cropState;
    private GPUImageFilterTools.FilterType filterType = GPUImageFilterTools.FilterType.NONE;
    private int progress = 50;

    private Bitmap filteredBitmap;
    private GPUImageFilterTools.FilterType filteredType;
    private int filteredProgress;

    public ImageItem(Uri uri, String path, Bitmap previewBitmap) {
        this.uri = uri;
        this.path = path;
        this.previewBitmap = previewBitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    /**
     * 网络图片地址，本地图片为 null
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUploadedUrl() {
        return uploadedUrl;
    }

    public void setUploadedUrl(String uploadedUrl) {
        this.uploadedUrl = uploadedUrl;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    /**
     * 编辑后的图片，未编辑时为 null
     */
    public Bitmap getBitmap() {
        return croppedBitmap;
    }

    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
    }

    public CropState getCropState() {
        return cropState;
    }

    public void setCropState(CropState cropState) {
        this.cropState = cropState;
    }

    public GPUImageFilterTools.FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUImageFilterTools.FilterType filterType) {
        this.filterType = filterType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * 裁剪过的图片才算处理完成
     */
    public boolean isProcessed() {
        return croppedBitmap != null;
    }

    public boolean isEdited() {
        return filterType != GPUImageFilterTools.FilterType.NONE;
    }

    /**
     * The preview with the chosen filter at the chosen strength; without a filter it is the
     * preview itself. The result is kept until the filter or the strength changes.
     */
    public Bitmap getFilteredBitmap() {
        if (previewBitmap == null || filterType == GPUImageFilterTools.FilterType.NONE) {
            return previewBitmap;
        }
        if (filteredBitmap == null || filteredType != filterType || filteredProgress != progress) {
            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(AppContext.getContext(), filterType);
            new GPUImageFilterTools.FilterAdjuster(filter).adjust(progress);
            GPUImage gpuImage = new GPUImage(AppContext.getContext());
            gpuImage.setFilter(filter);
            filteredBitmap = gpuImage.getBitmapWithFilterApplied(previewBitmap);
            filteredType = filterType;
            filteredProgress = progress;
        }
        return filteredBitmap;
    }
}
