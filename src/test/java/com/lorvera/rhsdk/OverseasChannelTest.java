/*
 * Runs the overseas channel of MNWSDK end to end under Robolectric against the account server:
 * guest, third-party, Facebook, Google and VK ID logins, logout and account switching, payment
 * without a login, sharing to each platform, and the real-name dialogs. The SDK listener turns
 * each callback into a string in events, and next() pulls the first one with a given prefix out of
 * that list, so tests wait on events by kind rather than by order. Each test starts from a fresh
 * MainActivity and a successful init.
 */
package com.lorvera.rhsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.game.MainActivity;
import com.google.gson.Gson;
import com.lorvera.rhsdk.plugin.MNWPay;
import com.lorvera.rhsdk.plugin.MNWShare;
import com.lorvera.rhsdk.plugin.MNWUser;
import com.lorvera.rhsdk.ui.CustomRealNameDialog;
import com.lorvera.rhsdk.ui.RealNameDialog;
import com.lorvera.rhsdk.utils.ResourceHelper;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.accountserver.AccountServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OverseasChannelTest {
    /** What MNWSDK reported: "code msg", "auth token", "logout", "switch". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Kept so a test can end the activity's life itself, as the VK ID test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        MNWSDK.getInstance().setSDKListener(new IMNWActivitySDKListener() {
            public void onLoginResult(String info) {}
            public void onAuthResult(UToken t) { events.add("auth " + t.getUnifiedToken()); }
            public void onSwitchAccount() { events.add("switch"); }
            public void onSwitchAccount(String info) {}
            public void onLogout() { events.add("logout"); }
            public void onRealNameResult(URealNameInfo info) {}
            public void onSureQuitResult() {}
            public void onCancelQuitResult() {}
            public void onResult(int code, String msg) { events.add(code + " " + msg); }
        });
        MNWSDK.getInstance().init(activity);
        // Taking the init result here means later next() calls never match it.
        assertEquals("1 初始化成功", next("1 "));
    }

    /** Runs the main looper until an event starting with prefix comes, and takes it. */
    private String next(String prefix) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list iterates over a snapshot, so removing the match inside the loop is allowed;
            // only the first match is taken, so a repeated event needs one call each.
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    events.remove(e);
                    return e;
                }
            }
            Thread.yield();
        }
        // On timeout the message lists the events still waiting, to show what came instead.
        throw new AssertionError("no " + prefix + " in " + events);
    }

    private String guestLogin() {
        MNWUser.getInstance().login("{\"loginType\":\"OVERSEAS_TOURISTS\"}");
        // Drops the five characters of "auth " and leaves the unified token.
        return next("auth ").substring(5);
    }

    @Test
    public void guestLoginLogoutAndSwitch() {
        String token = guestLogin();
        // A guest token is 32 lowercase hex characters and becomes the SDK's current token.
        assertTrue(token.matches("[0-9a-f]{32}"));
        assertEquals(token, MNWSDK.getInstance().getUToken().getUnifiedToken());
        assertTrue(OverseasSDK.getInstance().isLogined());

        MNWUser.getInstance().logout();
        assertEquals("8 登出成功", next("8 "));
        next("logout");
        assertFalse(OverseasSDK.getInstance().isLogined());
        // A second logout with nobody signed in fails with code 5 instead of reporting a logout.
        MNWUser.getInstance().logout();
        assertEquals("5 the user not logined.", next("5 "));

        // Switching while logged out still reports success, then a logout and a switch event.
        MNWSDK.getInstance().onSwitchAccount();
        assertEquals("8 切换账号成功", next("8 "));
        next("logout");
        next("switch");
    }

    @Test
    public void thirdPartyLoginsGoThroughTheServer() {
        // A Facebook or Google sign-in result: the server logs it in, or refuses a missing token.
        MNWSDK.getInstance().onLoginResult("{\"thirdToken\":\"t\",\"openId\":\"42\"}", "GOOGLE");
        String google = next("auth ").substring(5);
        assertEquals(google, MNWSDK.getInstance().getUToken().getUnifiedToken());
        assertTrue(OverseasSDK.getInstance().isLogined());
        // Without thirdToken the server refuses the login, and the earlier Google session no
        // longer counts as logged in.
        MNWSDK.getInstance().onLoginResult("{\"openId\":\"42\"}", "FACEBOOK");
        assertEquals("5 Aggregation login failed:第三方凭证无效", next("5 "));
        assertFalse(OverseasSDK.getInstance().isLogined());
    }

    @Test
    public void facebookCancelAndGoogleWithoutPlayServices() throws Exception {
        MNWUser.getInstance().login("{\"loginType\":\"FACEBOOK\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The Facebook login opens FacebookActivity for a result; its request code is reused below
        // to answer it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        MNWUser.getInstance().login("{\"loginType\":\"FACEBOOK\"}"); // a second tap while it runs
        shadowOf(Looper.getMainLooper()).idle();
        // A second login while the first is open starts no further activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Answering with RESULT_CANCELED reports the login as cancelled with code 5.
        activity.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("5 登录取消", next("5 "));

        MNWUser.getInstance().login("{\"loginType\":\"GOOGLE\"}");
        // Without Play Services the Google failure arrives as JSON after the "5 " prefix, holding
        // errorCode 1002 and an errorMsg that starts with doLogin.
        JSONObject failure = new JSONObject(next("5 ").substring(2));
        assertEquals(1002, failure.getInt("errorCode"));
        assertTrue(failure.getString("errorMsg").startsWith("doLogin,errorMsg:17"));
    }

    @Test
    public void vkSignInClosedFailsTheLogin() {
        MNWUser.getInstance().login("{\"loginType\":\"VKID\"}");
        controller.pause().stop().destroy(); // the player leaves while VK ID asks
        assertEquals("5 VKID Login onFail:The user closed the authorization", next("5 "));
        assertFalse(OverseasSDK.getInstance().isLogined());
    }

    @Test
    public void payNeedsALogin() {
        guestLogin();
        MNWUser.getInstance().logout();
        next("8 ");
        // Paying right after logout is refused with code 5.
        MNWPay.getInstance().pay(new Gson().fromJson("{\"productId\":\"gem_60\",\"payType\":\"1\",\"orderID\":\"o1\"}", MNWPayParams.class));
        assertEquals("5 the user not logined.", next("5 "));
        next("auth "); // the last login starts again
    }

    private String share(String platform) {
        MNWShare.getInstance().share(new Gson().fromJson("{\"platform\":\"" + platform
                + "\",\"title\":\"T\",\"text\":\"C\",\"url\":\"https://g.test/s\"}", MNWShareParams.class));
        // Share results use code 23 for success and 24 for failure, so the prefix "2" catches
        // either.
        return next("2");
    }

    @Test
    public void shareToEachPlatform() {
        assertEquals("23 System share success", share("System"));
        // The system share opens an Android chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("24 not install WhatsApp", share("WhatsApp"));
        assertEquals("24 not install Telegram", share("Telegram"));
        assertEquals("24 Facebook app has not been installed!", share("Facebook"));
        // Registering these packages with the shadow package manager turns the three failures
        // above into successes.
        for (String pkg : new String[]{"com.whatsapp", "org.telegram.messenger", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertEquals("23 WhatsApp share success", share("WhatsApp"));
        assertEquals("23 Telegram share success", share("Telegram"));
        assertEquals("23 shareToFacebook success", share("Facebook"));

        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("24 not install line app", share("Line"));
        Intent line = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/https://g.test/s"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(line, new ResolveInfo());
        assertEquals("23 Line share success", share("Line"));
    }

    /**
     * Fills the name and ID fields found by their resource names, presses confirm, and checks the
     * toast shown for that input.
     */
    private void confirm(Dialog d, String name, String id, String tip) {
        ((EditText) d.findViewById(ResourceHelper.getIdentifier(activity, "editUserName", "id"))).setText(name);
        ((EditText) d.findViewById(ResourceHelper.getIdentifier(activity, "editID", "id"))).setText(id);
        d.findViewById(ResourceHelper.getIdentifier(activity, "txtConfirm", "id")).performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameDialogs() {
        RealNameDialog a = new RealNameDialog(activity);
        a.show();
        // Checks run in order: empty name, name format, where Latin letters fail, empty ID, then
        // ID format.
        confirm(a, "", "", "真实姓名不能为空");
        confirm(a, "Tom", "", "输入的姓名格式有误");
        confirm(a, "张三", "", "身份证号不能为空");
        confirm(a, "张三", "12345", "输入的身份证号码格式有误");

        CustomRealNameDialog b = new CustomRealNameDialog(activity, 2);
        b.show();
        // The name with a middle dot passes, since the error is about the ID; a 16-digit ID is
        // still rejected.
        confirm(b, "李·四", "1234567890123456", "输入的身份证号码格式有误");
        // Built with 2, the dialog hides its close button, and txtSwitch dismisses it and switches
        // account.
        assertEquals(View.GONE, b.findViewById(ResourceHelper.getIdentifier(activity, "close", "id")).getVisibility());
        b.findViewById(ResourceHelper.getIdentifier(activity, "txtSwitch", "id")).performClick();
        assertFalse(b.isShowing());
        assertEquals("8 切换账号成功", next("8 "));
        next("switch");
    }
}
