// Stand-in for the Unity engine's UnityPlayerActivity. It extends FragmentActivity, as the
// customised Unity activity must for the login dialogs and VK ID, and sets
// UnityPlayer.currentActivity the way the engine's activity does.
package com.unity3d.player;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class UnityPlayerActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
