package cn.briletia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import androidx.recyclerview.widget.RecyclerView;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;

import rx.functions.Func1;
import rx.plugins.RxJavaHooks;

/**
 * The host's runner (test scope; what a device and a person do, nothing of the app's own): starts
 * the server stand-in (HostServer with every RouteSet, seeded from -Dseed=FILE) so AppConfig points
 * at it, then creates the manifest's application (SampleApplication and its Tinker delegate) and
 * starts the manifest's launcher, follows the activities the app starts, and prints the screen it
 * reaches: the activity class and its visible texts in view order (then dialogs and toasts), with a
 * PNG of the window where Robolectric's native graphics run on this machine.
 *
 * <pre>
 *   mvn -B -q test -Dtest=AppHost -Dsteps=stubs/host/steps-example.txt -Dsurefire.failIfNoSpecifiedTests=false
 * </pre>
 *
 * Steps (from -Dsteps: a file, or the steps themselves separated by ';'), one a line, # starts a comment:
 * <pre>
 *   open cn.briletia.martin.activity.GuideActivity key=text key:int=5 key:long=5 key:bool=true
 *   link bd-martin://violationlist?vehicle_id=1     the link as the system hands it to the app
 *   tap 确定           tap a view by its text (or content description)
 *   tap #back_button   tap a view by its id name
 *   type #edit_plate 京A12345   type text into a field (by id name, or by its text or hint)
 *   swipe left         page the pager on screen on (swipe right: back); else, and up/down, a fling
 *   scroll down        a finger drags slowly up the window on top (scroll up: back)
 *   key search         the keyboard's action key (search, done, go, next, send, enter) or a key by name
 *   grant              answer the permission prompt (deny: refuse)
 *   clip text          text copied in another app, then back to the app
 *   rate #id 4         touch a rating bar at its fourth star
 *   position 31.23 121.47 上海   the device's fix moves there (also -Dposition=LAT,LNG[,CITY])
 *   date 2019-05-20    the date picker on the screen turns to that date
 *   bind com.lorvatec.monitor.service.DataService savePageInfo PN=Main   another app binds the exported service and calls it
 *   back               press back
 *   page bd-webview://get_ssid?callback=f   a url the web page on screen goes to (its script or a link)
 *   wait 3             let 3 seconds pass
 * </pre>
 * $sms in a step is the code of the last SMS the phone received; the calls the stand-in answered
 * and the SMS are printed under each step.
 * After each step it lets the work the step started finish (the main looper, the clock up to
 * -Dwait seconds ahead (default 1) for delayed messages, AsyncTask's pool, the app's Rx schedulers
 * and thread pools as far as they can be reached) and prints the screen again. -Dlaunch=false skips
 * the launcher. The output also goes to target/apphost/screens.txt, the PNGs beside it.
 */
@RunWith(AppHost.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// the screen of a phone (1080x1920 px, 360x640 dp at xxhdpi), the same in both graphics modes
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {AppHost.DeviceGeocoder.class, AppHost.RealViewAnimator.class, AppHost.DeviceCamera.class,
        AppHost.DeviceRecorder.class, AppHost.DeviceMediaRetriever.class})
public class AppHost {

    /** A ViewFlipper flips as on a phone, with its animations (Robolectric's own shadow has none). */
    @Implements(android.widget.ViewAnimator.class)
    public static class RealViewAnimator extends org.robolectric.shadows.ShadowViewGroup {
    }

    /** What the phone's camera sees: the newest photo of -Dphotos (the last by name), null without one. */
    static File scene() {
        return DeviceGallery.photos.isEmpty() ? null : DeviceGallery.photos.get(DeviceGallery.photos.size() - 1);
    }

    /**
     * The phone's camera, looking at {@link #scene()}: a picture it takes is that photo's bytes; a
     * preview frame asked for (a one-shot or a preview callback) comes about a frame later while the
     * preview runs, the photo fitted into the preview size as NV21. It opens only with the camera
     * permission granted. Without a scene it stays Robolectric's (an empty picture, no frames).
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        Camera camera;
        private Camera.PreviewCallback asked;

        // the camera service refuses an app without the camera permission
        @Implementation
        protected static Camera open(int id) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(id);
        }

        @Implementation
        protected static Camera open() {
            return open(0);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            byte[] picture;
            try {
                picture = scene() == null ? null : Files.readAllBytes(scene().toPath());
            } catch (IOException e) {
                picture = null;
            }
            if (picture == null) {
                super.takePicture(shutter, raw, jpeg);
                return;
            }
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, camera);
            }
        }

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            nextFrame(callback, true);
        }

        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback callback) {
            super.setPreviewCallback(callback);
            nextFrame(callback, false);
        }

        private void nextFrame(Camera.PreviewCallback callback, boolean oneShot) {
            asked = callback;
            if (callback == null || scene() == null) {
                return;
            }
            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (asked != callback || !isPreviewing()) {
                    return;
                }
                if (oneShot) {
                    super.setOneShotPreviewCallback(null);
                    asked = null;
                }
                Camera.Size size = camera.getParameters().getPreviewSize();
                try {
                    callback.onPreviewFrame(frame(scene(), size.width, size.height), camera);
                } catch (IOException e) {
                    // an unreadable photo: no frame
                }
            }, 33);
        }

        // the photo fitted into width x height on white, as NV21: its luminance, then neutral colour
        static byte[] frame(File photo, int width, int height) throws IOException {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(photo);
            java.awt.image.BufferedImage fitted = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = fitted.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, width, height);
            double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
            int w = (int) (image.getWidth() * scale);
            int h = (int) (image.getHeight() * scale);
            g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
            g.dispose();
            byte[] nv21 = new byte[width * height * 3 / 2];
            Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int rgb = fitted.getRGB(x, y);
                    nv21[y * width + x] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000);
                }
            }
            return nv21;
        }
    }

    /** The recordings of {@link DeviceRecorder}: file path, length in ms. */
    static final Map<String, Long> recorded = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The phone's recorder: what it records is the camera's scene; when it stops, the output file
     * holds that photo as its one frame (its bytes), which {@link DeviceMediaRetriever} reads back.
     * Without a scene the file stays as Robolectric leaves it (none).
     */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
        private long started;

        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            if (getOutputPath() != null && scene() != null) {
                try {
                    Files.copy(scene().toPath(), Paths.get(getOutputPath()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    recorded.put(getOutputPath(), SystemClock.uptimeMillis() - started);
                } catch (IOException e) {
                    // no room: the recording is lost, as on a phone
                }
            }
        }
    }

    /**
     * The phone's media decoder for what {@link DeviceRecorder} recorded: the video's size and length,
     * and its one frame at any time (scaled where asked); other sources are Robolectric's.
     */
    @Implements(android.media.MediaMetadataRetriever.class)
    public static class DeviceMediaRetriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        protected String extractMetadata(int key) {
            Long length = path == null ? null : recorded.get(path);
            if (length == null) {
                return super.extractMetadata(key);
            }
            android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            frame(size);
            switch (key) {
                case android.media.MediaMetadataRetriever.METADATA_KEY_DURATION: return String.valueOf(length);
                case android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return String.valueOf(size.outWidth);
                case android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return String.valueOf(size.outHeight);
                case android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO: return "yes";
                case android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE: return "video/mp4";
                default: return null;
            }
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return null;
        }

        // the recording's one frame, decoded from its bytes
        private Bitmap frame(android.graphics.BitmapFactory.Options options) {
            try {
                byte[] bytes = Files.readAllBytes(Paths.get(path));
                return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } catch (IOException e) {
                return null;
            }
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            return path != null && recorded.containsKey(path) ? frame(null) : super.getFrameAtTime(timeUs, option);
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, android.media.MediaMetadataRetriever.BitmapParams params) {
            return getFrameAtTime(timeUs, option);
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
            Bitmap frame = path != null && recorded.containsKey(path) ? getFrameAtTime(timeUs, option) : null;
            return frame == null ? super.getScaledFrameAtTime(timeUs, option, width, height) : Bitmap.createScaledBitmap(frame, width, height, true);
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height, android.media.MediaMetadataRetriever.BitmapParams params) {
            return getScaledFrameAtTime(timeUs, option, width, height);
        }
    }

    /**
     * The device's geocoder (a network service on a phone): the address of the position the run
     * gives is in the city the run names with it (-Dposition=LAT,LNG,CITY or a position step);
     * without a city it finds none.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static String locality;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (locality != null && maxResults > 0) {
                Address address = new Address(Locale.CHINA);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                address.setLocality(locality);
                address.setCountryName("中国");
                found.add(address);
            }
            return found;
        }
    }

    /**
     * Robolectric's runner with the graphics mode chosen by the machine: NATIVE (real drawing, PNGs)
     * where the native runtime has a library for this OS and CPU, else LEGACY.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(chooseGraphicsMode(testClass));
        }

        private static Class<?> chooseGraphicsMode(Class<?> testClass) {
            System.setProperty("robolectric.graphicsMode", nativeGraphicsLibrary() != null ? "NATIVE" : "LEGACY");
            return testClass;
        }
    }

    /** The native runtime's library for this machine on the class path, null when there is none. */
    static String nativeGraphicsLibrary() {
        String os = System.getProperty("os.name", "").toLowerCase();
        String arch = System.getProperty("os.arch", "").toLowerCase();
        arch = arch.equals("amd64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch;
        String path = os.contains("mac") ? "native/mac/" + arch + "/librobolectric-nativeruntime.dylib"
                : os.contains("win") ? "native/windows/" + arch + "/robolectric-nativeruntime.dll"
                : "native/linux/" + arch + "/librobolectric-nativeruntime.so";
        return AppHost.class.getClassLoader().getResource(path) != null ? path : null;
    }

    // executors of the app that hold background work: class, static no-argument method
    private static final String[][] APP_EXECUTORS = {
            {"cn.briletia.common.concurrent.AppExecutors", "newThread"},
            {"cn.briletia.common.concurrent.AppExecutors", "io"},
            {"cn.briletia.common.concurrent.AppExecutors", "computation"},
            {"cn.briletia.common.thread.BackgroundExecutor", "getExecutor"},
            {"cn.briletia.common.thread.BackgroundExecutor", "getSingleThreadExecutor"},
            {"cn.briletia.martin.cache.CacheRepository", "getSharedExecutor"},
    };

    /** One activity of the task, the way the activity manager keeps it. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;
        final Activity caller;
        final int requestCode;
        boolean resumed;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Activity caller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** The system's permission prompt over the screen: what an activity asked, until the person answers. */
    private static class Prompt {
        final Entry entry;
        final ShadowActivity.PermissionsRequest request;

        Prompt(Entry entry, ShadowActivity.PermissionsRequest request) {
            this.entry = entry;
            this.request = request;
        }
    }

    private final List<Entry> task = new ArrayList<>();
    private final java.util.Set<Object> promptsSeen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private Prompt prompt;
    private Location lastFix;
    private final java.util.Set<String> smsSeen = new java.util.HashSet<>();
    private HostServer host;
    private String lastSms = "";
    private Bitmap frameBitmap;
    private View typedInto;
    private final AtomicInteger rxRunning = new AtomicInteger();
    private final AtomicLong rxDone = new AtomicLong();
    private final List<ExecutorService> executors = new ArrayList<>();
    private Application app;
    private PrintStream out;
    private File outDir;
    private int toastsSeen;
    private int screenNo;
    private long waitMillis;
    private boolean pngs;

    @Test
    public void run() throws Exception {
        outDir = new File("target/apphost");
        outDir.mkdirs();
        File[] old = outDir.listFiles((dir, name) -> name.startsWith("screen-") && name.endsWith(".png"));
        for (File png : old == null ? new File[0] : old) {
            png.delete();
        }
        OutputStream file = new FileOutputStream(new File(outDir, "screens.txt"));
        out = new PrintStream(new TeeStream(System.out, file), true, "UTF-8");
        waitMillis = (long) (Double.parseDouble(System.getProperty("wait", "1")) * 1000);
        String seed = System.getProperty("seed");
        if (seed != null && !seed.isEmpty()) {
            System.setProperty("martin.host.seed", seed);
        }
        host = HostServer.startAll();
        try {
            out.println("server stand-in: " + host.baseUrl() + (seed != null ? " (seed " + seed + ")" : ""));
            pngs = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
            if (!pngs) {
                out.println("(no PNGs: Robolectric's native graphics have no library for "
                        + System.getProperty("os.name") + "/" + System.getProperty("os.arch") + " here)");
            }
            hookBackgroundWork();
            // frames are drawn as the clock moves, as a phone's screen draws them: an endless
            // animation (a spinner, a wobble) doesn't keep the looper busy, and settling goes on
            ShadowChoreographer.setPaused(true);
            // view animations run as they are drawn, frame by frame (drawFrame), not all at once
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
            // the application is created here, after the server is up (LazyApplication)
            app = RuntimeEnvironment.getApplication();
            mountStorage();
            // the phone's GPU runs OpenGL ES 2.0 (the photo picker's camera preview draws with it)
            android.content.pm.ConfigurationInfo gpu = new android.content.pm.ConfigurationInfo();
            gpu.reqGlEsVersion = 0x20000;
            shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gpu);
            DeviceGallery.fill(System.getProperty("photos"));
            fitBackCamera();
            String position = System.getProperty("position");
            if (position != null && !position.isEmpty()) {
                List<String> p = Arrays.asList(position.split(","));
                moveTo(Double.parseDouble(p.get(0).trim()), Double.parseDouble(p.get(1).trim()), p.size() > 2 ? p.get(2).trim() : null);
            }
            out.println("application: " + app.getClass().getName());
            DisplayMetrics screen = app.getResources().getDisplayMetrics();
            out.println("screen: " + screen.widthPixels + "x" + screen.heightPixels + " px (a touch step aims by them)");
            findExecutors();
            settle(waitMillis);
            printCalls();

            List<String> steps = readSteps(System.getProperty("steps"));
            try {
                if (!"false".equals(System.getProperty("launch"))) {
                    launch();
                }
                for (int i = 0; i < steps.size(); i++) {
                    String step = steps.get(i);
                    out.println();
                    out.println("== step " + (i + 1) + ": " + step);
                    try {
                        runStep(step);
                    } catch (StepException e) {
                        out.println("   (can't: " + e.getMessage() + ")");
                    }
                    follow();
                    printScreen();
                }
            } catch (RuntimeException | Error e) {
                // what the app throws ends its process, as on a device
                out.println("   the app crashed: " + e);
                printCause(e);
                throw e;
            }
        } finally {
            host.stop();
            out.flush();
            file.close();
        }
    }

    // ---- steps ----

    private static List<String> readSteps(String arg) throws IOException {
        List<String> steps = new ArrayList<>();
        if (arg == null || arg.trim().isEmpty()) {
            return steps;
        }
        List<String> lines = Files.isRegularFile(Paths.get(arg))
                ? Files.readAllLines(Paths.get(arg), StandardCharsets.UTF_8) : Arrays.asList(arg.split(";"));
        for (String line : lines) {
            String s = line.trim();
            if (!s.isEmpty() && !s.startsWith("#")) {
                steps.add(s);
            }
        }
        return steps;
    }

    // splits on blanks; "double quotes" keep blanks in one word
    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    private void runStep(String step) throws Exception {
        // $sms: the code of the last SMS the phone received, as the person reads it off the phone
        List<String> w = words(step.replace("$sms", lastSms));
        String verb = w.get(0).toLowerCase();
        switch (verb) {
            case "open": {
                Intent intent = new Intent();
                intent.setClassName(app, w.get(1));
                for (String extra : w.subList(2, w.size())) {
                    putExtra(intent, extra);
                }
                startFrom(top(), intent);
                break;
            }
            case "link":
                openLink(Uri.parse(w.get(1)));
                break;
            case "tap":
                tap(String.join(" ", w.subList(1, w.size())));
                break;
            case "type":
                type(w.get(1), String.join(" ", w.subList(2, w.size())));
                break;
            case "swipe":
                swipe(w.size() > 1 ? w.get(1).toLowerCase() : "left");
                break;
            case "back":
                back();
                break;
            case "page":
                page(w.get(1));
                break;
            case "script":
                script(step.trim().substring(verb.length()).trim());
                break;
            case "touch":
                touch(Float.parseFloat(w.get(1)), Float.parseFloat(w.get(2)));
                break;
            case "wait":
                // the wall clock (System.currentTimeMillis, which the app and Rx's throttles read) moves as well
                sleep((long) (Double.parseDouble(w.get(1)) * 1000));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(w.get(1)) * 1000)));
                break;
            case "shake":
                shake();
                break;
            case "key":
                key(w.get(1));
                break;
            case "scroll":
                scroll(w.size() > 1 && w.get(1).equalsIgnoreCase("up") ? -1 : 1);
                break;
            case "grant":
            case "deny":
                answerPermissions(verb.equals("grant"));
                break;
            case "clip":
                clip(String.join(" ", w.subList(1, w.size())));
                break;
            case "rate":
                rate(w.get(1), Float.parseFloat(w.get(2)));
                break;
            case "position":
                moveTo(Double.parseDouble(w.get(1)), Double.parseDouble(w.get(2)), w.size() > 3 ? w.get(3) : null);
                break;
            case "date":
                setDate(w.get(1));
                break;
            case "bind":
                bind(w.get(1), w.size() > 2 ? w.get(2) : null, w.subList(Math.min(w.size(), 3), w.size()));
                break;
            default:
                throw new StepException("unknown step: " + verb
                        + " (open, link, tap, touch, type, swipe, scroll, key, grant, deny, clip, rate, position, date, shake, back, page, script, bind, wait)");
        }
    }

    private static void putExtra(Intent intent, String extra) {
        int eq = extra.indexOf('=');
        if (eq < 0) {
            throw new StepException("extra without '=': " + extra);
        }
        String key = extra.substring(0, eq);
        String value = extra.substring(eq + 1);
        String type = "";
        int colon = key.indexOf(':');
        if (colon >= 0) {
            type = key.substring(colon + 1);
            key = key.substring(0, colon);
        }
        switch (type) {
            case "int": intent.putExtra(key, Integer.parseInt(value)); break;
            case "long": intent.putExtra(key, Long.parseLong(value)); break;
            case "bool": intent.putExtra(key, Boolean.parseBoolean(value)); break;
            case "double": intent.putExtra(key, Double.parseDouble(value)); break;
            case "": intent.putExtra(key, value); break;
            default: throw new StepException("extra type " + type + " (int, long, bool, double)");
        }
    }

    /** A link as the system hands it over: ACTION_VIEW to the activity whose filter takes it. */
    private void openLink(Uri uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        view.setPackage(app.getPackageName());
        if (resolve(view) != null) {
            startFrom(top(), view);
            return;
        }
        // no activity of the manifest takes the scheme yet: the app's own router, from the top screen
        Activity from = top();
        if (from == null) {
            throw new StepException("no activity takes " + uri + " and no screen is open to route it from");
        }
        out.println("   (no activity of the manifest takes " + uri.getScheme() + ":, routed by RedirectUtils)");
        Method route = Class.forName("cn.briletia.martin.util.RedirectUtils", true, app.getClassLoader())
                .getMethod("getIntentForUrl", Activity.class, Uri.class);
        Intent intent = (Intent) route.invoke(null, from, uri);
        if (intent != null) {
            from.startActivity(intent);
        }
    }

    private void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            out.println("(the manifest has no launcher activity: start with an open step)");
            return;
        }
        ActivityInfo info = found.get(0).activityInfo;
        main.setClassName(info.packageName, info.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        out.println();
        out.println("== launcher: " + info.name);
        startFrom(null, main);
        follow();
        printScreen();
    }

    private void startFrom(Activity from, Intent intent) {
        if (from != null) {
            from.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
    }

    private void back() {
        if (prompt != null) {
            // back on the permission prompt denies it
            answerPermissions(false);
            return;
        }
        PopupWindow popup = shownPopup();
        if (popup != null) {
            popup.dismiss();
            return;
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
            return;
        }
        Activity top = top();
        if (top == null) {
            throw new StepException("no screen is open");
        }
        top.onBackPressed();
    }

    private void tap(String target) {
        View view = find(target, false);
        if (touchedElsewhere(target, view)) {
            return;
        }
        // a finger on a text field focuses it (the keyboard comes to it, keys go to it, focused
        // before or not); only a focused one takes the click
        if (view.onCheckIsTextEditor() && view.isFocusableInTouchMode() && view.isEnabled()) {
            typedInto = view;
            if (!view.isFocused() && view.requestFocus()) {
                return;
            }
        }
        View v = view;
        boolean off = false;
        while (v != null) {
            ViewParent parent = v.getParent();
            if (v.isClickable()) {
                if (!v.isEnabled()) {
                    throw new StepException(target + " is disabled: the tap does nothing");
                }
                v.performClick();
                if (off) {
                    // a view the app made not clickable (its click listener kept): the touch went past it
                    throw new StepException(target + " is not clickable: a finger on it reaches "
                            + v.getClass().getSimpleName() + (idName(v) != null ? " #" + idName(v) : ""));
                }
                return;
            }
            off |= v.hasOnClickListeners();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        // no view on the finger's line takes a tap (a label, a view made not clickable): the step says so
        throw new StepException("a finger on " + target + " reaches nothing that takes a tap ("
                + view.getClass().getSimpleName() + (idName(view) != null ? " #" + idName(view) : "")
                + (view instanceof TextView ? " " + ((TextView) view).getText() : "") + ")");
    }

    // what a page does when its script or link goes to a url: the web view on screen hands it to its client
    private void page(String url) {
        Activity top = top();
        WebView web = top == null ? null : findShown(top.getWindow().getDecorView(), WebView.class);
        if (web == null || shadowOf(web).getWebViewClient() == null) {
            throw new StepException("no web page on the screen");
        }
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    /**
     * What a page's script does when it calls the app (window.NAME.method(arg, ...)): the interface
     * the web view on screen was given by that name, its @JavascriptInterface method of that name
     * and arity, called on a thread of its own as a phone's bridge calls it; prints what it returns.
     * Arguments: 'text' or "text" (commas kept), numbers, true/false, null.
     */
    private void script(String call) throws Exception {
        int dot = call.indexOf('.');
        int open = call.indexOf('(');
        if (dot < 0 || open < dot || !call.endsWith(")")) {
            throw new StepException("script NAME.method(arg, ...)");
        }
        String name = call.substring(0, dot).trim();
        String method = call.substring(dot + 1, open).trim();
        List<String> args = scriptArgs(call.substring(open + 1, call.length() - 1));
        Activity top = top();
        WebView web = top == null ? null : findShown(top.getWindow().getDecorView(), WebView.class);
        if (web == null) {
            throw new StepException("no web page on the screen");
        }
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        if (bridge == null) {
            throw new StepException("the page was given no " + name);
        }
        List<String> names = new ArrayList<>();
        for (Method m : bridge.getClass().getMethods()) {
            if (!m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                continue;
            }
            names.add(m.getName() + "/" + m.getParameterCount());
            if (!m.getName().equals(method) || m.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = scriptValue(args.get(i), m.getParameterTypes()[i]);
            }
            m.setAccessible(true);
            Object[] result = new Object[2];
            Thread thread = new Thread(() -> {
                try {
                    result[0] = m.invoke(bridge, values);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    result[1] = e.getCause();
                } catch (ReflectiveOperationException | RuntimeException e) {
                    result[1] = e;
                }
            }, "JavaBridge");
            thread.start();
            thread.join();
            if (result[1] != null) {
                // the page's script gets the error; the app goes on
                out.println("   " + name + "." + method + " threw " + result[1]);
                printCause((Throwable) result[1]);
            } else {
                out.println("   " + name + "." + method + " returned " + (m.getReturnType() == void.class ? "(void: nothing)" : String.valueOf(result[0])));
            }
            return;
        }
        throw new StepException(name + " has no " + method + " of " + args.size() + " arguments (" + String.join(", ", names) + ")");
    }

    // the arguments of a script call, split at the commas outside quotes
    private static List<String> scriptArgs(String text) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0 && c == '\\' && i + 1 < text.length()) {
                arg.append(c).append(text.charAt(++i));
                continue;
            }
            if (quote == 0 && c == ',') {
                args.add(arg.toString().trim());
                arg.setLength(0);
                continue;
            }
            if (c == '\'' || c == '"') {
                quote = quote == 0 ? c : quote == c ? 0 : quote;
            }
            arg.append(c);
        }
        if (args.size() > 0 || arg.toString().trim().length() > 0) {
            args.add(arg.toString().trim());
        }
        return args;
    }

    // a script's value as the bridge hands it to the Java method's parameter
    private static Object scriptValue(String word, Class<?> type) {
        boolean quoted = word.length() > 1 && (word.charAt(0) == '\'' || word.charAt(0) == '"') && word.endsWith(word.substring(0, 1));
        String text = quoted ? word.substring(1, word.length() - 1).replaceAll("\\\\(.)", "$1") : word;
        if (!quoted && (word.equals("null") || word.equals("undefined"))) {
            return type.isPrimitive() ? scriptValue("0", type) : null;
        }
        if (type == String.class) {
            return text;
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == int.class || type == Integer.class) {
            return (int) Double.parseDouble(text);
        } else if (type == long.class || type == Long.class) {
            return (long) Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        }
        return null;
    }

    // a finger's touch at a point of the screen (pixels): down and up, to the top modal dialog (as drawn,
    // where its window's gravity puts it; the screen behind it gets none) or the screen, which hand it to
    // the view there
    private void touch(float x, float y) {
        Activity top = top();
        if (top == null) {
            throw new StepException("no screen is open");
        }
        Dialog dialog = modalDialog();
        long down = SystemClock.uptimeMillis();
        boolean taken = false;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
            if (dialog != null) {
                View decor = top.getWindow().getDecorView();
                Rect place = placed(dialog, decor.getWidth(), decor.getHeight());
                event.offsetLocation(-place.left, -place.top);
                taken |= dialog.dispatchTouchEvent(event);
            } else {
                top.dispatchTouchEvent(event);
            }
        }
        if (dialog != null && !taken && dialog.isShowing()) {
            throw new StepException("the touch at " + (int) x + " " + (int) y + " reaches no view of the dialog "
                    + dialog.getClass().getName() + " (the screen behind it gets none)");
        }
    }

    // a finger's down at the middle of the view's shown part, to its window (a popup's aside): where a
    // view off the view's line, or the view without a click, takes it (one that takes touches without
    // a click: the guide over the main screen), the up goes there too, as on a phone; else the touch
    // is called off (cancel) and the view is clicked
    private boolean touchedElsewhere(String target, View view) {
        View root = view.getRootView();
        PopupWindow popup = shownPopup();
        Rect shown = new Rect();
        if (popup != null && popup.getContentView().getRootView() == root || view.getWidth() <= 0 || !view.getGlobalVisibleRect(shown)) {
            return false;
        }
        long down = SystemClock.uptimeMillis();
        View taker = root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0)) ? root : null;
        while (taker instanceof ViewGroup && org.robolectric.util.ReflectionHelpers.getField(taker, "mFirstTouchTarget") != null) {
            taker = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(taker, "mFirstTouchTarget"), "child");
        }
        boolean elsewhere = taker != null && (taker == view ? !view.isClickable() : !within(taker, view) && !within(view, taker));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, elsewhere ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, shown.centerX(), shown.centerY(), 0));
        if (elsewhere && taker != view) {
            out.println("   (a finger on " + target + " reaches " + taker.getClass().getSimpleName() + (idName(taker) != null ? " #" + idName(taker) : "") + ")");
        }
        return elsewhere;
    }

    private static boolean within(View view, View parent) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    // the first view of a type that shows on the screen (not a hidden tab's, not a pager's other page)
    private static <T extends View> T findShown(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findShown(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // every view of a type in the task's screens and the dialogs, shown or not
    private <T extends View> List<T> views(Class<T> type) {
        List<View> views = new ArrayList<>();
        for (Entry e : task) {
            views.add(e.activity.getWindow().getDecorView());
        }
        for (Dialog d : shownDialogs()) {
            views.add(d.getWindow().getDecorView());
        }
        List<T> found = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (type.isInstance(v)) {
                found.add(type.cast(v));
            }
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        return found;
    }

    // the callbacks of each SurfaceView told that its surface exists
    private final Map<View, java.util.Set<android.view.SurfaceHolder.Callback>> surfaces = new java.util.WeakHashMap<>();

    /**
     * A SurfaceView's surface, as a phone's window makes it: once the view is attached, its holder's
     * callbacks hear that the surface was created and sized, through a holder that has a surface
     * (Robolectric's holder has none and never calls them, so no camera preview started). True
     * when a callback heard it.
     */
    private boolean createSurfaces() {
        boolean created = false;
        for (android.view.SurfaceView view : views(android.view.SurfaceView.class)) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
            java.util.Set<android.view.SurfaceHolder.Callback> told = surfaces.computeIfAbsent(view, v -> new java.util.HashSet<>());
            if (!view.isAttachedToWindow() || told.containsAll(fake.getCallbacks())) {
                continue;
            }
            android.view.Surface surface = new android.view.Surface();
            Rect frame = new Rect(0, 0, view.getWidth() > 0 ? view.getWidth() : app.getResources().getDisplayMetrics().widthPixels,
                    view.getHeight() > 0 ? view.getHeight() : app.getResources().getDisplayMetrics().heightPixels);
            android.view.SurfaceHolder holder = (android.view.SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(
                    android.view.SurfaceHolder.class.getClassLoader(), new Class<?>[] {android.view.SurfaceHolder.class},
                    (proxy, method, args) -> method.getName().equals("getSurface") ? surface
                            : method.getName().equals("getSurfaceFrame") ? frame : method.invoke(fake, args));
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
                if (told.add(callback)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, frame.width(), frame.height());
                    created = true;
                }
            }
        }
        return created;
    }

    // the page each web view loaded last (url, data), as finished
    private final Map<WebView, List<Object>> pages = new java.util.WeakHashMap<>();

    /**
     * A page a web view loaded finishes, as a phone's engine finishes it: its client hears that it
     * started, its chrome client that it reached 100%, then its client that it finished. A script
     * run on the page (javascript:) is no new page. A new page is an entry of the view's history;
     * back or forward to an entry loads its page again. True when a page finished.
     */
    private boolean finishPages() {
        boolean finished = false;
        for (WebView web : views(WebView.class)) {
            org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
            List<Object> was = pages.get(web);
            String url = web.getUrl();
            android.webkit.WebHistoryItem at = web.copyBackForwardList().getCurrentItem();
            if (url != null && !url.startsWith("javascript:") && (at == null || !url.equals(at.getUrl()))) {
                shadow.pushEntryToHistory(url);
            } else if (was != null && at != null && at.getUrl().equals(url) && !url.equals(was.get(0))) {
                web.loadUrl(url);
            }
            if (url != null && url.startsWith("javascript:")) {
                url = was == null ? null : (String) was.get(0);
            }
            List<Object> page = Arrays.asList(url, shadow.getLastLoadDataWithBaseURL(), shadow.getLastLoadData());
            if (page.equals(was) || url == null && page.get(1) == null && page.get(2) == null) {
                continue;
            }
            pages.put(web, page);
            String shown = url != null ? url : "about:blank";
            if (shadow.getWebViewClient() != null) {
                shadow.getWebViewClient().onPageStarted(web, shown, null);
            }
            if (shadow.getWebChromeClient() != null) {
                shadow.getWebChromeClient().onProgressChanged(web, 100);
            }
            if (shadow.getWebViewClient() != null) {
                shadow.getWebViewClient().onPageFinished(web, shown);
            }
            finished = true;
        }
        return finished;
    }

    // the first pager showing takes a swipe left or right; else the finger flings across the screen;
    // with a modal dialog up, the dialog's pager, else a fling across the dialog: the screen behind gets none
    private void swipe(String direction) {
        Activity top = top();
        if (top == null) {
            throw new StepException("no screen is open");
        }
        int pages = direction.equals("right") ? -1 : 1;
        Dialog dialog = modalDialog();
        View pager = findPager((dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView());
        boolean sideways = direction.equals("left") || direction.equals("right");
        if (sideways && pager instanceof ViewPager2) {
            ViewPager2 p = (ViewPager2) pager;
            p.setCurrentItem(p.getCurrentItem() + pages);
        } else if (sideways && pager instanceof ViewPager) {
            ViewPager p = (ViewPager) pager;
            p.setCurrentItem(p.getCurrentItem() + pages);
        } else {
            View decor = top.getWindow().getDecorView();
            float w = decor.getWidth() > 0 ? decor.getWidth() : 320;
            float h = decor.getHeight() > 0 ? decor.getHeight() : 470;
            float[] from = {w / 2, h / 2};
            float[] to = {w / 2, h / 2};
            switch (direction) {
                case "left": from[0] = w * 0.8f; to[0] = w * 0.2f; break;
                case "right": from[0] = w * 0.2f; to[0] = w * 0.8f; break;
                case "up": from[1] = h * 0.8f; to[1] = h * 0.2f; break;
                case "down": from[1] = h * 0.2f; to[1] = h * 0.8f; break;
                default: throw new StepException("swipe left, right, up or down");
            }
            if (dialog != null) {
                View d = dialog.getWindow().getDecorView();
                for (float[] point : new float[][] {from, to}) {
                    point[0] *= d.getWidth() / w;
                    point[1] *= d.getHeight() / h;
                }
            }
            if (!fling(dialog != null ? dialog : top, from, to) && dialog != null) {
                throw new StepException("the swipe across the dialog " + dialog.getClass().getName()
                        + " reaches no view of it (the screen behind it gets none)");
            }
        }
    }

    // a finger's fling: down, five moves within 100 ms, up; true when the down was taken
    private static boolean fling(android.view.Window.Callback window, float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        boolean taken = window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i <= 5; i++) {
            float x = from[0] + (to[0] - from[0]) * i / 5;
            float y = from[1] + (to[1] - from[1]) * i / 5;
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
        }
        return taken;
    }

    // a finger's slow drag through the window on top (a modal dialog, else the popup, else the
    // screen) from below its middle to above it (up: the reverse), resting before it lifts so no
    // fling adds to it: what a finger in the middle moves goes by half the window, or says it can't
    private void scroll(int direction) {
        Activity top = top();
        if (top == null) {
            throw new StepException("no screen is open");
        }
        Dialog dialog = modalDialog();
        PopupWindow popup = shownPopup();
        View window = dialog != null ? dialog.getWindow().getDecorView()
                : popup != null ? popup.getContentView().getRootView() : top.getWindow().getDecorView();
        Map<View, Integer> before = new HashMap<>();
        shownPlaces(window, before);
        float x = window.getWidth() / 2f;
        float from = window.getHeight() * (direction > 0 ? 0.75f : 0.25f);
        float to = window.getHeight() * (direction > 0 ? 0.25f : 0.75f);
        // a finger puts the window in touch mode, as a phone's does (a list keeps no selection to go back to)
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.util.ReflectionHelpers.callInstanceMethod(window, "getViewRootImpl"),
                "ensureTouchModeLocally", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        long down = SystemClock.uptimeMillis();
        int moves = 48;
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= moves; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / moves, 0));
        }
        long rest = down + moves * 16 + 300;
        window.dispatchTouchEvent(MotionEvent.obtain(down, rest, MotionEvent.ACTION_MOVE, x, to, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, rest, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame lays out what moved
        Map<View, Integer> after = new HashMap<>();
        shownPlaces(window, after);
        if (after.equals(before)) {
            throw new StepException("nothing moved under a finger scrolling " + (direction > 0 ? "down" : "up"));
        }
    }

    // where each view on the screen lies (its top on the screen), to tell whether a scroll moved any
    private static void shownPlaces(View view, Map<View, Integer> places) {
        Rect shown = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown)) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        places.put(view, at[1]);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownPlaces(((ViewGroup) view).getChildAt(i), places);
        }
    }

    /**
     * A key of the keyboard on the field that has the focus: search, done, go, next, send (the
     * action key), enter (the field's action key, else the enter key), or a key code name (del, 0).
     */
    private void key(String name) {
        Activity top = top();
        if (top == null) {
            throw new StepException("no screen is open");
        }
        View focused = top.getCurrentFocus();
        if (focused == null && typedInto != null && typedInto.isAttachedToWindow()) {
            focused = typedInto; // the keyboard stays with the field typed into or tapped
        }
        String[] actions = {"search", "done", "go", "next", "send"};
        int[] codes = {EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_SEND};
        int action = -1;
        for (int i = 0; i < actions.length; i++) {
            if (actions[i].equalsIgnoreCase(name)) {
                action = codes[i];
            }
        }
        if (name.equalsIgnoreCase("enter") && focused instanceof TextView) {
            int own = ((TextView) focused).getImeOptions() & EditorInfo.IME_MASK_ACTION;
            action = own > EditorInfo.IME_ACTION_NONE ? own : -1;
        }
        if (action >= 0) {
            if (!(focused instanceof TextView)) {
                throw new StepException("no field has the focus (type into one first)");
            }
            ((TextView) focused).onEditorAction(action);
            return;
        }
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new StepException("no key " + name);
        }
        pressKey(focused != null ? focused : top.getWindow().getDecorView(), code);
    }

    private static void pressKey(View view, int code) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    // the text the person copied in another app: the app goes to the background and comes back
    private void clip(String text) {
        if (!task.isEmpty()) {
            pauseTop();
            Entry top = task.get(task.size() - 1);
            top.controller.stop();
            top.stopped = true;
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        resumeTop();
    }

    // the date picker on the screen (a dialog's first) is set to a whole date, YYYY-MM-DD, as a person
    // turns it; its own button then confirms it
    private void setDate(String date) {
        String[] ymd = date.split("-");
        if (ymd.length != 3) {
            throw new StepException("date YYYY-MM-DD");
        }
        for (View root : roots()) {
            android.widget.DatePicker picker = findShown(root, android.widget.DatePicker.class);
            if (picker != null) {
                picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                return;
            }
        }
        throw new StepException("no date picker shows");
    }

    /**
     * Another app binds an exported service of the manifest by its component and calls one method
     * of its interface: through the AIDL stub's proxy, as from another process (each call a parcel),
     * with the words as its arguments (a Map takes the key=value words); prints what it returns.
     * Without a method it prints the interface's methods.
     */
    @SuppressWarnings("unchecked")
    private void bind(String name, String call, List<String> words) throws Exception {
        Intent intent = new Intent().setClassName(app.getPackageName(), name);
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !info.serviceInfo.exported) {
            throw new StepException(name + " is no exported service of the manifest");
        }
        IBinder local = bound.get(name);
        if (local == null) {
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name, true, app.getClassLoader()), intent).create();
                services.put(name, service);
            }
            local = service.get().onBind(intent);
            if (local == null) {
                throw new StepException(name + " binds no interface");
            }
            bound.put(name, local);
        }
        final IBinder binder = local;
        IBinder remote = (IBinder) java.lang.reflect.Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class},
                (proxy, method, args) -> "queryLocalInterface".equals(method.getName()) ? null : method.invoke(binder, args));
        Method asInterface = local.getClass().getMethod("asInterface", IBinder.class);
        Object client = asInterface.invoke(null, remote);
        List<String> names = new ArrayList<>();
        for (Method m : asInterface.getReturnType().getMethods()) {
            if (!m.getName().equals("asBinder")) {
                List<String> types = new ArrayList<>();
                for (Class<?> type : m.getParameterTypes()) {
                    types.add(type.getSimpleName());
                }
                names.add(m.getName() + "(" + String.join(", ", types) + ")");
            }
            if (!m.getName().equals(call)) {
                continue;
            }
            Object[] values = new Object[m.getParameterCount()];
            int next = 0;
            for (int i = 0; i < values.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                if (Map.class.isAssignableFrom(type)) {
                    Map<String, Object> map = new HashMap<>();
                    for (; next < words.size() && words.get(next).contains("="); next++) {
                        map.put(words.get(next).substring(0, words.get(next).indexOf('=')), words.get(next).substring(words.get(next).indexOf('=') + 1));
                    }
                    values[i] = map;
                } else if (next < words.size()) {
                    String word = words.get(next++);
                    values[i] = type == int.class ? (Object) Integer.parseInt(word) : type == long.class ? (Object) Long.parseLong(word)
                            : type == boolean.class ? (Object) Boolean.parseBoolean(word) : word;
                }
            }
            Object result = m.invoke(client, values);
            out.println("   " + call + " returned " + (m.getReturnType() == void.class ? "(void: nothing)" : String.valueOf(result)));
            return;
        }
        out.println("   " + name + " is bound; its interface " + asInterface.getReturnType().getName() + ": " + String.join(", ", names));
        if (call != null) {
            throw new StepException("no method " + call);
        }
    }

    // a touch on the rating bar at the star of the rating
    private void rate(String target, float rating) {
        View bar = find(target, false);
        int stars = bar instanceof RatingBar ? ((RatingBar) bar).getNumStars()
                : bar instanceof ViewGroup ? ((ViewGroup) bar).getChildCount() : 5;
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        if (width <= 0 || stars <= 0) {
            throw new StepException(target + " is not laid out");
        }
        float x = bar.getPaddingLeft() + width * (rating - 0.5f) / stars;
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View findPager(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewPager2 || view instanceof ViewPager) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void type(String target, String text) {
        View view = find(target, true);
        view.requestFocus();
        typedInto = view;
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            return;
        }
        // a view of its own that takes keys (a password of digits): the keyboard presses them
        KeyEvent[] keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
        if (keys == null) {
            throw new StepException("no keys type " + text);
        }
        for (KeyEvent key : keys) {
            view.dispatchKeyEvent(key);
        }
    }

    /**
     * The view a person means: by #id name, or by its text, content description or hint; dialogs
     * first. Of the views that match, the first that a finger reaches (no other view takes the
     * touch there) and that is enabled; else a disabled one; else the view that takes the touch.
     */
    private View find(String target, boolean field) {
        List<View> roots = roots();
        // a modal dialog takes every touch: the windows behind it get none
        Dialog modal = modalDialog();
        int front = modal == null ? roots.size() : roots.indexOf(modal.getWindow().getDecorView());
        View behind = null;
        for (int pass = 0; pass < 2; pass++) {
            for (int r = 0; r < roots.size(); r++) {
                View root = roots.get(r);
                List<View> found = new ArrayList<>();
                find(root, target, field, pass == 1, found);
                if (r > front) {
                    behind = behind == null && !found.isEmpty() ? found.get(0) : behind;
                    continue;
                }
                View disabled = null;
                View covered = null;
                for (View view : found) {
                    View over = coveredBy(root, view);
                    if (over != null) {
                        covered = covered == null ? over : covered;
                    } else if (view.isEnabled()) {
                        return view;
                    } else if (disabled == null) {
                        disabled = view;
                    }
                }
                if (disabled != null) {
                    return disabled;
                }
                if (covered != null) {
                    String over = covered.getClass().getSimpleName() + (idName(covered) != null ? " #" + idName(covered) : "");
                    if (field) {
                        throw new StepException("a finger on " + target + " reaches " + over);
                    }
                    out.println("   (a finger on " + target + " reaches " + over + ")");
                    return covered;
                }
            }
        }
        if (behind != null) {
            throw new StepException(target + " lies behind the dialog " + modal.getClass().getName() + ": " + touchBehind(modal, behind));
        }
        throw new StepException("no view shows " + target);
    }

    // a finger on a view behind a modal dialog: outside the dialog's window (as drawn, where its gravity puts it)
    // the touch cancels a dialog that closes on an outside touch (setCanceledOnTouchOutside)
    private String touchBehind(Dialog dialog, View view) {
        View decor = top().getWindow().getDecorView();
        Rect place = placed(dialog, decor.getWidth(), decor.getHeight());
        Rect shown = new Rect();
        if (view.getGlobalVisibleRect(shown)) {
            if (!place.contains(shown.centerX(), shown.centerY())) {
                try {
                    touch(shown.centerX(), shown.centerY());
                } catch (StepException e) {
                    // the dialog stays
                }
            }
        }
        return dialog.isShowing() ? "the touch reaches nothing" : "the touch outside it closed the dialog";
    }

    // the view that takes a finger's touch at the middle of the view's shown part, where that is
    // neither the view nor one of its parents or children; null where the finger reaches the view
    private static View coveredBy(View root, View view) {
        Rect shown = new Rect();
        if (view.getWidth() <= 0 || !view.getGlobalVisibleRect(shown)) {
            return null;
        }
        View touched = touched(root, shown.centerX(), shown.centerY());
        if (touched == null || touched == view) {
            return null;
        }
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == touched) {
                return null;
            }
        }
        for (ViewParent p = touched.getParent(); p != null; p = p.getParent()) {
            if (p == view) {
                return null;
            }
        }
        return touched;
    }

    // the topmost shown view at (x, y) of the window that takes touches (clickable, or one that takes
    // them without a click), as a touch is dispatched: the children drawn last, and those raised highest, first
    private static View touched(View view, int x, int y) {
        Rect shown = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(0, ((ViewGroup) view).getChildAt(i));
            }
            children.sort((a, b) -> Float.compare(b.getZ(), a.getZ()));
            for (View child : children) {
                View found = touched(child, x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || takesTouches(view) ? view : null;
    }

    // the windows on the screen, the uppermost first: a popup, the dialogs, the activity
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shownPopup();
        if (popup != null) {
            roots.add(popup.getContentView());
        }
        List<Dialog> dialogs = shownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        Activity top = top();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        return roots;
    }

    private PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView() != null
                && onTop(popup.getContentView().getContext()) ? popup : null;
    }

    // whether a window of this context shows: one of the top screen's, or of no screen; a window of
    // a screen below (or closed) lies under the top screen
    private boolean onTop(Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || context == top();
    }

    private void find(View view, String target, boolean field, boolean partial, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // as a finger, only what is on the screen (a pager's other pages are laid out beside it)
        if (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (matches(view, target, field, partial)) {
            found.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), target, field, partial, found);
            }
        }
    }

    private static boolean matches(View view, String target, boolean field, boolean partial) {
        if (field && !(view instanceof EditText) && !view.onCheckIsTextEditor()) {
            return false;
        }
        if (target.startsWith("#")) {
            return !partial && target.substring(1).equals(idName(view));
        }
        List<CharSequence> shown = new ArrayList<>();
        shown.add(view.getContentDescription());
        if (view instanceof TextView) {
            // a tap by text goes to what shows it, not to a field that holds it (a search box)
            if (field || !(view instanceof EditText)) {
                shown.add(((TextView) view).getText());
            }
            shown.add(((TextView) view).getHint());
        }
        for (CharSequence s : shown) {
            if (s != null && (partial ? s.toString().contains(target) : s.toString().trim().equals(target))) {
                return true;
            }
        }
        return false;
    }

    static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- following the activities the app starts ----

    private Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).activity;
    }

    /** Starts what the app asked to start and ends what it finished, until nothing changes. */
    private void follow() {
        for (int round = 0; round < 50; round++) {
            settle(waitMillis);
            List<ShadowActivity.IntentForResult> started = drainStarted();
            boolean changed = !started.isEmpty();
            for (ShadowActivity.IntentForResult s : started) {
                launchActivity(s.intent, s.requestCode);
            }
            changed |= reapFinished();
            changed |= askPermissions();
            changed |= runServices();
            changed |= finishPages();
            changed |= createSurfaces();
            if (!changed) {
                return;
            }
        }
        out.println("   (still starting activities after 50 rounds)");
    }

    // the services the app starts and stops run as on a phone: created at their first start, each
    // start handed to them, destroyed when stopped
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, IBinder> bound = new HashMap<>();
    private int serviceStarts;

    @SuppressWarnings("unchecked")
    private boolean runServices() {
        boolean changed = false;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            try {
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name, false, app.getClassLoader()), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, ++serviceStarts);
                changed = true;
            } catch (ClassNotFoundException | LinkageError | NullPointerException e) {
                out.println("   (service not in the build: " + intent + ")");
            }
        }
        for (Intent intent = shadowOf(app).getNextStoppedService(); intent != null; intent = shadowOf(app).getNextStoppedService()) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                changed = true;
            }
        }
        return changed;
    }

    // the activities started since the last look, oldest first (Robolectric keeps them newest last)
    private List<ShadowActivity.IntentForResult> drainStarted() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowOf(app).clearNextStartedActivities();
        return started;
    }

    private ActivityInfo resolve(Intent intent) {
        PackageManager pm = app.getPackageManager();
        if (intent.getComponent() != null) {
            try {
                return pm.getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        ResolveInfo info = pm.resolveActivity(intent, 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo;
    }

    private Entry findEntry(String className) {
        for (int i = task.size() - 1; i >= 0; i--) {
            if (task.get(i).activity.getClass().getName().equals(className)) {
                return task.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void launchActivity(Intent intent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission prompt: see askPermissions
        }
        if ((Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))
                && String.valueOf(intent.getType() != null ? intent.getType() : intent.getData()).contains("image")) {
            pickPhoto(intent);
            return;
        }
        ActivityInfo info = resolve(intent);
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            ComponentName component = intent.getComponent();
            out.println(component != null && app.getPackageName().equals(component.getPackageName())
                    ? "   (not in the manifest: " + component.getClassName() + ")"
                    : "   (leaves the app: " + intent.toUri(0) + ")");
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(info.name, false, app.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            out.println("   (not in the build: " + info.name + ")");
            return;
        }
        // the system hands the new activity a copy of its own: the extras go through a parcel
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        delivered.setExtrasClassLoader(app.getClassLoader());
        delivered.setComponent(new ComponentName(info.packageName, info.name));
        int flags = intent.getFlags();
        Entry existing = findEntry(info.name);
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean newIntentOnClear = singleTop || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : task) {
                e.activity.finish();
            }
            existing = null;
        } else if (existing != null && clearTop) {
            for (int i = task.indexOf(existing) + 1; i < task.size(); i++) {
                task.get(i).activity.finish();
            }
            if (newIntentOnClear) {
                reapFinished();
                bringForward(existing, delivered);
                return;
            }
            existing.activity.finish();
        } else if (existing != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            task.remove(existing);
            pauseTop();
            task.add(existing);
            bringForward(existing, delivered);
            return;
        } else if (existing != null && existing == task.get(task.size() - 1) && singleTop) {
            bringForward(existing, delivered);
            return;
        }
        reapFinished();
        Entry previous = task.isEmpty() ? null : task.get(task.size() - 1);
        pauseTop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, delivered);
        Entry entry = new Entry(controller, delivered, previous == null ? null : previous.activity, requestCode);
        // only the first activity of a task is its root, as the activity manager keeps it
        shadowOf(entry.activity).setIsTaskRoot(task.isEmpty());
        task.add(entry);
        try {
            controller.create().start().postCreate(null).resume().visible();
            // the window is laid out at the next frame, then it has the focus
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            controller.windowFocusChanged(true);
            entry.resumed = true;
        } catch (RuntimeException | Error e) {
            out.println("   " + info.name + " failed to start: " + e);
            printCause(e);
            task.remove(entry);
            resumeTop();
            return;
        }
        if (previous != null && !previous.stopped) {
            previous.controller.stop();
            previous.stopped = true;
        }
    }

    /**
     * The system's gallery picker, over the screen that asked: the person picks the newest photo of
     * -Dphotos (its content address in the media store), or backs out where there is none.
     */
    private void pickPhoto(Intent request) {
        Entry top = task.isEmpty() ? null : task.get(task.size() - 1);
        if (top == null) {
            return;
        }
        int n = DeviceGallery.photos.size();
        out.println("   (the gallery picker: " + (n == 0 ? "no photos (-Dphotos), backed out)" : "picked " + scene().getName() + ")"));
        pauseTop();
        top.controller.stop();
        top.stopped = true;
        Intent picked = n == 0 ? null : new Intent().setData(android.content.ContentUris.withAppendedId(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, n));
        shadowOf(top.activity).receiveResult(request, n == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        resumeTop();
    }

    // the activity, already in the task, gets the new intent and comes to the front
    private void bringForward(Entry entry, Intent intent) {
        if (entry.resumed) {
            entry.controller.pause();
            entry.resumed = false;
        }
        entry.controller.newIntent(intent);
        resumeTop();
    }

    private void pauseTop() {
        if (!task.isEmpty()) {
            Entry top = task.get(task.size() - 1);
            if (top.resumed) {
                top.controller.pause();
                top.resumed = false;
            }
        }
    }

    private void resumeTop() {
        if (task.isEmpty()) {
            return;
        }
        Entry top = task.get(task.size() - 1);
        if (top.stopped) {
            top.controller.restart();
            top.stopped = false;
        }
        if (!top.resumed) {
            top.controller.resume().windowFocusChanged(true);
            top.resumed = true;
        }
    }

    /** Ends the activities that finished, hands their results back, and resumes the one on top. */
    private boolean reapFinished() {
        boolean changed = false;
        for (int i = task.size() - 1; i >= 0; i--) {
            Entry e = task.get(i);
            if (!e.activity.isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == task.size() - 1;
            if (e.resumed) {
                e.controller.pause();
                e.resumed = false;
            }
            task.remove(i);
            if (e.caller != null && e.requestCode >= 0 && !e.caller.isFinishing()) {
                ShadowActivity finished = shadowOf(e.activity);
                shadowOf(e.caller).receiveResult(e.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop) {
                resumeTop();
            }
            if (!e.stopped) {
                e.controller.stop();
                e.stopped = true;
            }
            e.controller.destroy();
        }
        if (changed && !task.isEmpty()) {
            // the activity left at the bottom is the task's root now
            shadowOf(task.get(0).activity).setIsTaskRoot(true);
        }
        return changed;
    }

    // ---- the device ----

    /**
     * The system's answer to a permission request: what is granted already is granted at once,
     * else the prompt shows over the screen (which pauses) until a grant or deny step. True when
     * an answer was handed to the app.
     */
    private boolean askPermissions() {
        if (prompt != null) {
            return false;
        }
        for (Entry e : new ArrayList<>(task)) {
            ShadowActivity.PermissionsRequest request = shadowOf(e.activity).getLastRequestedPermission();
            if (request == null || !promptsSeen.add(request)) {
                continue;
            }
            boolean granted = true;
            for (String permission : request.requestedPermissions) {
                granted &= app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                answer(new Prompt(e, request), true);
                return true;
            }
            prompt = new Prompt(e, request);
            if (e == task.get(task.size() - 1) && e.resumed) {
                e.controller.pause();
                e.resumed = false;
            }
            return false;
        }
        return false;
    }

    private void answerPermissions(boolean grant) {
        if (prompt == null) {
            throw new StepException("no permission prompt is showing");
        }
        Prompt answered = prompt;
        prompt = null;
        if (grant) {
            shadowOf(app).grantPermissions(answered.request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(answered.request.requestedPermissions);
        }
        answer(answered, grant);
        resumeTop();
    }

    private void answer(Prompt asked, boolean grant) {
        int[] results = new int[asked.request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (!asked.entry.activity.isFinishing()) {
            asked.entry.activity.onRequestPermissionsResult(asked.request.requestCode, asked.request.requestedPermissions, results);
        }
    }

    /**
     * The phone's gallery (the platform's media store): the images of -Dphotos=DIR, copied to the
     * camera folder of the mounted storage, newest last; a picker lists them and reads their bytes.
     */
    public static class DeviceGallery extends android.content.ContentProvider {
        static final List<File> photos = new ArrayList<>();

        public static void fill(String dir) throws java.io.IOException {
            File[] files = dir == null || dir.isEmpty() ? null : new File(dir).listFiles(
                    f -> f.getName().matches("(?i).*\\.(jpe?g|png)"));
            if (files == null) {
                return;
            }
            Arrays.sort(files);
            File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            camera.mkdirs();
            for (File f : files) {
                File copy = new File(camera, f.getName());
                java.nio.file.Files.copy(f.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                photos.add(copy);
                // a photo's bytes, read by its content address
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                        android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.size()), () -> {
                            try {
                                return new java.io.FileInputStream(copy);
                            } catch (java.io.FileNotFoundException e) {
                                throw new IllegalStateException(e);
                            }
                        });
            }
            android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
            info.authority = android.provider.MediaStore.AUTHORITY;
            Robolectric.buildContentProvider(DeviceGallery.class).create(info);
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (projection == null) {
                projection = new String[]{"_id", "mime_type", "_size", "_data", "bucket_id", "bucket_display_name"};
            }
            android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
            for (int i = photos.size() - 1; i >= 0; i--) {
                File f = photos.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case "_id": row[c] = i + 1; break;
                        case "mime_type": row[c] = f.getName().toLowerCase(Locale.ROOT).endsWith("png") ? "image/png" : "image/jpeg"; break;
                        case "_size": row[c] = f.length(); break;
                        case "_data": row[c] = f.getAbsolutePath(); break;
                        case "bucket_id": row[c] = "camera"; break;
                        case "bucket_display_name": row[c] = "Camera"; break;
                        default: row[c] = 0;
                    }
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // external storage is mounted, with the machine's free space, as a phone's
    private void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File disk = new File(System.getProperty("java.io.tmpdir"));
        int blocks = (int) Math.min(disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE, Integer.MAX_VALUE);
        int free = (int) Math.min(disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE, Integer.MAX_VALUE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, free, free);
        File appFiles = app.getExternalFilesDir(null);
        if (appFiles != null) {
            ShadowStatFs.registerStats(appFiles.getParentFile(), blocks, free, free);
        }
    }

    // a person shakes the phone: its accelerometer swings to and fro for a third of a second
    private void shake() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float[] swings = {0, 20, 0, 5};
        for (int i = 0; i < 12; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[] {swings[i % swings.length], 0, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            sleep(30);
        }
    }

    // a back camera that records as a phone's: its recording profiles (the dashcam sizes its
    // segments by them); the picture it takes stays the camera stand-in's
    private void fitBackCamera() {
        // and an accelerometer (a shake step moves it)
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        int[][] sizes = {{CamcorderProfile.QUALITY_LOW, 176, 144}, {CamcorderProfile.QUALITY_HIGH, 1280, 720},
                {CamcorderProfile.QUALITY_480P, 720, 480}, {CamcorderProfile.QUALITY_720P, 1280, 720}};
        for (int[] size : sizes) {
            ShadowCamcorderProfile.addProfile(0, size[0], ShadowCamcorderProfile.createProfile(60, size[0],
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, size[1] * size[2] * 4, 30,
                    size[1], size[2], MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
    }

    /**
     * The device's fix moves to a position, as its GPS and network locate it: the platform's
     * location service hands it to the listeners and keeps it as the last known one. A fix after
     * another carries the speed between them (the distance over the time between their times).
     */
    private void moveTo(double latitude, double longitude, String city) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        org.robolectric.shadows.ShadowLocationManager device = shadowOf(locations);
        device.setLocationEnabled(true);
        DeviceGeocoder.locality = city;
        float[] metres = new float[1];
        long now = System.currentTimeMillis();
        if (lastFix != null && now > lastFix.getTime()) {
            Location.distanceBetween(lastFix.getLatitude(), lastFix.getLongitude(), latitude, longitude, metres);
        }
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            device.setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(LocationManager.GPS_PROVIDER.equals(provider) ? 10 : 40);
            fix.setTime(now);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            if (lastFix != null && now > lastFix.getTime()) {
                fix.setSpeed(metres[0] * 1000f / (now - lastFix.getTime()));
            }
            device.simulateLocation(fix);
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                lastFix = fix;
            }
        }
        out.println("   (the device is at " + latitude + ", " + longitude + (city != null ? ", " + city : "")
                + (lastFix.hasSpeed() ? String.format(Locale.ROOT, ", %.1f km/h", lastFix.getSpeed() * 3.6) : "") + ")");
    }

    // ---- letting background work finish ----

    private void hookBackgroundWork() {
        // every action the app hands to an Rx scheduler is counted while it runs
        RxJavaHooks.setOnScheduleAction(new Func1<rx.functions.Action0, rx.functions.Action0>() {
            @Override
            public rx.functions.Action0 call(final rx.functions.Action0 action) {
                return () -> {
                    rxRunning.incrementAndGet();
                    try {
                        action.call();
                    } finally {
                        rxRunning.decrementAndGet();
                        rxDone.incrementAndGet();
                    }
                };
            }
        });
    }

    private void findExecutors() {
        executors.clear();
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ExecutorService) {
            executors.add((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR);
        }
        for (String[] e : APP_EXECUTORS) {
            try {
                Method m = Class.forName(e[0], true, app.getClassLoader()).getDeclaredMethod(e[1]);
                m.setAccessible(true);
                Object executor = m.invoke(null);
                if (executor instanceof ExecutorService && !executors.contains(executor)) {
                    executors.add((ExecutorService) executor);
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // not in the build: nothing of it to wait for
            }
        }
    }

    private long workDone() {
        long done = rxDone.get();
        for (ExecutorService e : executors) {
            if (e instanceof ThreadPoolExecutor) {
                done += ((ThreadPoolExecutor) e).getCompletedTaskCount();
            }
        }
        return done;
    }

    private boolean backgroundBusy() {
        if (rxRunning.get() > 0) {
            return true;
        }
        for (ExecutorService e : executors) {
            if (e instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) e;
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    return true;
                }
            } else {
                // a single-thread executor: a task behind the others runs when they are done
                try {
                    Future<?> barrier = e.submit(() -> { });
                    barrier.get(20, TimeUnit.MILLISECONDS);
                } catch (Exception busy) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper and waits for the background work until both are quiet, moving the clock
     * on to delayed messages due within horizonMillis.
     */
    private void settle(long horizonMillis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long until = SystemClock.uptimeMillis() + horizonMillis;
        long busyLimit = Long.parseLong(System.getProperty("busy", "20")) * 1000;
        long frame = 16; // a frame of a 60 Hz screen
        for (long round = 0; round < 500 + horizonMillis / frame; round++) {
            long doneBefore = workDone();
            main.idle();
            // the background may wait on the main thread: keep the looper running while waiting
            int quiet = 0;
            long waited = 0;
            while (quiet < 3) {
                if (backgroundBusy()) {
                    quiet = 0;
                    // the clock goes on meanwhile, frame by frame, as a phone's (a pending frame's barrier
                    // holds the messages behind it till the frame passes)
                    boolean drawing = frameScheduled();
                    main.idleFor(Duration.ofMillis(frame));
                    if (drawing) {
                        drawFrame();
                    }
                } else {
                    quiet++;
                }
                main.idle();
                sleep(10);
                waited += 10;
                if (waited > busyLimit) {
                    out.println("   (background work still running after " + busyLimit / 1000 + " s)");
                    return;
                }
            }
            main.idle();
            if (workDone() != doneBefore || !main.isIdle()) {
                continue;
            }
            if (shadowOf(app).peekNextStartedActivity() != null) {
                return; // an activity the app started comes up before the clock moves on
            }
            // the next message due, or the next frame where one is asked for (the screen draws
            // only as the clock moves on): an endless animation ends settling at the horizon
            Duration next = main.getNextScheduledTaskTime();
            long now = SystemClock.uptimeMillis();
            long due = next.isZero() ? Long.MAX_VALUE : next.toMillis();
            boolean drawing = frameScheduled();
            if (drawing) {
                due = Math.min(due, now + frame);
            }
            if (due > until) {
                return;
            }
            main.idleFor(Duration.ofMillis(Math.max(due - now, 0)));
            if (drawing) {
                drawFrame();
            }
        }
    }

    // the screen shows the frame, as a phone's does: view animations move on as they are drawn, in
    // each window on the screen (the screen's, a dialog's, a popup's)
    private void drawFrame() {
        Activity top = top();
        View screen = top == null ? null : top.getWindow().getDecorView();
        if (screen == null || screen.getWidth() <= 0 || screen.getHeight() <= 0) {
            return;
        }
        if (frameBitmap == null || frameBitmap.getWidth() != screen.getWidth() || frameBitmap.getHeight() != screen.getHeight()) {
            frameBitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        }
        List<View> windows = roots();
        for (int i = windows.size() - 1; i >= 0; i--) {
            drawWindow(windows.get(i).getRootView());
        }
    }

    private void drawWindow(View decor) {
        try {
            java.lang.reflect.Field attach = View.class.getDeclaredField("mAttachInfo");
            attach.setAccessible(true);
            Object info = attach.get(decor);
            if (info == null) {
                return; // a window not on the screen
            }
            java.lang.reflect.Field time = info.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            // no drawing time: the animations see the last one
        }
        try {
            decor.draw(new Canvas(frameBitmap));
        } catch (RuntimeException e) {
            // a view that can't draw here: the frame goes on without it
        }
    }

    // whether the main thread's choreographer waits for a frame (a layout, a drawing, an animation)
    private static boolean frameScheduled() {
        try {
            java.lang.reflect.Field scheduled = android.view.Choreographer.class.getDeclaredField("mFrameScheduled");
            scheduled.setAccessible(true);
            return scheduled.getBoolean(android.view.Choreographer.getInstance());
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- the screen ----

    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && onTop(d.getOwnerActivity() != null ? d.getOwnerActivity() : d.getContext())) {
                shown.add(d);
            }
        }
        return shown;
    }

    private Dialog topDialog() {
        List<Dialog> shown = shownDialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    // the uppermost dialog whose window takes every touch (not one that lets touches by or takes no focus)
    private Dialog modalDialog() {
        Dialog modal = null;
        for (Dialog d : shownDialogs()) {
            if ((d.getWindow().getAttributes().flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                modal = d;
            }
        }
        return modal;
    }

    // what the stand-in answered since the last look, and the SMS the phone received
    private void printCalls() {
        for (String call : host.takeAnswered()) {
            out.println("   call " + call);
        }
        for (com.google.gson.JsonObject sms : host.store().select(AccountRoutes.SMS_CAPTCHAS, row -> true)) {
            String phone = sms.get("phone").getAsString();
            String code = sms.get("code").getAsString();
            if (smsSeen.add(phone + " " + code)) {
                out.println("   sms to " + phone + ": " + code);
                lastSms = code;
            }
        }
    }

    private void printScreen() {
        printCalls();
        screenNo++;
        Activity top = top();
        if (top == null) {
            out.println("-> no screen (the app has closed)");
        } else {
            out.println("-> " + top.getClass().getName());
            printTexts(top.getWindow().getDecorView(), "   ");
        }
        for (Dialog dialog : shownDialogs()) {
            out.println("   dialog " + dialog.getClass().getName() + ":");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
        PopupWindow popup = shownPopup();
        if (popup != null) {
            out.println("   popup:");
            printTexts(popup.getContentView(), "     ");
        }
        if (prompt != null) {
            out.println("   permission prompt: " + String.join(", ", prompt.request.requestedPermissions) + " (grant or deny)");
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            out.println("   toast: " + (i == toasts.size() - 1 ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : "(shown)"));
        }
        toastsSeen = toasts.size();
        if (pngs && top != null) {
            savePng(top, String.format("screen-%02d.png", screenNo));
        }
    }

    private void printTexts(View root, String indent) {
        List<String> lines = new ArrayList<>();
        collectTexts(root, root.getWidth() > 0, lines);
        for (String line : lines) {
            out.println(indent + line);
        }
    }

    private static void collectTexts(View view, boolean laidOut, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (laidOut && view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = idName(view);
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            String text = field.getText().length() > 0 ? field.getText().toString()
                    : field.getHint() != null ? "(" + field.getHint() + ")" : "";
            lines.add("[field" + (id != null ? " #" + id : "") + "] " + text);
        } else if (view.onCheckIsTextEditor() && !(view instanceof TextView)) {
            lines.add("[field" + (id != null ? " #" + id : "") + "]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                lines.add(text.toString().trim().replace("\n", " / "));
            }
        } else if (view instanceof WebView) {
            lines.add("[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof com.amap.api.maps.MapView) {
            // the pins the map stand-in draws, at their points on the screen (where a touch meets them)
            com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) view).getMap();
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            List<String> pins = new ArrayList<>();
            for (com.amap.api.maps.model.Marker marker : map.getMapScreenMarkers()) {
                android.graphics.Point p = map.getProjection().toScreenLocation(marker.getPosition());
                pins.add((at[0] + p.x) + " " + (at[1] + p.y));
            }
            lines.add("[map] pins at " + (pins.isEmpty() ? "none" : String.join(", ", pins)));
        } else if (view.hasOnClickListeners() && id != null && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            CharSequence description = view.getContentDescription();
            lines.add("[#" + id + (description != null ? " " + description : "") + "]");
        } else if (!view.isClickable() && !(view instanceof ViewGroup) && takesTouches(view)) {
            lines.add("[" + (id != null ? "#" + id : view.getClass().getSimpleName()) + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), laidOut, lines);
            }
        }
    }

    // a view that takes touches without a click: an OnTouchListener, or an onTouchEvent of its own
    // (not the platform's or a support library's)
    private static boolean takesTouches(View view) {
        Object info = org.robolectric.util.ReflectionHelpers.getField(view, "mListenerInfo");
        if (info != null && org.robolectric.util.ReflectionHelpers.getField(info, "mOnTouchListener") != null) {
            return true;
        }
        try {
            String owner = view.getClass().getMethod("onTouchEvent", MotionEvent.class).getDeclaringClass().getName();
            return !owner.startsWith("android.") && !owner.startsWith("androidx.") && !owner.startsWith("com.google.");
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    // where a dialog's window stands on a screen of that size: by its window's gravity and offsets, as
    // on a phone (centred where it gives none)
    private static Rect placed(Dialog dialog, int width, int height) {
        View d = dialog.getWindow().getDecorView();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Rect place = new Rect();
        android.view.Gravity.apply(lp.gravity, d.getWidth(), d.getHeight(), new Rect(0, 0, width, height), lp.x, lp.y, place);
        return place;
    }

    private void savePng(Activity activity, String name) {
        try {
            View decor = activity.getWindow().getDecorView();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int width = decor.getWidth() > 0 ? decor.getWidth() : metrics.widthPixels;
            int height = decor.getHeight() > 0 ? decor.getHeight() : metrics.heightPixels;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            decor.draw(canvas);
            for (Dialog dialog : shownDialogs()) {
                View d = dialog.getWindow().getDecorView();
                if (d.getWidth() > 0 && d.getHeight() > 0) {
                    canvas.save();
                    canvas.drawColor(0x66000000);
                    Rect place = placed(dialog, width, height);
                    canvas.translate(place.left, place.top);
                    d.draw(canvas);
                    canvas.restore();
                }
            }
            File png = new File(outDir, name);
            try (FileOutputStream o = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            out.println("   png: " + png.getPath());
        } catch (RuntimeException | IOException | Error e) {
            out.println("   (no PNG: " + e + ")");
        }
    }

    private void printCause(Throwable e) {
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StackTraceElement[] trace = root.getStackTrace();
        if (root != e) {
            out.println("     caused by " + root);
        }
        for (int i = 0; i < Math.min(trace.length, 6); i++) {
            out.println("       at " + trace[i]);
        }
    }

    /** A step the runner can't carry out (no such view, no screen...). */
    private static class StepException extends RuntimeException {
        StepException(String message) {
            super(message);
        }
    }

    /** Writes to the console and the screens file at once. */
    private static class TeeStream extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public void write(byte[] buf, int off, int len) throws IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }

        @Override
        public void flush() throws IOException {
            a.flush();
            b.flush();
        }
    }
}
