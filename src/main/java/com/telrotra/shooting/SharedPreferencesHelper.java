/*
 * Static helpers over Android SharedPreferences for a Unity app. Each call opens the named private
 * preference file through a context that is found once by reflection and then cached, and saves,
 * reads, removes, checks or clears entries. saveData and getData choose the typed accessor from
 * the runtime class of the value, so only String, Integer, Boolean, Float and Long are stored or
 * read. Writes use commit, which is synchronous and returns whether the change reached storage.
 */
package com.telrotra.shooting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.Map;

public class SharedPreferencesHelper {

    private static Context context = null;
    /**
     * The context is cached after the first successful lookup. If reflection fails it stays null,
     * this call returns null, and the next call tries again.
     */
    private static Context GetContext(){
        if(context == null) {
            try {
                Class UnityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                Field currentActivity = UnityPlayer.getDeclaredField("currentActivity");
                context = (Activity) currentActivity.get(UnityPlayer);
            } catch (Exception e) {
                System.out.println("GetActivity Exception:" + e.getMessage());
            }
        }

        return context;
    }
    public static boolean saveData(String key, Object object,String spName) {
        SharedPreferences sp = GetContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        //得到编辑器
        SharedPreferences.Editor editor = sp.edit();

        // The simple class name chooses the setter. A value of another type, such as a Double,
        // puts nothing, but the editor is still committed.
        String type = object.getClass().getSimpleName();
        if ("String".equals(type)) {
            editor.putString(key, (String)object);
        }
        else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer)object);
        }
        else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean)object);
        }
        else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        }
        else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        //提交
        return editor.commit();
    }

    /**
     * The object argument is both the default and the type selector. For example, getData(key, 0,
     * name) reads an int and returns 0 when the key is absent. An unsupported type returns null.
     */
    public static Object getData(String key, Object object, String spName) {
        SharedPreferences sp = GetContext().getSharedPreferences(spName, Context.MODE_PRIVATE);

        String type = object.getClass().getSimpleName();
        if ("String".equals(type)) {
            return sp.getString(key, (String) object);
        }
        if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer)object);
        }
        if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean)object);
        }
        if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) object);
        }
        if ("Long".equals(type)) {
            return sp.getLong(key, (Long) object);
        }
        return null;
    }

    public static boolean remove(String key, String spName) {
        SharedPreferences sp = GetContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean contains(String key, String spName) {
        SharedPreferences sp = GetContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map <String, ?> getAll(String spName) {
        SharedPreferences sp = GetContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    public static boolean clear(String spName) {
        SharedPreferences sp = GetContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        return editor.commit();
    }
}
