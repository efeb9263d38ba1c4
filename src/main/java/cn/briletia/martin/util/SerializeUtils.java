/*
 * Converts Serializable objects to Base64 text with Java serialization and back, returning null
 * instead of throwing when either side fails.
 */
package cn.briletia.martin.util;

import cn.briletia.common.util.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtils {
	/**
	 * clazz is only null-checked and never used for typing; because the cast is unchecked, a type
	 * mismatch shows up as a ClassCastException at the caller's assignment.
	 */
	public static <T extends Serializable> T deserialize(Class<? extends Serializable> clazz, String serializedString) {
		if (serializedString == null || clazz == null) {
			return null;
		}
		// Decoding happens before the try, so its failures are not turned into null.
		byte[] bytes = Base64Utils.decodeToBytes(serializedString);
		try {
			ByteArrayInputStream b = new ByteArrayInputStream(bytes);
			ObjectInputStream o = new ObjectInputStream(b);
			@SuppressWarnings("unchecked")
			T t = (T) o.readObject();
			return t;
		} catch (Exception e) {
			return null;
		}
	}

	public static String serialize(Serializable serializable) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ObjectOutputStream o = new ObjectOutputStream(b);
			o.writeObject(serializable);
		} catch (Exception e) {
			return null;
		}
		return Base64Utils.encodeToString(b.toByteArray());
	}
}
