/*
 * Logs map entries and converts objects to pretty-printed JSON; privateGate can switch off the map
 * dump.
 */
package com.ixlalor.tv.library.account.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * @ClassName: PrintUtils
 * @Description: Print manager.
 */
public class PrintUtils {

    public static final String TAG = PrintUtils.class.getSimpleName();
    private static boolean privateGate = true;

    public static void setPrivateGate(boolean gate) {
        privateGate = gate;
    }

    /**
     * Print Map
     *
     * @param message Prompt message
     * @param map     Map
     */
    public static void printMap(String message, Map<String, Object> map) {

        // The message is logged even when privateGate is closed; only the entries are suppressed.
        Logger.d(TAG, message);
        printMap(map);
    }

    /**
     * Print Map
     *
     * @param map Map
     */
    public static void printMap(Map<String, Object> map) {

        if (!privateGate) {
            return;
        }
        if (map == null) {
            Logger.d(TAG, "Param map is null!");
            return;
        }
        if (map.size() == 0) {
            Logger.d(TAG, "Param map is empty!");
            return;
        }
        // Entries are numbered in the map's iteration order, which for a HashMap is not insertion
        // order.
        int index = 0;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Logger.d(TAG, "index = " + index + " , key = " + entry.getKey() + " , value = " + entry.getValue() + ".");
            index++;
        }
    }

    /**
     * Convert Object to Json strings
     */
    public static String objectToJsonString(Object object) {
        // A new pretty-printing Gson is built on each call, and the output is indented multi-line
        // JSON.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(object);
    }
}
