package com.lorvera.rhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.MainActivity;
import com.lorvera.rhsdk.bean.BindOrNotVCodeBean;
import com.lorvera.rhsdk.bean.BindOrUnbindBean;
import com.lorvera.rhsdk.ids.IDGenerator;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.quicklogin.LoginResponse;
import com.lorvera.rhsdk.quicklogin.QuickLoginTaskClient;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.recreate.bean.RemainPlayTimeData;
import com.lorvera.rhsdk.recreate.user.MiniUserTaskClient;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.accountserver.AccountServer;
import com.zentelio.open.component.user.repository.UserRepository;
import com.zentelio.open.login.util.WrapJson;
import com.zentelio.smarttask.base.ISmartCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private final UserRepository repo = new UserRepository();

    /** Records one answer; ok() / err() idle the main looper until it came. */
    static class Answer<T> implements IMNWEventResponse<T>, ISmartCallback<T> {
        volatile boolean done;
        volatile T value;
        volatile String error;

        public void onSucceed(T result) {
            value = result;
            finish();
        }

        public void onFailed(int code, String msg) {
            error = code + " " + msg;
            finish();
        }

        public void onFailed(Throwable e) {
            error = e.getMessage();
            finish();
        }

        private void finish() {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            done = true;
        }

        private void await() {
            long end = System.currentTimeMillis() + 10_000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            assertTrue("no answer", done);
        }

        T ok() {
            await();
            assertEquals(null, error);
            return value;
        }

        String err() {
            await();
            assertNotNull(error);
            return error;
        }
    }

    private static String unique() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static String phone() {
        return "139" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        MNWSDK.getInstance().init(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private UToken register(String name, String pwd) {
        Answer<UToken> a = new Answer<>();
        repo.register(name, pwd, a);
        return a.ok();
    }

    private Answer<UToken> accountLogin(String name, String pwd) throws Exception {
        Answer<UToken> a = new Answer<>();
        repo.accountLogin(name, pwd, a);
        return a;
    }

    private String phoneLoginCode(String phone) {
        Answer<String> a = new Answer<>();
        repo.sendPhoneRegOrLoginVCode(phone, a);
        a.ok();
        return AccountServer.OUTBOX.get(phone);
    }

    @Test
    public void registerThenLoginWithAccount() throws Exception {
        String name = "u" + unique();
        UToken token = register(name, "pw123456");
        assertEquals(token, MNWSDK.getInstance().getUToken());
        assertTrue(token.getBodyResult().contains("\"username\":\"" + name + "\""));

        UToken login = accountLogin(name, "pw123456").ok();
        assertEquals(token.getUserId(), login.getUserId());
        assertNotEquals(token.getUnifiedToken(), login.getUnifiedToken());
        assertTrue(accountLogin(name, "wrong").err().contains("账号或密码错误"));
        // The cached token comes back from JSON whole.
        UToken back = WrapJson.jsonToObject(WrapJson.toJSONString(login), UToken.class);
        assertEquals(login.getUnifiedToken(), back.getUnifiedToken());
    }

    @Test
    public void phoneLoginWithSentCode() throws Exception {
        String phone = phone();
        String code = phoneLoginCode(phone);
        Answer<UToken> wrong = new Answer<>();
        repo.phoneLogin(phone, "000000".equals(code) ? "111111" : "000000", wrong);
        assertTrue(wrong.err().contains("验证码错误"));
        Answer<UToken> right = new Answer<>();
        repo.phoneLogin(phone, code, right);
        assertTrue(right.ok().getBodyResult().contains(phone));
    }

    @Test
    public void resetPasswordWithCheckedCode() throws Exception {
        String phone = phone();
        Answer<UToken> login = new Answer<>();
        repo.phoneLogin(phone, phoneLoginCode(phone), login);
        login.ok();

        Answer<String> send = new Answer<>();
        repo.sendPwdResetVCode(phone, send);
        send.ok();
        String code = AccountServer.OUTBOX.get(phone);
        Answer<String> check = new Answer<>();
        repo.verifyForgotPasswordCode(phone, code, check);
        check.ok();
        Answer<String> reset = new Answer<>();
        repo.resetPassword(phone, "newpw789", code, reset);
        reset.ok();
        accountLogin(phone, "newpw789").ok();
    }

    @Test
    public void bindThenUnbindPhone() {
        String phone = phone();
        String token = register("b" + unique(), "pw").getUnifiedToken();
        Answer<String> send = new Answer<>();
        repo.sendBindPhoneVCode(token, phone, send);
        send.ok();
        Answer<String> bind = new Answer<>();
        repo.bindPhone(token, AccountServer.OUTBOX.get(phone), bind);
        bind.ok();

        BindOrNotVCodeBean codeReq = new BindOrNotVCodeBean();
        codeReq.setUnifiedToken(token);
        codeReq.setBindOrNotVCodeType(BindOrNotVCodeBean.operateType.get_unbind_phone_vcode);
        Answer<String> unbindCode = new Answer<>();
        MNWSDK.getInstance().getBindAccountVercode(codeReq, unbindCode);
        unbindCode.ok();
        BindOrUnbindBean unbind = new BindOrUnbindBean();
        unbind.setBindOrUnbindType(BindOrUnbindBean.operateType.unbind_phone);
        unbind.setUnifiedToken(token);
        unbind.setvCode(AccountServer.OUTBOX.get(phone));
        Answer<String> done = new Answer<>();
        MNWSDK.getInstance().BindOrUnbindAccount(unbind, done);
        done.ok();
        // With no phone left there is nothing to unbind.
        Answer<String> again = new Answer<>();
        MNWSDK.getInstance().getBindAccountVercode(codeReq, again);
        assertTrue(again.err().contains("未绑定"));
    }

    @Test
    public void realNameDecidesAdultAndPlayTime() {
        UToken token = register("r" + unique(), "pw");
        Answer<URealNameInfo> bad = new Answer<>();
        repo.realName(token.getUserId(), "张三", "12345", bad);
        assertTrue(bad.err().contains("身份信息有误"));
        Answer<URealNameInfo> adult = new Answer<>();
        repo.realName(token.getUserId(), "张三", "11010119900101123X", adult);
        assertTrue(WrapJson.toJSONString(adult.ok()).contains("\"adult\":true"));

        Answer<MiniResponse<RemainPlayTimeData>> time = new Answer<>();
        MiniUserTaskClient.getInstance(false).getRemainPlayTime(token.getUnifiedToken(), time);
        assertTrue(WrapJson.toJSONString(time.ok().getData()).contains("\"remainTime\":-1"));
    }

    @Test
    public void antiAddictionPlayTimeAndLogoutForCurrentToken() {
        register("l" + unique(), "pw");
        Answer<MiniResponse<AntiAddictionData>> anti = new Answer<>();
        repo.antiAddiction(anti);
        assertTrue(WrapJson.toJSONString(anti.ok().getData()).contains("\"realName\":false"));
        Answer<MiniResponse<RemainPlayTimeData>> time = new Answer<>();
        MiniUserTaskClient.getInstance(false).getRemainPlayTime(MNWSDK.getInstance().getUToken().getUnifiedToken(), time);
        long left = Long.parseLong(WrapJson.toJSONString(time.ok().getData()).replaceAll("\\D", ""));
        assertTrue(left > 3500 && left <= 3600);

        Answer<MiniResponse<Void>> logout = new Answer<>();
        repo.logout(logout);
        assertTrue(logout.ok().isSuccess());
        // The token is gone on the server: the next call fails through onFailed with code 9.
        Answer<MiniResponse<Void>> again = new Answer<>();
        repo.logout(again);
        assertTrue(again.err().startsWith("9 HTTP 401"));
    }

    @Test
    public void guestLoginKeepsTheDeviceAccount() {
        IDGenerator.getInstance().init(MNWSDK.getInstance().getContext());
        Answer<LoginResponse> first = new Answer<>();
        QuickLoginTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).quickLogin(IDGenerator.getInstance().getId(), first);
        Answer<LoginResponse> second = new Answer<>();
        QuickLoginTaskClient.getInstance(true).quickLogin(IDGenerator.getInstance().getId(), second);
        UToken a = first.ok().wrapUToken();
        UToken b = second.ok().wrapUToken();
        assertEquals(0, second.value.getTars_ret());
        assertEquals(a.getUserId(), b.getUserId());
        assertNotEquals(a.getUnifiedToken(), b.getUnifiedToken());
    }

    @Test
    public void serverRulesAnswerThroughOnFailed() throws Exception {
        String name = "d" + unique();
        register(name, "pw");
        Answer<UToken> dup = new Answer<>();
        MNWSDK.getInstance().registerAccount(name, "other", dup);
        assertEquals("1002 账号已存在", dup.err());

        String phone = phone();
        String code = phoneLoginCode(phone);
        Answer<UToken> first = new Answer<>();
        repo.phoneLogin(phone, code, first);
        first.ok();
        Answer<UToken> reuse = new Answer<>();
        repo.phoneLogin(phone, code, reuse);
        assertEquals("1004 验证码错误", reuse.err());
        // An unsent reset code does not check.
        Answer<String> check = new Answer<>();
        repo.verifyForgotPasswordCode(phone, code, check);
        assertEquals("1004 验证码错误", check.err());
    }
}
