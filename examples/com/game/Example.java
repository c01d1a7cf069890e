package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.stubs.keystore.FakeAndroidKeyStore;
import com.unity3d.player.UnityPlayer;
import com.zentelio.accountserver.AccountServer;
import com.zentelio.open.login.api.MiniLoginUnityConnector;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Unity host's part under Robolectric. It starts the account server and
 * keystore stand-ins, launches MainActivity, sends each CallInfo JSON line of the given file (read
 * one at a time, so /dev/stdin takes typed calls) through MiniLoginUnityConnector as Unity would,
 * starts the activities the app starts, and prints what Unity receives and the server's outbox.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    public static void main(String[] args) {
        System.setProperty("example.calls", args[0]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AccountServer.start();
        FakeAndroidKeyStore.install();
        Robolectric.buildActivity(MainActivity.class).setup();
        BufferedReader calls = Files.newBufferedReader(Paths.get(System.getProperty("example.calls")));
        for (String line; (line = calls.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("Unity -> " + line);
            int sent = UnityPlayer.SENT.size();
            MiniLoginUnityConnector.doJavaCall(line);
            // Lets the main looper run until Unity is answered (some requests get no answer).
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end
                    && UnityPlayer.SENT.size() == sent; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                // An activity the app starts is only queued here: start it as Android would.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup();
                }
            }
        }
        System.out.println("Server outbox: " + AccountServer.OUTBOX);
    }
}
