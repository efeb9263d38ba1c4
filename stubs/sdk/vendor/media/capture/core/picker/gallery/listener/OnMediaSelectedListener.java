package vendor.media.capture.core.picker.gallery.listener;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for the picker library's listener (see MediaPicker): the picked images and videos.
 */
public interface OnMediaSelectedListener {
    void onMediaSelected(ArrayList<Uri> imagePaths, ArrayList<String> videoPaths, boolean isOriginal);
}
