package com.ea.pvz3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class YetiActivity extends UnityPlayerActivity {

    // Deep link URI received with the launching or latest intent
    String externalLink = "";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("YetiActivity", "YetiActivity ==> onCreate()");
        super.onCreate(savedInstanceState);
        // Passes the launching intent through onNewIntent so a cold-start deep link is stored like
        // one delivered later.
        onNewIntent(getIntent());
    }

    /** Called when a new intent is received (that is, intent was previously sent and is
     *  being reused). Extract intent parameters and store them.  */
    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d("YetiActivity", "YetiActivity ==> onNewIntent()");
        Uri data = intent.getData(); //extract uri data
        // An intent without data keeps the previous link instead of clearing it.
        if(data != null)
        {
            externalLink = data.toString();
        }


        super.onNewIntent(intent);
    }

    public void NotifyBootEntry(String entry)
    {
         //nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void GetLaunchURL(){
        Log.d("YetiActivity", "Unity requested Launch URL to Android");
        UnityPlayer.UnitySendMessage("_IDeeplinkNativeWrapper", "HandleURIMessageFromNative", externalLink);
        // Each link is handed to Unity once; later requests get an empty string until a new intent
        // arrives.
        externalLink = "";
    }
}
