/*
 * Reads a field by name from an object through reflection, searching its class and then each
 * superclass up to but not including Object, and forcing access to private fields.
 */
package cn.briletia.martin.widget.keyboard;

import android.text.TextUtils;

import cn.briletia.common.util.Logger;

import java.lang.reflect.Field;

public class ReflectUtils {
    public static Object getFieldValue(Object object, String fieldName) {
        if (object == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }

        // walk up the class hierarchy until the field is found
        Class clazz = object.getClass();
        while (clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (Exception e) {
                // Any failure, not only a missing field, moves the search to the superclass; when
                // no class yields the field, an error is logged and null returned.
                clazz = clazz.getSuperclass();
            }
        }

        Logger.errorWithTag("reflect", "get field "+fieldName+" not found in "+object.getClass().getName());

        return null;
    }
}
