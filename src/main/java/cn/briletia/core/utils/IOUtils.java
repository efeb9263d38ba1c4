/*
 * Reads an input stream to its end in 1 KB chunks and returns every byte read; the stream is left
 * open for the caller to close.
 */
package cn.briletia.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	public static byte[] readFully(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bis = new ByteArrayOutputStream();
		byte[] buffers = new byte[1024];
		int length;
		while ((length = inputStream.read(buffers)) != -1) {
			bis.write(buffers, 0, length);
		}
		return bis.toByteArray();
	}

}
