/*
 * Uploads a local image by HTTP PUT to a remote path built from the file's modification time and a
 * hashed name, and reports progress, success or failure through an UploadCallback. upload and
 * uploadWithWatermark hand the work to a shared background pool. There uploadFile builds the path,
 * sets the headers, signs the request, streams the file and checks the response code. Every notify
 * method posts to mainHandler, so callbacks run on the main looper rather than inside the upload
 * loop.
 */
package cn.briletia.martin.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.format.Time;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;

public class ImageUploader {
    /**
     * Applies only to establishing the connection, through setConnectTimeout.
     */
    private final int connectTimeout = 20 * 1000; // 20 sec
    private final String charset = "UTF-8";

    private final String authorizationHeader = "Authorization";
    private final String dateHeader = "Date";
    private final String contentLengthHeader = "Content-Length";
    private final String contentMd5Header = "Content-MD5";
    private final String mkdirHeader = "mkdir";

    private final String widthHeader = "x-upyun-width";
    private final String heightHeader = "x-upyun-height";
    private final String framesHeader = "x-upyun-frames";
    private final String fileTypeHeader = "x-upyun-file-type";
    private final String fileSizeHeader = "x-upyun-file-size";
    private final String fileDateHeader = "x-upyun-file-date";

    private final String watermarkTextHeader = "x-gmkerl-watermark-text";
    private final String watermarkFontHeader = "x-gmkerl-watermark-text-font";
    private final String watermarkSizeHeader = "x-gmkerl-watermark-text-size";
    private final String watermarkOpacityHeader = "x-gmkerl-watermark-opacity";
    private final String watermarkAlignHeader = "x-gmkerl-watermark-align";
    private final String typeHeader = "x-gmkerl-type";
    private final String valueHeader = "x-gmkerl-value";
    /**
     * Sent in typeHeader together with valueHeader, whose value is built from maxWidth and
     * maxHeight as "890x620".
     */
    private final String resizeModeValue = "fix_width_or_height";

    private final String methodHead = "HEAD";
    private final String methodGet = "GET";
    private final String methodPut = "PUT";
    private final String methodDelete = "DELETE";

    /**
     * These bounds are also used by computeWatermarkSize to scale the image width before sizing
     * the watermark text.
     */
    private final int maxWidth = 890;
    private final int maxHeight = 620;

    private Handler mainHandler;
    private Context context;
    private Executor executor;
    private ImageLoader appConfig;

    public ImageUploader(Context context) {
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());
        this.executor = BackgroundExecutor.getThreadPool();
        this.appConfig = ImageLoader.getInstance();
    }

    public void upload(String filePath, UploadCallback callback) {
        // A null watermark fails the isNotBlank check in uploadFile, so no watermark headers are
        // sent.
        uploadWithWatermark(filePath, null, callback);
    }

    public void uploadWithWatermark(final String filePath, final String waterMark, final UploadCallback callback) {
        // Returns at once; the outcome reaches the caller only through the callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uploadFile(filePath, waterMark, callback);
            }
        });
    }

    /**
     * Segments are year, month, day, hour and minute from the file's last-modified time in the
     * GMT+8 zone, followed by the generated name. Files changed in the same minute therefore share
     * a directory and differ only by name.
     */
    private String buildRemotePath(File file) {
        long timestamp = file.lastModified();
        String fileName = buildFileName(file);

        Time time = new Time("GMT+8");
        time.set(timestamp);

        return "/image/" + time.year + "/" + time.month + "/" + time.monthDay + "/" + time.hour + "/" + time.minute + "/" + fileName;
    }

    /**
     * Replaces the base name with an MD5 string of the name, the current millis and a random UUID,
     * so repeated uploads of one file get distinct names. The extension is everything after the
     * first dot, so "photo.tar.gz" keeps "tar.gz", and a name without a dot gets no extension.
     */
    private String buildFileName(File file) {
        if (file == null) {
            return null;
        }
        String fileName = file.getName();
        int dotIndex = fileName.indexOf(".");
        if (dotIndex >= 0) {
            String extension = fileName.substring(dotIndex + 1);
            fileName = CodecUtils2.md5String(fileName.substring(0, dotIndex)
                    + System.currentTimeMillis() + UUID.randomUUID()) + "." + extension;
        } else {
            fileName = CodecUtils2.md5String(fileName
                    + System.currentTimeMillis() + UUID.randomUUID());
        }
        return fileName;
    }

    /**
     * Reads the whole body as text, taking the error stream for codes of 400 and above. If an
     * exception occurs, whatever was appended so far is returned, possibly an empty string.
     */
    private String readResponseBody(HttpURLConnection connection) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader byteArrayBuffer = null;

        StringBuilder builder = new StringBuilder();
        try {
            if (connection.getResponseCode() >= 400) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }
            inputStreamReader = new InputStreamReader(inputStream);
            byteArrayBuffer = new BufferedReader(inputStreamReader);

            int size;
            char[] buf = new char[4096];
            while ((size = byteArrayBuffer.read(buf)) != -1) {
                builder.append(buf, 0, size);
            }

            byteArrayBuffer.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (Exception e) {
        }

        return builder.toString();
    }

    /**
     * Returns true only when the server answers 200. A missing path or a directory reports an
     * error with an empty message.
     */
    public boolean uploadFile(String filePath, String waterMark, UploadCallback callback) {
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            notifyError("", callback);
            return false;
        }

        String remotePath = buildRemotePath(file);

        FileInputStream fileInputStream = null;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        String errorMessage = null;
        boolean success = false;
        try {
            fileInputStream = new FileInputStream(file);
            // The count from available() on the freshly opened stream serves as the size for
            // Content-Length, the signature and the progress percentage.
            int inputFileSize = fileInputStream.available();

            URL url = new URL(AppConfig.getImageUploadUrl() + remotePath);
            Logger.debug("file url = https://images.example" + remotePath);
            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod(methodPut);
            connection.setUseCaches(false);
            connection.setDoOutput(true);

            // Must come before the Authorization header, because buildAuthorization reads the Date
            // back from the connection, so the header and the signature carry the same value.
            connection.setRequestProperty(dateHeader, gmtDate());
            connection.setRequestProperty(authorizationHeader, buildAuthorization(connection, remotePath, inputFileSize));
            connection.setRequestProperty(contentLengthHeader, "" + inputFileSize);
            connection.setRequestProperty(contentMd5Header, CodecUtils2.md5File(file));
            connection.setRequestProperty(mkdirHeader, "true");

            // The text is URL-encoded in UTF-8, and the font size comes from the image bounds and
            // the text length.
            if (StringUtils.isNotBlank(waterMark)) {
                connection.setRequestProperty(watermarkTextHeader, URLEncoder.encode(waterMark, charset));
                connection.setRequestProperty(watermarkOpacityHeader, "30");
                connection.setRequestProperty(watermarkFontHeader, "simhei");
                connection.setRequestProperty(watermarkSizeHeader, computeWatermarkSize(file.getAbsolutePath(), waterMark.length()) + "");
                connection.setRequestProperty(watermarkAlignHeader, "middle,middle");
            }

            connection.setRequestProperty(typeHeader, resizeModeValue);
            connection.setRequestProperty(valueHeader, maxWidth + "x" + maxHeight);

            // The request body is then streamed in 4 KB chunks from the file.
            connection.connect();

            outputStream = connection.getOutputStream();

            byte[] padding = new byte[1024 * 4];
            int length;

            int readCount = 0;
            while ((length = fileInputStream.read(padding)) != -1) {
                outputStream.write(padding, 0, length);
                synchronized (this) {
                    readCount += length;
                    // For a 10000-byte file, the first 4096-byte chunk gives 4096/10000*100-1 =
                    // 39.96, which becomes 39. The last chunk gives 99, so onProgress never
                    // reports 100 and success is signalled by onSuccess instead.
                    int val = (int) (((float) readCount / (float) inputFileSize) * 100 - 1);
                    notifyProgress(val, callback);
                }
            }

            // Only 200 counts as success; any other code makes the response body the error
            // message.
            if (connection.getResponseCode() == 200) {
                notifySuccess("https://images.example" + remotePath, callback);
                success = true;
            } else {
                errorMessage = readResponseBody(connection);
            }
        } catch (IOException e) {
            errorMessage = e.getMessage();
        } finally {
            // on failure, an error while closing replaces the reported message
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    if (!success) {
                        errorMessage = e.getMessage();
                    }
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    if (!success) {
                        errorMessage = e.getMessage();
                    }
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // On success the callback was already notified inside the try block, so only the failure
        // path notifies here.
        if (success) {
            return true;
        }
        notifyError(errorMessage, callback);
        return false;
    }

    /**
     * All three methods are invoked through mainHandler. The percent value follows the formula in
     * uploadFile and tops out at 99.
     */
    public interface UploadCallback {
        void onSuccess(String remoteURL);

        void onProgress(int percent);

        void onError(String message);
    }

    private void notifyError(final String message, final UploadCallback callback) {
        // With a null callback the event is dropped and nothing is posted.
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }

    private void notifySuccess(final String url, final UploadCallback callback) {
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(url);
            }
        });
    }

    private void notifyProgress(final int progress, final UploadCallback callback) {
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress);
            }
        });
    }

    private String gmtDate() {
        // The US locale keeps day and month names in English whatever the device locale is, and
        // the GMT zone matches the literal suffix.
        SimpleDateFormat mDateFormat = new SimpleDateFormat(
                "EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return mDateFormat.format(new Date());
    }

    /**
     * Joins the request method, the bucket-prefixed remote path, the Date header, the body length
     * and a fixed key with '&', then hashes the result with MD5. The request method and Date must
     * already be set on the connection.
     */
    private String buildAuthorization(HttpURLConnection connection, String remotePath, long length) {
        String sign = connection.getRequestMethod() + "&"
                + "/example-bucket" + remotePath + "&"
                + connection.getRequestProperty(dateHeader) + "&" + length + "&" + "YOUR_UPYUN_SECRET";
        return "UpYun android:" + CodecUtils2.md5String(sign);
    }

    /**
     * With inJustDecodeBounds only the dimensions are read, not the pixels. For a 1780x1000 image
     * the ratios are 1.61 and 2, so the scale is 2 and the width becomes 890. With 10 characters
     * the size is 890*0.9/10*0.5 = 40.05, truncated to 40. An image already within 890x620 keeps
     * its own width.
     */
    private int computeWatermarkSize(String url, int textLength) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        float heightRatio = (float) options.outHeight / (float) maxHeight;
        float widthRatio = (float) options.outWidth / (float) maxWidth;
        float scale = Math.max(heightRatio, widthRatio);
        int width = options.outWidth;
        if (scale > 1) {
            width = (int) ((float) width / scale);
        }
        return (int) ((float) width * 0.9f / (float) textLength * 0.5f);
    }
}
