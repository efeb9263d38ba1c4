package cn.briletia.graphic.effects.core.resource;

import cn.briletia.graphic.effects.core.filter.model.FilterData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a filter resource folder: {@code fragment.glsl} is required, {@code vertex.glsl} is
 * optional (the plain vertex shader is used without it).
 */
public final class ResourceDecoder {
    private ResourceDecoder() {
    }

    public static FilterData decodeFilterData(String folderPath) throws IOException {
        File folder = new File(folderPath);
        File fragment = new File(folder, "fragment.glsl");
        if (!fragment.isFile()) {
            throw new IOException("no fragment shader in " + folderPath);
        }
        FilterData data = new FilterData();
        data.name = folder.getName();
        data.fragmentShader = readText(fragment);
        File vertex = new File(folder, "vertex.glsl");
        data.vertexShader = vertex.isFile() ? readText(vertex) : null;
        return data;
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            while (offset < bytes.length) {
                int read = in.read(bytes, offset, bytes.length - offset);
                if (read < 0) break;
                offset += read;
            }
            return new String(bytes, 0, offset, "UTF-8");
        } finally {
            in.close();
        }
    }
}
