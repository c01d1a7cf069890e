/*
 * Sends each Unity request through MiniLoginUnityConnector.doJavaCall as a JSON envelope. It reads
 * the answers that UnityPlayer collects in SENT as object|method|json lines, matching them by
 * funcName after the index recorded before the call. Tests run in name order, so a_ runs first
 * against an uninitialised SDK; every other test first sends kMNWInit and accepts code 0 or -2.
 * The tests cover verify codes and logins, bind, reset and unbind, real-name checks, channel
 * logins and logouts, role data and vibration, pay and share, the web browser, the ShanYan calls,
 * the unified login dialog with its cached token and floating button, the mini user center with
 * its remaining time, and ads.
 */
package com.zentelio.open.login.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvera.rhsdk.MNWSDK;
import com.unity3d.player.UnityPlayer;
import com.zentelio.accountserver.AccountServer;
import com.zentelio.open.component.LoginUi;
import com.zentelio.open.login.R;
import com.zentelio.open.login.util.DataStoreSecurityUtil;
import com.zentelio.open.login.web.browser.BaseBrowserActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Every request goes through the connector as Unity sends it. The SDK service is one per JVM, so
 * the first test by name sees it before kMNWInit; the others init it (or get -2) first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiniLoginUnityConnectorTest extends LoginUi {
    @Rule
    public final TestName test = new TestName();

    @Before
    public void initOnce() throws Exception {
        DataStoreSecurityUtil.clearData(activity, "USER_TOKEN");
        // Tests named a_ must see the SDK before init.
        if (!test.getMethodName().startsWith("a_")) {
            int code = answer(sendTo("SDKBridge", "OnNativeCallback", "kMNWInit", "{}"), "kMNWInit").getInt("code");
            // 0 on the first init in the JVM, and -2 when an earlier test has already done it.
            assertTrue(code == 0 || code == -2);
        }
        // Emptied so that tests can check that nothing was sent.
        UnityPlayer.SENT.clear();
    }

    private static int sendTo(String object, String method, String func, String param) throws Exception {
        // Index from which this call's answers are searched.
        int from = UnityPlayer.SENT.size();
        // The param string goes into request as a string, not as a nested object.
        MiniLoginUnityConnector.doJavaCall(new JSONObject().put("gameObjectName", object).put("methodName", method)
                .put("funcName", func).put("request", new JSONObject().put("param", param)).toString());
        return from;
    }

    private static int send(String func, String param) throws Exception {
        return sendTo("Game", "OnAnswer", func, param);
    }

    /** The first line sent to Unity for func after index from, once it comes. */
    private static String line(int from, String func) {
        // A one-slot array so the lambda can hand back the line it found.
        String[] found = new String[1];
        await(() -> {
            for (String s : UnityPlayer.SENT.subList(from, UnityPlayer.SENT.size())) {
                // Only a JSON object opening with this funcName counts, for example
                // {"funcName":"kMNWInit".
                if (s.contains("{\"funcName\":\"" + func + "\"")) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        // await fails the test after ten seconds with no match, so a returned value is always a
        // found line.
        return found[0];
    }

    private static JSONObject answer(int from, String func) throws Exception {
        String s = line(from, func);
        // Drops the object|method| prefix; everything from the first brace onward is the JSON
        // answer.
        return new JSONObject(s.substring(s.indexOf('{')));
    }

    private static JSONObject call(String func, String param) throws Exception {
        return answer(send(func, param), func);
    }

    private static String codeMsg(JSONObject answer) throws Exception {
        // For example, code -1 with its message gives "-1 please call kMNWInit protocol first".
        return answer.getInt("code") + " " + answer.getString("msg");
    }

    @Test
    public void a_requestsBeforeInitFailThenInitOnce() throws Exception {
        // Each of these requests must be refused before init.
        for (String func : new String[]{"kMNWGetVerifyCode", "kMNWAccountLogin", "kMNWChannelLogin",
                "KMNWUnifiedLogin", "KMNWMiniUserCenter", "KMiniGetRemainingTime"}) {
            assertEquals("-1 please call kMNWInit protocol first", codeMsg(call(func, "{}")));
        }
        int from = sendTo("SDKBridge", "OnNativeCallback", "kMNWInit", "{}");
        assertEquals(from, UnityPlayer.SENT.size()); // answered once the posted init reports code 1
        assertEquals("SDKBridge|OnNativeCallback|{\"funcName\":\"kMNWInit\",\"code\":0,\"msg\":\"初始化成功\",\"result\":\"\"}",
                line(from, "kMNWInit"));
        // A second init is refused.
        assertEquals("-2 please don't call kMNWInit protocol repeat", codeMsg(call("kMNWInit", "{}")));
    }

    private static JSONObject register(String account) throws Exception {
        JSONObject a = call("kMNWAccountRegister", "{\"account\":\"" + account + "\",\"pwd\":\"abc12345\"}");
        assertEquals(0, a.getInt("code"));
        // result is itself a JSON string holding userId and unifiedToken.
        return new JSONObject(a.getString("result"));
    }

    private static JSONObject code(String param) throws Exception {
        // param is the inside of an object, so "codeType":1,"mobile":"13000000042" becomes
        // {"areaCode":"86","codeType":1,"mobile":"13000000042"}.
        return call("kMNWGetVerifyCode", "{\"areaCode\":\"86\"," + param + "}");
    }

    @Test
    public void phoneCodeLoginRegisterAndAccountLogin() throws Exception {
        String phone = newPhone(), account = newAccount();
        // codeType 1 asks for a login code for the phone.
        assertEquals("0 验证码已发送", codeMsg(code("\"codeType\":1,\"mobile\":\"" + phone + "\"")));
        JSONObject login = call("kMNWMobileLogin", "{\"mobile\":\"" + phone + "\",\"areaCode\":\"86\",\"verifyCode\":\""
                + AccountServer.OUTBOX.get(phone) + "\"}");
        assertEquals(0, login.getInt("code"));
        assertTrue(login.getString("result").contains(phone));

        String userId = register(account).getString("userId");
        // Logging in with the registered account returns the same userId as registration did.
        JSONObject ok = call("kMNWAccountLogin", "{\"account\":\"" + account + "\",\"pwd\":\"abc12345\"}");
        assertEquals(userId, new JSONObject(ok.getString("result")).getString("userId"));
        // A wrong password gives code 1003.
        assertEquals("1003 账号或密码错误", codeMsg(call("kMNWAccountLogin", "{\"account\":\"" + account + "\",\"pwd\":\"x\"}")));
    }

    @Test
    public void bindResetUnbindAndRealName() throws Exception {
        String phone = newPhone(), account = newAccount();
        JSONObject user = register(account);
        // A JSON fragment reused in the code and bind requests.
        String token = "\"unifiedToken\":\"" + user.getString("unifiedToken") + "\"";
        // codeType 2, with the token and the phone, asks for a bind code.
        assertEquals(0, code("\"codeType\":2,\"mobile\":\"" + phone + "\"," + token).getInt("code"));
        // operateType 1 binds and 2 unbinds, as the answers below show.
        String bind = "{" + token + ",\"operateType\":%d,\"verifyCode\":\"%s\"}";
        assertEquals("0 绑定成功", codeMsg(call("kMNWBindOperate", String.format(bind, 1, AccountServer.OUTBOX.get(phone)))));

        // codeType 4 goes by username, and the code is read from the bound phone's OUTBOX entry.
        assertEquals(0, code("\"codeType\":4,\"username\":\"" + account + "\"").getInt("code"));
        // userId here carries the account name, not the id from registration.
        assertEquals("0 密码已重置", codeMsg(call("kMNWResetPwd", "{\"userId\":\"" + account + "\",\"pwd\":\"new12345\",\"verifyCode\":\""
                + AccountServer.OUTBOX.get(phone) + "\"}")));
        assertEquals(0, call("kMNWAccountLogin", "{\"account\":\"" + account + "\",\"pwd\":\"new12345\"}").getInt("code"));

        // codeType 3, with only the token, asks for an unbind code.
        assertEquals(0, code("\"codeType\":3," + token).getInt("code"));
        assertEquals("0 解绑成功", codeMsg(call("kMNWBindOperate", String.format(bind, 2, AccountServer.OUTBOX.get(phone)))));
        // Once the phone is unbound, the same request fails with 1006.
        assertEquals("1006 账号未绑定手机号", codeMsg(code("\"codeType\":3," + token)));

        String id = "{\"userId\":\"" + user.getString("userId") + "\",\"idName\":\"张三\",\"idCard\":\"%s\"}";
        // A three-character id card is rejected with 1008.
        assertEquals("1008 身份信息有误", codeMsg(call("kMNWRealNameAuth", String.format(id, "123"))));
        assertTrue(call("kMNWRealNameAuth", String.format(id, "11010119900101123X")).getString("result").contains("\"adult\":true"));
    }

    @Test
    public void channelLoginsAndLogouts() throws Exception {
        // loginType 5 logs in without an account and leaves the SDK holding that token.
        JSONObject guest = call("kMNWChannelLoginType", "{\"loginType\":\"5\"}");
        String token = new JSONObject(guest.getString("result")).getString("unifiedToken");
        assertEquals(token, MNWSDK.getInstance().getUToken().getUnifiedToken());
        assertEquals(0, call("kMNWThirdPlatformLogin", "{\"loginType\":\"VKID\"}").getInt("code"));
        // The third-party login replaces the SDK's token.
        assertNotEquals(token, MNWSDK.getInstance().getUToken().getUnifiedToken());
        assertEquals(0, call("kMNWChannelLogin", "{}").getInt("code"));

        // One starting index serves both the game's answer and the SDK's logout line.
        int from = send("KMNWLogout", "{}");
        assertEquals("0 登出成功", codeMsg(answer(from, "KMNWLogout")));
        // The SDK's own logout goes to the game object of kMNWInit.
        assertEquals("SDKBridge|OnNativeCallback|{\"funcName\":\"kMNWChannelLogout\",\"code\":0,\"msg\":\"\",\"result\":\"\"}",
                line(from, "kMNWChannelLogout"));
    }

    @Test
    public void roleDataFetchesAndVibrate() throws Exception {
        ShadowLog.clear();
        // Uses send, not call, because no answer is awaited.
        send("KMNWSendRoleData", "{\"dataType\":3,\"serverID\":\"s1\",\"serverName\":\"S\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"9\"}");
        send("kMNWVibrate", "{\"duration\":300}");
        idle();
        // The role data reaches the MiniLogin log with every field.
        assertTrue(ShadowLog.getLogsForTag("MiniLogin").stream().anyMatch(l -> l.msg.equals("sendRoleData|payParams:UserExtraData{"
                + "dataType=3, serverID=s1, serverName=S, roleID=r1, roleName=Hero, roleLevel=9}")));
        Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibration runs for the requested 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertTrue(UnityPlayer.SENT.isEmpty()); // neither gets an answer

        // Fixed channel and CPS-name answers, each a JSON string in result.
        assertEquals("{\"channel\":3}", call("kMNWFetchChannel", "{}").getString("result"));
        assertEquals("{\"cpsName\":\"1001\"}", call("kMNWFetchCPSName", "{}").getString("result"));
    }

    @Test
    public void payProductsAndShare() throws Exception {
        // A guest login comes first.
        assertEquals(0, call("kMNWChannelLoginType", "{\"loginType\":\"5\"}").getInt("code"));
        JSONObject pay = call("kMNWUnionPay", "{\"productId\":\"gem_60\",\"payType\":\"1\",\"orderID\":\"o1\"}");
        // Billing is unavailable here, so pay answers with code 11 naming BILLING_UNAVAILABLE, and
        // the product query below returns an empty list.
        assertEquals(11, pay.getInt("code"));
        assertTrue(pay.getString("msg").contains("BILLING_UNAVAILABLE"));
        JSONObject products = call("KMNWQuerySaleProducts", "{\"productIds\":[\"gem_60\"]}");
        assertEquals(0, products.getInt("code"));
        assertEquals("[]", products.getString("result"));
        assertEquals("0 System share success", codeMsg(call("kMNWShare",
                "{\"platform\":\"System\",\"title\":\"T\",\"text\":\"C\",\"url\":\"https://g.test/s\"}")));
        // The System share opens a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void launchWebShowsBrowserOrFails() throws Exception {
        int from = send("KMNWLaunchWeb", "{\"url\":\"https://a.test/p\",\"orientation\":1}");
        // The browser screen is built from the intent the connector started, before the answer is
        // read.
        Robolectric.buildActivity(BaseBrowserActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("0 web is show", codeMsg(answer(from, "KMNWLaunchWeb")));
        // about:blank is refused with code 2.
        assertEquals("2 show web error", codeMsg(call("KMNWLaunchWeb", "{\"url\":\"about:blank\"}")));
    }

    @Test
    public void shanYanInitAndAuth() throws Exception {
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        // With no line number on the device, init fails with 1001 and auth fails with 5.
        shadowOf(phone).setLine1Number(null);
        assertEquals("1001 no phone number on this device", codeMsg(call("KMNWInitShanYan", "{}")));
        assertEquals("5 闪验授权预取号失败", codeMsg(call("KMNWShanYanAuth", "{}")));
        // With a number set, init succeeds.
        shadowOf(phone).setLine1Number("13800001111");
        assertEquals("0 initShanYan success", codeMsg(call("KMNWInitShanYan", "{}")));
    }

    /** Sends KMNWUnifiedLogin and logs in with a new account in the dialog it shows. */
    private JSONObject loginInDialog(String param) throws Exception {
        String account = newAccount();
        // Registered through the connector, so the dialog login below uses an existing account.
        register(account);
        int from = send("KMNWUnifiedLogin", param);
        // Lets the dialog's show transaction run.
        idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("login_dialog");
        tickAgreement(dialog);
        tap(dialog, R.id.ivLoginAccount);
        type(dialog, R.id.cetAccount, account);
        type(dialog, R.id.cetPassword, "abc12345");
        tap(dialog, R.id.btnAccountLogin);
        // Crosses the 1500 ms success delay before the answer is read.
        idleFor(1500);
        JSONObject answer = answer(from, "KMNWUnifiedLogin");
        assertTrue(answer.getString("result").contains(account));
        return answer;
    }

    private View floatingButton() {
        // Looks for the button by its label among all views added to the window manager; returns
        // null when there is none.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().stream().filter(v -> v instanceof TextView && "用户".contentEquals(((TextView) v).getText()))
                .findFirst().orElse(null);
    }

    @Test
    public void unifiedLoginShowsDialogThenUsesCachedToken() throws Exception {
        String cached = loginInDialog("{\"showFloat\":true}").getString("result");
        // The stored token is exactly the login result.
        assertEquals(cached, DataStoreSecurityUtil.readData(activity, "USER_TOKEN"));
        // showFloat true brings up the floating button.
        assertNotNull(floatingButton());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("login_dialog"));

        // With no params, the answer is the cached token.
        assertEquals(cached, call("KMNWUnifiedLogin", "{}").getString("result"));
        // forceLogin opens the dialog again despite the cached token.
        send("KMNWUnifiedLogin", "{\"forceLogin\":true}");
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("login_dialog").isAdded());
    }

    @Test
    public void floatingUserCenterLogoutTellsTheGame() throws Exception {
        loginInDialog("{\"showFloat\":true}");
        View button = floatingButton();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point act as a tap on the button.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        Fragment center = activity.getSupportFragmentManager().findFragmentByTag("user_center");
        // Counted before the first logout, so any answer it sends would show up.
        int from = UnityPlayer.SENT.size();
        tap(center, R.id.btnLogout);
        answer(center, "show_ask_confirm", AlertDialog.BUTTON_NEGATIVE);
        // Declining the confirmation sends nothing to Unity.
        assertEquals(from, UnityPlayer.SENT.size());
        tap(center, R.id.btnLogout);
        answer(center, "show_ask_confirm", AlertDialog.BUTTON_POSITIVE);
        assertEquals("SDKBridge|OnNativeCallback|{\"funcName\":\"kMNWChannelLogout\",\"code\":0,\"msg\":\"\",\"result\":\"\"}",
                line(from, "kMNWChannelLogout"));
    }

    @Test
    public void userCenterMiniLogoutAndPlayTime() throws Exception {
        // Before any unified login, the user center is refused with -4.
        assertEquals("-4 You must call KMNWUnifiedLogin first", codeMsg(call("KMNWMiniUserCenter", "{}")));
        loginInDialog("{}");
        send("KMNWMiniUserCenter", "{}");
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("user_center").isAdded());

        long left = new JSONObject(call("KMiniGetRemainingTime", "{}").getString("result")).getLong("remainTime");
        // Just after login the remaining time lies in (3500, 3600]; for example, it is 3600 right
        // away.
        assertTrue(left > 3500 && left <= 3600);
        assertEquals("0 登出成功", codeMsg(call("KMNWMiniLogout", "{}")));
        // Mini logout clears the stored token, and the user center is then refused again.
        assertNull(DataStoreSecurityUtil.readData(activity, "USER_TOKEN"));
        assertEquals(-4, call("KMNWMiniUserCenter", "{}").getInt("code"));
    }

    @Test
    public void rewardAdAndPersonalize() throws Exception {
        assertEquals(0, call("kMNWAdInit", "{}").getInt("code"));
        // A reward ad on platform 3, position 4 reports play_finish.
        assertEquals("0 play_finish", codeMsg(call("kMNWShowRewardAd", "{\"platformId\":3,\"positionId\":4}")));
        assertEquals(0, call("kMNAdUpdatePersonalize", "{\"personalize\":false}").getInt("code"));
        idle();
        // The personalisation change is logged under MiniAd as "personalize false".
        assertTrue(ShadowLog.getLogsForTag("MiniAd").stream().anyMatch(l -> l.msg.equals("personalize false")));
    }
}
