// Stand-in for Unity's player activity (an engine, not rebuilt here): it records itself as the
// current activity, as Unity's does when it starts.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    /**
     * Unity's also makes a player view here.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UnityPlayer.currentActivity = this;
    }
}
