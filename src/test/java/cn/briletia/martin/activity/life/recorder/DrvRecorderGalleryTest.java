package cn.briletia.martin.activity.life.recorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.driving.DrivingDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dashcam gallery, as the recorder's gallery button opens it before anything is recorded:
 * each tab says it has nothing kept, and the tab last chosen is the one the gallery opens on.
 */
@RunWith(RobolectricTestRunner.class)
public class DrvRecorderGalleryTest {

    @Test
    public void emptyGallerySaysSoOnTheTabLastChosen() {
        Application app = RuntimeEnvironment.getApplication();
        for (File kept : listed(new File(DrivingDataManager.dataDir))) {
            kept.delete();
        }
        DrvRecorderGallery gallery = Robolectric.buildActivity(DrvRecorderGallery.class,
                new Intent(app, DrvRecorderGallery.class)).setup().get();
        gallery.findViewById(R.id.video_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(gallery.findViewById(R.id.recorder_list_view)).toString(),
                texts(gallery.findViewById(R.id.recorder_list_view)).contains("暂无存档视频"));

        gallery.findViewById(R.id.image_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(gallery.findViewById(R.id.recorder_list_view)).contains("暂无存档图片"));

        DrvRecorderGallery again = Robolectric.buildActivity(DrvRecorderGallery.class,
                new Intent(app, DrvRecorderGallery.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(again.findViewById(R.id.recorder_list_view)).contains("暂无存档图片"));
    }

    private static File[] listed(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
