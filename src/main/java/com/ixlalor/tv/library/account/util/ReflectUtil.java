/*
 * Reads an object's fields by reflection to render it as text or as a string map. Both methods see
 * only the fields declared on the object's runtime class, static and private ones included, and no
 * inherited fields.
 */
package com.ixlalor.tv.library.account.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ReflectUtil
 */
public class ReflectUtil {

    private static final String TAG = ReflectUtil.class.getSimpleName();

    /**
     * Synchronized on the class, so concurrent calls run one at a time; a null obj throws
     * NullPointerException at getClass.
     */
    public static synchronized String objectToString(Object obj) {
        StringBuilder builder = new StringBuilder();
        builder.append("obj.toString: ");
        Class<?> cls = obj.getClass();
        Field[] fields = cls.getDeclaredFields();
        if (null != fields && fields.length > 0) {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    String name = field.getName();
                    Object value = field.get(obj);
                    builder.append("#");
                    builder.append(name);
                    builder.append("=");
                    // Output looks like "obj.toString: #id=7#name=x"; values go through
                    // String.valueOf, so null prints as "null".
                    builder.append(value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /*
     * Convert objects to Map
    */
    public static Map<String, String> fieldsMap(Object obj) {
        Map<String,String> map = new HashMap<>();
        Class<?> cls = obj.getClass();
        Field[] fields = cls.getDeclaredFields();
        if(null != fields && fields.length > 0) {
            for(Field field : fields) {
                field.setAccessible(true);
                try {
                    String name = field.getName();
                    Object value = field.get(obj);

                    Logger.d(TAG, "field type: " + field.getGenericType().toString() +
                            " [name: " + name + ", value: " + value + "]");
                    // Types are matched on their generic-type text, so only String, Long, Integer,
                    // List<String> and primitive boolean give entries; int, long, Boolean and all
                    // other types are skipped.
                    if(field.getGenericType().toString().equals("class java.lang.String")) {
                        map.put(name, (String)value);
                    } else if(field.getGenericType().toString().equals("class java.lang.Long")
                            || field.getGenericType().toString().equals("class java.lang.Integer")) {
                        // A null Long or Integer becomes the text "null" instead of being left
                        // out.
                        map.put(name, String.valueOf(value));
                    } else if(field.getGenericType().toString().equals("java.util.List<java.lang.String>")) {
                        List<String> listString = (List)value;
                        StringBuilder builder = new StringBuilder();
                        if(null != listString && !listString.isEmpty()) {
                            for(String s : listString) {
                                builder.append(s);
                                builder.append(";");
                            }
                            // [a, b] is stored as "a;b;"; a null or empty list adds no key at all.
                            map.put(name, builder.toString());
                        }
                    }  else if(field.getGenericType().toString().equals("boolean")) {
                        // get on a primitive boolean field returns a boxed Boolean, so this cast
                        // always succeeds.
                        map.put(name, ((Boolean)value).toString());
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
}
