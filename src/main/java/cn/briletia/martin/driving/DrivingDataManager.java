/*
 * Manages recorded driving files (videos and PNG snapshots) under an external-storage "rec"
 * folder, together with their PNG thumbnails and an in-memory index of DrivingRecord entries keyed
 * by the timestamp parsed from each file name. All disk work runs on a single-thread executor, so
 * loadRecords, cleanCache, saveThumbnails and deletes run one after another in submission order.
 * Changes reach DataListener objects through a Handler on the main looper: what 0 means the index
 * was loaded, and what 1 means one record was added. The index is guarded by synchronizing on
 * records, while snapshot requests queue up in durations until saveThumbnails turns them into PNG
 * files.
 */
package cn.briletia.martin.driving;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import androidx.collection.LongSparseArray;

import cn.briletia.common.io.FileReader;
import cn.briletia.common.util.ImageUtils;
import cn.briletia.martin.activity.life.recorder.DrvRecorderPreference;
import cn.briletia.martin.util.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrivingDataManager {
    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String recordDir = externalStorageRoot + "/cn.briletia.martin/rec";
    public static final String dataDir = recordDir + "/data";
    public static final String thumbnailDir = recordDir + "/thumbnail";
    /**
     * Byte budget for dataDir. It starts at 600 MB and is replaced by the preference value when
     * the singleton is built.
     */
    private static int maxCacheSize = 600 * 1024 * 1024;
    private static DrivingDataManager instance;

    private Context context;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private LongSparseArray<DrivingRecord> records = new LongSparseArray<>();
    /**
     * Maps a snapshot time to the start timestamp of the video it should be taken from, as filled
     * by putDuration.
     */
    private LongSparseArray<Long> durations = new LongSparseArray<>();
    private Handler handler;
    private static List<DataListener> listeners;

    /**
     * Runs on the main looper, so listeners are always called on the UI thread, whichever executor
     * task posted the message.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            Object data = msg.obj;
            switch (what) {
                case 0:
                    notifyDataInit();
                    break;
                case 1:
                    notifyDataInserted(data instanceof DrivingRecord ? (DrivingRecord) data : null);
                    break;
                default:
                    break;
            }
            return false;
        }
    };


    private DrivingDataManager(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(this.context.getMainLooper(), callback);
        maxCacheSize = DrvRecorderPreference.RecorderSettings.getInstance(this.context).getCacheSize();
        listeners = new ArrayList<>();
        // instance is assigned before loadRecords is submitted, because the DrivingRecord
        // constructor calls DrivingDataManager.instance.parseTimestamp from the executor thread.
        instance = this;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                loadRecords();
            }
        });
    }

    /**
     * Asks the media scanner to rescan: the whole external root before Honeycomb, and only dataDir
     * from Honeycomb up to before KitKat. From KitKat on, nothing is sent.
     */
    private void sendMediaMounted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + externalStorageRoot)));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(dataDir))));
        }
    }

    public static class DrivingRecord {
        public String thumbnailPath = "";
        public String videoPath = "";
        public long size = 0;
        public long startTime = 0;
        public long duration = 0;
        public Pair<Integer, Integer> resolution = null;

        /**
         * startTime comes from the file name. For .mp4 files the duration is the file's
         * last-modified time minus that start. For .png snapshots the image size is read instead,
         * and the duration stays 0.
         */
        public DrivingRecord(File thumbnail, File video) {
            this.thumbnailPath = thumbnail.getAbsolutePath();
            this.videoPath = video.getAbsolutePath();
            this.size = video.length();
            this.startTime = DrivingDataManager.instance.parseTimestamp(video.getName());
            if (video.getName().endsWith(".mp4")) {
                duration = video.lastModified() - startTime;
            }
            if (video.getName().endsWith(".png")) {
                this.resolution = ImageUtils.getImageSize(videoPath);
            }
        }

        public String getDateText() {
            if (startTime < 0)
                return "";

            Date date = new Date(this.startTime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm");
            return format.format(date);
        }

        /**
         * Formats durations above 0 and up to 48 hours as [HH:]MM:SS. For example, 3,725,000 ms
         * gives 3725 s, hour 1, remainder 125, minute 2, second 5, so "01:02:05". A duration of
         * 65,000 ms gives "01:05".
         */
        public String getDurationText() {
            if (duration <= 0 || duration > 48 * 3600 * 1000)
                return "";

            long seconds = duration / 1000;
            long hour = seconds / 60 / 60;
            long minuteSecond = seconds % 3600;
            long minute = minuteSecond / 60;
            long second = minuteSecond % 60;

            String result = "";
            if (hour > 0) {
                result += hour < 10 ? "0" : "";
                result += hour;
                result += ":";
            }
            result += minute < 10 ? "0" : "";
            result += minute;

            result += ":";
            result += second < 10 ? "0" : "";
            result += second;

            return result;
        }

        public String getSizeText() {
            String unit;
            long sizeVar = size;

            // Keeps one decimal by scaling by 10 before dividing. For example, 2,345,678 bytes
            // becomes 23, which prints as "2.3MB", and 1,500 bytes prints as "1.5KB". Exactly 1000
            // bytes stays "1000B".
            if (sizeVar > 1000 * 1000) {
                sizeVar = sizeVar * 10 / 1000 / 1000;
                unit = "MB";
            } else if (sizeVar > 1000) {
                sizeVar = sizeVar * 10 / 1000;
                unit = "KB";
            } else
                unit = "B";

            if (unit == "B") {
                return sizeVar + unit;
            } else {
                return sizeVar / 10 + "." + sizeVar % 10 + unit;
            }
        }
    }

    /**
     * Sorts data files newest first, by timestamp parsed from the name, so the oldest files are
     * the ones dropped once the budget runs out. Then it removes thumbnails whose video is gone.
     */
    private void cleanCache(float thresholdSize) throws Exception {
        File dataDirFile = new File(dataDir);
        if (!this.ensureDir(dataDirFile)) return;

        File[] files = dataDirFile.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = parseTimestamp(f1.getName());
                long t2 = parseTimestamp(f2.getName());
                if (t1 == t2) {
                    return 0;
                } else if (t1 > t2) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        long size = 0;
        int fileIndex = 0;
        // For example, with a 600 MB budget and thresholdSize 0.5, files are kept up to 300 MB.
        // Values outside 0..1 (cleanAll passes -1) lift the size limit. Long.MAX_VALUE / 2 leaves
        // room for adding file lengths without overflow.
        long maxSize = (long) (maxCacheSize * (1 - thresholdSize));

        if (thresholdSize < 0 || thresholdSize > 1) {
            maxSize = Long.MAX_VALUE / 2;
        }
        for (File file : files) {
            if (file.isFile()) {
                // fileIndex is only incremented once the size test passes, so at most 100 fitting
                // files are kept. A kept file whose thumbnail cannot be made (makeThumbnail
                // returns false) is deleted along with its index entry, as are empty files and
                // files over the limit.
                if (file.length() + size <= maxSize && ++fileIndex <= 100) {
                    if (file.length() == 0) {
                        makeThumbnail(file, false);
                        synchronized (records) { records.remove(parseTimestamp(file.getName())); }
                        file.delete();
                    } else {
                        if (makeThumbnail(file, true)) {
                            size += file.length();
                        } else {
                            synchronized (records) { records.remove(parseTimestamp(file.getName())); }
                            file.delete();
                        }
                    }

                } else {
                    makeThumbnail(file, false);
                    synchronized (records) { records.remove(this.parseTimestamp(file.getName())); }
                    file.delete();
                }
            }
        }

        File thumbDirFile = new File(thumbnailDir);
        if (!thumbDirFile.exists()) {
            try {
                thumbDirFile.mkdirs();
                FileReader.createNoMediaFile(thumbDirFile);
            } catch (Exception ignored) {
                return;
            }
        }

        File[] thumbnailFiles = thumbDirFile.listFiles();
        for (File thumb : thumbnailFiles) {
            if (".nomedia".equals(thumb.getName())) {
                continue;
            }
            String videoName = this.thumbToVideoName(thumb.getName());
            // thumbToVideoName cannot parse a name shorter than seven characters and returns null.
            // Empty thumbnails, which makeThumbnail leaves when no bitmap could be made, are also
            // removed here.
            if (videoName == null || thumb.length() == 0) {
                thumb.delete();
                continue;
            }
            File correspondingVideo = fileIn(videoName, dataDir);
            if (!correspondingVideo.exists()) {
                thumb.delete();
            }
        }
    }

    /**
     * Grabs one frame per queued durations entry from the matching video and writes it as a PNG
     * into dataDir, named by the snapshot time. The offset from the video start is multiplied by
     * 1000 before being passed to getVideoFrame.
     */
    private void saveThumbnails() {
        int size = durations.size();
        Bitmap bitmap = null;
        FileOutputStream fileOutputStream = null;

        try {
            Thread.sleep(100);

            // Walks backwards so that removing the entry at index i does not shift the entries not
            // yet visited. Entries whose video is missing or yields no frame stay queued. Any
            // exception stops the loop and leaves the remaining entries queued.
            for (int i = size - 1; i >= 0; i--) {
                long time = durations.keyAt(i);
                long initTimestamp = durations.valueAt(i);
                long duration = time - initTimestamp;
                duration *= 1000;

                DrivingRecord record = getRecordSync(initTimestamp);
                if (record == null || record.videoPath == null || !new File(record.videoPath).exists()) {
                    continue;
                }
                bitmap = ImageUtils.getVideoFrame(record.videoPath, duration);
                if (bitmap == null) {
                    continue;
                }
                File thumb = createThumbFile(".png", time);

                thumb.createNewFile();
                fileOutputStream = new FileOutputStream(thumb);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                bitmap.recycle();
                durations.remove(time);
            }
        } catch (Exception e) {
        } finally {
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();

            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private boolean ensureDir(File dir) {
        if (dir == null) return false;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.exists();
    }

    /**
     * The file is named from the current time formatted by TimeUtils, plus the suffix, inside
     * dataDir.
     */
    public static File createVideoFile(String suffix) {
        String filename = TimeUtils.formatFileTimestamp2(System.currentTimeMillis());
        return fileInWithPrefix(suffix, filename, dataDir);
    }

    /**
     * Like createVideoFile but named from the given timestamp. The file also goes into dataDir,
     * where loadRecords later picks it up as a record.
     */
    public static File createThumbFile(String suffix, long timestamp) {
        String filename = TimeUtils.formatFileTimestamp2(timestamp);
        return fileInWithPrefix(suffix, filename, dataDir);
    }

    public static File fileIn(String name, String dir) {
        return fileInWithPrefix("", name, dir);
    }

    public static File fileInWithPrefix(String prefix, String name, String dir) {
        return ensureFile("", prefix, name, dir);
    }

    /**
     * The final name is prefix + suffix + name. Since fileInWithPrefix passes its own arguments
     * shifted by one, fileInWithPrefix(".png", "x", dir) yields "x.png". Only the last directory
     * level is created, and a failure returns null.
     */
    public static File ensureFile(String prefix, String name, String suffix, String dir) {
        File path = new File(dir);
        File file = null;
        try {
            if (!path.exists()) {
                path.mkdir();
            }
            file = new File(path, prefix + suffix + name);
        } catch (Exception e) {
        }
        return file;
    }

    public static DrivingDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DrivingDataManager(context);
        }
        return instance;
    }

    /**
     * With create false, it deletes an existing thumbnail. With create true and no thumbnail yet,
     * it writes one and adds the record to the index. It returns false only when no bitmap could
     * be decoded, which leaves an empty thumbnail file behind. In every other case, including an
     * already existing thumbnail, it returns true without changing the index.
     */
    private boolean makeThumbnail(File videoFile, boolean create) throws Exception {
        File thumb = fileIn(thumbName(videoFile.getName()), thumbnailDir);
        if (thumb.exists() && !create) {
            thumb.delete();
        } else if (!thumb.exists() && create) {
            Bitmap bitmap = null;
            FileOutputStream fileOutputStream = null;
            try {

                if (videoFile.getName().endsWith(".mp4")) {
                    bitmap = ImageUtils.getVideoThumbnail(videoFile.getAbsolutePath(), 1);
                } else if (videoFile.getName().endsWith(".png")) {
                    bitmap = ImageUtils.decodeSampledBitmap(videoFile.getAbsolutePath(), 512, 384);
                } else {
                    bitmap = null;
                }

                thumb.createNewFile();
                fileOutputStream = new FileOutputStream(thumb);

                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }

            } catch (Throwable e) {
                // The bitmap and stream are released before the error is rethrown, so cleanCache's
                // caller sees the failure without leaking the file handle.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                throw e;
            }
            if (bitmap == null) {
                fileOutputStream.close();
                return false;
            }
            bitmap.recycle();
            fileOutputStream.close();

            // add to cache
            putRecord(this.parseTimestamp(videoFile.getName()),
                    new DrivingRecord(thumb, videoFile));
        }
        return true;
    }

    private void notifyDataInit() {
        if (listeners == null) return;
        for (DataListener listener : listeners) {
            listener.onDataInit();
        }
    }

    private void notifyDataInserted(DrivingRecord record) {
        if (listeners == null) return;
        for (DataListener listener : listeners) {
            listener.onDataInserted(record);
        }
    }

    public void removeListener(DataListener listener) {
        if (listener != null && listeners != null) {
            try {
                listeners.remove(listener);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs on the executor so the delete is ordered after any pending load or clean. Failures are
     * swallowed.
     */
    public void deleteAsync(final long timestamp) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteRecord(timestamp);
                } catch (Exception ignored) {
                }
            }
        });
    }

    public DrivingRecord getRecord(long timestamp) {
        synchronized (records) {
            return records.get(timestamp);
        }
    }

    /**
     * Drops everything from the last dot and hands the rest to TimeUtils. A null name or a name
     * without a dot gives -1.
     */
    public long parseTimestamp(String name) {
        if (name != null) {
            int pos = name.lastIndexOf(".");
            if (pos >= 0) {
                return TimeUtils.parseTimestamp(name.substring(0, pos));
            }
        }
        return -1;
    }

    /**
     * Only files known to the index can be deleted. A timestamp with no cached record does
     * nothing.
     */
    public void deleteRecord(long timestamp) {
        DrivingRecord record = getRecord(timestamp);
        if (record == null) return;

        File videoFile = new File(record.videoPath);
        if (videoFile.exists()) {
            videoFile.delete();
        }
        File thumbnailFile = new File(record.thumbnailPath);
        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
    }

    /**
     * Maps a video file name to "THM" + name + ".png". For example, "a.mp4" becomes
     * "THMa.mp4.png". thumbToVideoName reverses this by stripping the first 3 and last 4
     * characters.
     */
    public String thumbName(String videoName) {
        try {
            String prefix = "THM";
            String suffix = ".png";
            return prefix + videoName + suffix;
        } catch (Exception e) {
            return null;
        }
    }

    public String thumbToVideoName(String thumbName) {
        String videoName;
        try {
            videoName = thumbName.substring(3, thumbName.length() - 4);
        } catch (Exception e) {
            return null;
        }
        return videoName;
    }

    public void putDuration(long time, long initTimestamp) {
        synchronized (durations) {
            durations.put(time, initTimestamp);
        }
    }

    public void addListener(DataListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener))
            listeners.add(listener);
    }


    public void clearRecords() {
        synchronized (records) {
            records.clear();
        }
    }

    public static interface DataListener {
        public void onDataInit();

        public void onDataInserted(DrivingRecord record);
    }

    public DrivingRecord getRecordSync(long timestamp) {
        synchronized (records) {
            return records.get(timestamp);
        }
    }

    /**
     * Rebuilds the index from dataDir, adding only non-empty files whose thumbnail is a valid
     * image. When the thumbnail is invalid, only the thumbnail is deleted and the data file is
     * kept. If dataDir did not exist, it is created and the method returns without posting message
     * 0.
     */
    void loadRecords() {
        clearRecords();

        File root = new File(dataDir);
        if (!root.exists()) {
            try {
                root.mkdirs();
            } catch (RuntimeException ignored) {
            }
            return;
        }
        File[] files = root.listFiles();
        for (File video : files) {
            if (!video.isFile() || video.length() == 0)
                continue;
            File thumb = fileIn(thumbName(video.getName()), thumbnailDir);

            if (ImageUtils.isImageValid(thumb.getAbsolutePath())) {
                putRecord(this.parseTimestamp(video.getName()),
                        new DrivingRecord(thumb, video));
            } else {
                thumb.delete();
                Log.e("DrivingDataManager", "Thumbnail corrupted, just remove.");
            }
        }
        Log.d("DrivingDataManager", "DataManager onApplicationCreated result. item num=" + records.size());
        handler.sendEmptyMessage(0);
    }

    /**
     * A threshold of 0 keeps files up to the full maxCacheSize.
     */
    public void cleanCacheDefault() {
        cleanCacheAsync(0);
    }

    public void cleanCacheAsync(final float thresholdSize) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    cleanCache(thresholdSize);
                    sendMediaMounted();
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void cleanAll() {
        cleanCacheAsync(-1);
    }

    /**
     * cleanAll submits a second task to the same single-thread executor, so it runs after
     * saveThumbnails finishes. It then builds thumbnails and index entries for the newly written
     * PNG snapshots.
     */
    public void saveThumbnailsAsync() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    saveThumbnails();
                    cleanAll();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Each stored record is also posted to the main-thread handler as message 1, so listeners
     * receive onDataInserted. A null record is ignored and produces no message.
     */
    public void putRecord(long timestamp, DrivingRecord record) {
        if (record == null) return;
        synchronized (records) {
            records.put(timestamp, record);
        }
        handler.sendMessage(Message.obtain(handler, 1, record));
    }
}
