package cn.briletia.graphic.effects.core.resource;

import android.content.Context;
import android.content.res.AssetManager;

import cn.briletia.graphic.filterlibrary.glfilter.resource.bean.ResourceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Filter resources shipped in the assets under {@code resource/}, one folder a filter (shaders
 * and a thumbnail). initResources copies them to the app's files so the decoder can read them.
 */
public final class ResourceHelper {
    private static final String ASSET_DIR = "resource";
    private static final String THUMB_NAME = "thumb.png";

    private static final List<ResourceData> resourceList = new ArrayList<>();

    private ResourceHelper() {
    }

    public static String getResourceDirectory(Context context) {
        return new File(context.getFilesDir(), ASSET_DIR).getAbsolutePath();
    }

    /**
     * Copies every filter folder of the assets and lists it; runs off the main thread.
     */
    public static synchronized void initResources(Context context) throws IOException {
        resourceList.clear();
        AssetManager assets = context.getAssets();
        String[] dirs = assets.list(ASSET_DIR);
        if (dirs == null) return;
        File target = new File(getResourceDirectory(context));
        for (String dir : dirs) {
            String[] files = assets.list(ASSET_DIR + "/" + dir);
            if (files == null || files.length == 0) continue;
            File outDir = new File(target, dir);
            if (!outDir.exists() && !outDir.mkdirs()) continue;
            for (String name : files) {
                copyAsset(assets, ASSET_DIR + "/" + dir + "/" + name, new File(outDir, name));
            }
            resourceList.add(new ResourceData(dir, dir, "assets://" + ASSET_DIR + "/" + dir + "/" + THUMB_NAME));
        }
    }

    public static synchronized List<ResourceData> getResourceList() {
        return new ArrayList<>(resourceList);
    }

    private static void copyAsset(AssetManager assets, String path, File out) throws IOException {
        InputStream in = assets.open(path);
        OutputStream os;
        try {
            os = new FileOutputStream(out);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        } finally {
            in.close();
            os.close();
        }
    }
}
