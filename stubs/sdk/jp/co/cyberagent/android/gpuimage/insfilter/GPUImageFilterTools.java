package jp.co.cyberagent.android.gpuimage.insfilter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Stand-in for the filter tools of the GPUImage fork the app was built with (the fork is served by
 * no registry; upstream GPUImage 2.1.0 is, and keeps these tools in its sample app only): the
 * filters offered in the editor, built from GPUImage 2.1.0's own filters, and an adjuster that
 * maps a 0..100 slider to each filter's strength.
 */
public final class GPUImageFilterTools {
    private GPUImageFilterTools() {
    }

    public enum FilterType {
        NONE, GRAYSCALE, SEPIA, CONTRAST, SATURATION, BRIGHTNESS, SHARPEN, VIGNETTE
    }

    /**
     * Names and types read by the same index.
     */
    public static class FilterList {
        public final List<String> names = new ArrayList<>();
        public final List<FilterType> filters = new ArrayList<>();

        public void addFilter(String name, FilterType filter) {
            names.add(name);
            filters.add(filter);
        }
    }

    public static FilterList getFilterList() {
        FilterList list = new FilterList();
        list.addFilter("原图", FilterType.NONE);
        list.addFilter("黑白", FilterType.GRAYSCALE);
        list.addFilter("怀旧", FilterType.SEPIA);
        list.addFilter("对比", FilterType.CONTRAST);
        list.addFilter("鲜艳", FilterType.SATURATION);
        list.addFilter("明亮", FilterType.BRIGHTNESS);
        list.addFilter("锐化", FilterType.SHARPEN);
        list.addFilter("暗角", FilterType.VIGNETTE);
        return list;
    }

    /**
     * The sample picture shown for a filter in the list.
     */
    public static int getFilterDemoRes(FilterType type) {
        return cn.briletia.martin.R.drawable.gpuimage_filter_demo;
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case CONTRAST:
                return new GPUImageContrastFilter(2.0F);
            case SATURATION:
                return new GPUImageSaturationFilter(1.5F);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.2F);
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case NONE:
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * Sets the strength of a filter from a 0..100 slider; filters without a strength ignore it.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public boolean canAdjust() {
            return !(filter instanceof GPUImageGrayscaleFilter) && filter != null
                    && filter.getClass() != GPUImageFilter.class;
        }

        public void adjust(int percentage) {
            float share = Math.max(0, Math.min(100, percentage)) / 100F;
            if (filter instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) filter).setIntensity(share * 2F);
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(share * 4F);
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(share * 2F);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(share * 2F - 1F);
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(share * 8F - 4F);
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(1F - share);
            }
        }
    }
}
