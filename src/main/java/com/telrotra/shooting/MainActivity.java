/*
 * Uses Unity's player activity as the app's activity, logging around its creation, and adds a
 * reflective lookup of UnityPlayer.currentActivity.
 */
package com.telrotra.shooting;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        System.out.println("---MainActivity onCreate--");
        super.onCreate(bundle);

        System.out.println("---MainActivity onCreate--");
    }

    /**
     * Returns null when the class or field is missing or can't be read, because any exception is
     * swallowed. Reading a static field ignores the object argument.
     */
    public static Activity GetActivity() {
        Activity curActivity = null;
        try {
            Class UnityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivity = UnityPlayer.getDeclaredField("currentActivity");
            curActivity = (Activity) currentActivity.get(UnityPlayer);
        } catch (Exception e) {
        }
        return curActivity;
    }

}
