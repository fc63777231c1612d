package com.talrizo.core.util;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A second file store, like FileUtil's but in the app's external files folder (a copy that does
 * not live in internal storage); the internal files folder stands in when there is no external one.
 */
public class FileUtil2 {

    public static File getFileDir(Context context) {
        File dir = context != null ? context.getExternalFilesDir(null) : null;
        if (dir == null && context != null) {
            dir = new File(context.getFilesDir(), "external");
        }
        return dir;
    }

    public static File getFileByName(Context context, String name) {
        return new File(getFileDir(context), name);
    }

    /** A missing or unreadable file yields null. */
    public static String loadString(Context context, String fileName) {
        byte[] data = FileUtil.load(getFileByName(context, fileName));
        try {
            return data != null ? new String(data, "UTF-8") : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T loadObject(Context context, String fileName, Class<T> clazz) {
        return JsonUtil.fromJsonString(loadString(context, fileName), clazz);
    }

    public static <T> List<T> loadList(Context context, String fileName, Class<T> clazz) {
        return JsonUtil.fromJsonStringToList(loadString(context, fileName), clazz);
    }

    /**
     * As FileUtil.save: a String is written as UTF-8, null or an empty collection or map deletes
     * the file, anything else is stored as JSON.
     */
    public static boolean save(Context context, String fileName, Object content) {
        File file = getFileByName(context, fileName);
        try {
            if (content instanceof String) {
                return FileUtil.save(file, ((String) content).getBytes("UTF-8"));
            }
            if (content == null || (content instanceof Collection && ((Collection) content).isEmpty())
                    || (content instanceof Map && ((Map) content).isEmpty())) {
                return file.delete();
            }
            return FileUtil.save(file, JsonUtil.toJsonString(content).getBytes("UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }
}
