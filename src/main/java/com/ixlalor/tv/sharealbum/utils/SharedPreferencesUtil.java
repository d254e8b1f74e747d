/*
 * Reads and writes settings in the SharedPreferences file named after the app's package, in
 * private mode. The sort order is kept as a string under "type_sort" and parsed back to int. The
 * hidden-file mode is an int under "show_hidden". The other methods get, set or remove string and
 * boolean values under keys the caller gives. Writes use apply, so memory updates at once and the
 * disk write follows asynchronously.
 */
package com.ixlalor.tv.sharealbum.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Defaults to 1 when the key is absent and falls back to 1 when the stored text is not a
     * number. "3" gives 3 and "abc" gives 1. The value must be stored as a string, since getString
     * throws ClassCastException on an int.
     */
    public static int getSortPreference(Context context){
        String sortTypeStr = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE).getString(
                "type_sort", String.valueOf(1));
        try {
            return Integer.valueOf(sortTypeStr);
        } catch (NumberFormatException e){
            return 1;
        }
    }

    public static void setSortPreference(Context context,int sort){
        context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE)
                .edit().putString("type_sort",String.valueOf(sort)).apply();
    }

    /**
     * Defaults to 2, the mode that FileUtil.shouldShowFile treats as showing hidden files.
     */
    public static int getHidePreference(Context context){
        return context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE).getInt(
                "show_hidden", 2);
    }

    public static void setHidePreference(Context context, int mode){
        context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE)
                .edit().putInt("show_hidden",mode).apply();
    }


    /**
     * Returns null when the key has never been set or has been removed.
     */
    public static String getStringPreference(Context context,String key){
        return context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString(key,null);
    }

    public static void setStringPreference(Context context,String key,String content){
        context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit().putString(key,content).apply();
    }

    public static void removePreference(Context context,String key){
        context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void setBoolenPreference(Context context,String key,boolean value){
        context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit().putBoolean(key,value).apply();
    }

    /**
     * Uses the first extra argument as the default when one is given, ignores any further ones,
     * and defaults to false otherwise. For example, an unset key with (ctx, "k", true) returns
     * true.
     */
    public static boolean getBoolenPreference(Context context,String key,boolean... defaultValue){
        SharedPreferences sharedPreferences=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        if (defaultValue!=null&&defaultValue.length>0){
            return sharedPreferences.getBoolean(key,defaultValue[0]);
        }else{
            return sharedPreferences.getBoolean(key,false);
        }
    }

}
