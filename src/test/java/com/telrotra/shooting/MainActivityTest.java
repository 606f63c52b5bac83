/*
 * Launches the app the way Android would and checks that the manifest's launcher is MainActivity,
 * that its title comes from app_name, and that GetActivity returns the very instance launched.
 */
package com.telrotra.shooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.telrotra.shooting.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherActivityStartsTheUnityPlayerWithTheAppName() throws Exception {
        Activity activity = UnityHost.start();

        assertEquals(MainActivity.class, activity.getClass());
        assertEquals("Shooting", activity.getString(R.string.app_name));
        assertEquals("Shooting", activity.getTitle().toString());
        assertSame(activity, MainActivity.GetActivity());
    }
}
