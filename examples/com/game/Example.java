package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.stubs.keystore.FakeAndroidKeyStore;
import com.unity3d.player.UnityPlayer;
import com.zentelio.accountserver.AccountServer;
import com.zentelio.open.login.api.MiniLoginUnityConnector;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the Unity host's part under Robolectric. It starts the account server and
 * keystore stand-ins, launches MainActivity, sends each CallInfo JSON line of the given file
 * through MiniLoginUnityConnector as Unity would, and prints what Unity receives and the server's
 * outbox.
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
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")))) {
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
            }
        }
        System.out.println("Server outbox: " + AccountServer.OUTBOX);
    }
}
