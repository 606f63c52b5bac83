package com.telrotra.shooting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import devicekeystore.AndroidKeyStoreProvider;

/**
 * Does the Unity host's part for the start and the tests: the device installs its keystore at boot,
 * Android launches the launcher activity that the manifest declares, and the game's scripts get
 * each OnMessage.
 */
final class UnityHost {

    static Activity start() throws Exception {
        // Installed before launch, as a device has it at boot; addProvider ignores a provider
        // whose name is already installed, so repeated starts add it once.
        Security.addProvider(new AndroidKeyStoreProvider());
        Context app = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest, not a fixed class; a manifest without one gives a
        // null intent and start fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, as Android would at launch.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Keeps each message that is not a debug line (type 10), and prints every one. */
    static final class Messages implements UnityCallBack {
        final List<Message> received = new ArrayList<>();

        @Override
        public void OnMessage(int type, int responseCode, String message) {
            System.out.println(type + " " + responseCode + " " + message);
            if (type != 10) {
                received.add(new Message(type, responseCode, message));
            }
        }

        Message last() {
            // Null when nothing was kept, so assertions on it then fail with a
            // NullPointerException.
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }
    }

    static final class Message {
        final MsgType type;
        final int code;
        final String text;

        Message(int type, int code, String text) {
            // The int is used as an index into MsgType, so the enum's order must match the codes
            // the plug-in sends; an unknown code throws.
            this.type = MsgType.values()[type];
            this.code = code;
            this.text = text;
        }
    }

    private UnityHost() {
    }
}
