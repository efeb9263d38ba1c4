/*
 * Reads an input stream to its end in 1024-byte chunks and returns everything read as one byte
 * array, leaving the stream open.
 */
package cn.briletia.martin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static byte[] readAllBytes(InputStream inputstream) throws IOException {
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readBytesCount = -1;
        while((readBytesCount = inputstream.read(buffer)) != -1) {
            // Only readBytesCount bytes are copied, since a read may fill the buffer only partly.
            temp.write(buffer, 0, readBytesCount);
        }
        return temp.toByteArray();
    }

}
