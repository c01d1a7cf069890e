/*
 * Drives LoginDialog through its pages the way a player would. The LoginUi helpers type, tap and
 * wait for each request's answer from AccountServer, and each test then checks the toasts, the
 * shown ViewFlipper page and the token that the success listener stores in loggedIn. The tests
 * cover phone-code login, dropping an answer after its loading dialog is cancelled, the register
 * input rules, binding a phone after registering, password reset, and the agreement line with its
 * links. Each test opens its own dialog; the bind-and-reset test opens a second one after the
 * first closes and clears loggedIn in between.
 */
package com.zentelio.open.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentelio.accountserver.AccountServer;
import com.zentelio.open.component.dialog.AgreementWebViewDialog;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.login.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginDialogTest extends LoginUi {

    @Test
    public void phoneLogin() {
        // QQ and WeChat rows both on, and no privacy list.
        LoginDialog dialog = showLogin(true, true, null);
        String phone = newPhone();
        // Seven digits, so the send tap below must be refused with the phone-format toast.
        type(dialog, R.id.cetPhone, "1234567");
        // sendCode returns the field's code button, so its label and enabled state can be checked
        // after the real send.
        TextView send = (TextView) sendCode(dialog, R.id.cetPhoneVerifyCode);
        assertEquals("请输入正确的手机号", toast());
        type(dialog, R.id.cetPhone, phone);
        // Clicked directly, so the label can be read before the reply comes. It stays unchanged
        // until awaitReply lets the answer arrive, then becomes a 60 s countdown and the button is
        // disabled.
        send.performClick();
        assertEquals("获取验证码", send.getText().toString());
        awaitReply();
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());

        // The code that AccountServer.OUTBOX holds for this phone.
        String code = AccountServer.OUTBOX.get(phone);
        type(dialog, R.id.cetPhoneVerifyCode, code);
        // The agreement is still unticked, so the login is refused with a toast.
        tap(dialog, R.id.btnPhoneLogin);
        assertEquals("请阅读并同意用户协议和隐私政策", toast());
        tickAgreement(dialog);
        // Any code other than the real one: 000000, or 111111 when the real code happens to be
        // 000000.
        type(dialog, R.id.cetPhoneVerifyCode, code.equals("000000") ? "111111" : "000000");
        tap(dialog, R.id.btnPhoneLogin);
        assertEquals("验证码错误", toast());
        type(dialog, R.id.cetPhoneVerifyCode, code);
        tap(dialog, R.id.btnPhoneLogin);
        // Success is delayed by 1500 ms of looper time. At 1499 ms the listener has not run and
        // the dialog is still added; the next 1 ms delivers the token and closes the dialog.
        idleFor(1499);
        assertNull(loggedIn);
        assertTrue(dialog.isAdded());
        idleFor(1);
        // The token body names the phone it logged in with.
        assertTrue(loggedIn.getBodyResult().contains(phone));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void cancelledLoadingDropsTheAnswer() {
        LoginDialog dialog = showLogin(true, true, null);
        tickAgreement(dialog);
        tap(dialog, R.id.ivLoginAccount);
        type(dialog, R.id.cetAccount, newAccount());
        type(dialog, R.id.cetPassword, "abc12345");
        // Uses performClick rather than tap, so the loading dialog can be cancelled before its
        // request answers.
        v(dialog, R.id.btnAccountLogin).performClick();
        // The newest dialog is the loading dialog opened by the click.
        ShadowDialog.getLatestDialog().cancel();
        // Waits one second of real time, with await idling the main looper on each pass, so any
        // answer that arrives in that time is processed before the checks.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        // Neither a toast nor a close: the cancelled request's answer is dropped.
        assertNull(toast());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void registerRulesThenLaterCloses() {
        LoginDialog dialog = showLogin(true, true, null);
        tickAgreement(dialog);
        tap(dialog, R.id.ivLoginAccount);
        tap(dialog, R.id.tvCreateAccount);
        assertEquals(LoginDialog.PAGE_REGISTER, page(dialog));
        // Five digits and no letter break the account rule.
        register(dialog, "12345", "abc12345", "abc12345");
        assertEquals("账号必须是4-16位数字和字母的组合", toast());
        String account = newAccount();
        // The account is valid now, but eight letters and no digit break the password rule.
        register(dialog, account, "abcdefgh", "abcdefgh");
        assertEquals("密码必须是8-12位包含字母和数字的组合", toast());
        // The confirmation differs by its last digit.
        register(dialog, account, "abc12345", "abc12346");
        assertEquals("两次输入的密码不一致", toast());
        register(dialog, account, "abc12345", "abc12345");
        // Same 1500 ms success delay as phone login. The dialog then stays open on the bind-phone
        // guide.
        idleFor(1500);
        assertTrue(loggedIn.getBodyResult().contains(account));
        // Declining the guide is what closes the login dialog.
        answer(dialog, "bind_phone_guide", AlertDialog.BUTTON_NEGATIVE);
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void bindAfterRegisterThenForgotPasswordAndAccountLogin() {
        String account = newAccount(), phone = newPhone();
        LoginDialog dialog = registerNew(account, "abc12345");
        // Accepting the guide moves the login dialog to the bind-phone page instead of closing it.
        answer(dialog, "bind_phone_guide", AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginDialog.PAGE_BIND_PHONE, page(dialog));
        bindPhone(dialog, phone);
        idle();
        assertFalse(dialog.isAdded());

        // Cleared so the later assertion can only pass on the second login.
        loggedIn = null;
        dialog = showLogin(true, true, null);
        tickAgreement(dialog);
        tap(dialog, R.id.ivLoginAccount);
        type(dialog, R.id.cetAccount, account);
        // The new password is not set yet, so this login must fail.
        type(dialog, R.id.cetPassword, "new12345");
        tap(dialog, R.id.btnAccountLogin);
        assertEquals("账号或密码错误", toast());
        // The reset asks for the phone bound above: the account, the phone and the code sent to
        // it.
        tap(dialog, R.id.tvForgotPassword);
        verifyPhone(dialog, account, phone);
        assertEquals(LoginDialog.PAGE_RESET_PASSWORD, page(dialog));
        resetPassword(dialog, "new12345");
        assertEquals(LoginDialog.PAGE_PASSWORD_LOGIN, page(dialog));
        // Submitted without retyping; the assertion below needs the page to submit the account
        // with the new password at this point.
        tap(dialog, R.id.btnAccountLogin);
        idleFor(1500);
        assertTrue(loggedIn.getBodyResult().contains(account));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void agreementLinksAndChannelRows() throws Exception {
        // QQ on, WeChat off, no privacy list.
        LoginDialog dialog = showLogin(true, false, null);
        // A null list gives the built-in text naming three documents.
        assertEquals("我已详细阅读并同意《游戏许可及服务协议》、《隐私政策》和《儿童隐私政策》", text(dialog, R.id.tvAgreementContent));
        assertEquals(View.VISIBLE, v(dialog, R.id.llLoginQQ).getVisibility());
        assertEquals(View.GONE, v(dialog, R.id.llLoginWechat).getVisibility());
        dialog.dismiss();
        idle();

        // Each url ends in the index the entry gets when it is put, because list.length() is read
        // before put. So A gets 0, 《B》 gets 1, and so on up to E with 4.
        JSONArray list = new JSONArray();
        for (String name : new String[]{"A", "《B》", "C", "D", "E"}) {
            list.put(new JSONObject().put("name", name).put("url", "https://terms.example/" + list.length()));
        }
        dialog = showLogin(false, true, list);
        TextView content = v(dialog, R.id.tvAgreementContent);
        // Only the first four names show, each wrapped in 《》 once. The already-bracketed 《B》 is
        // not wrapped again, and E is dropped.
        assertEquals("我已详细阅读并同意《A》、《B》、《C》和《D》", content.getText().toString());
        assertEquals(View.GONE, v(dialog, R.id.llLoginQQ).getVisibility());
        assertEquals(View.VISIBLE, v(dialog, R.id.llLoginWechat).getVisibility());

        // One ClickableSpan for each shown name.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(4, links.length);
        // The second link is B, so the agreement dialog opened among the login dialog's child
        // fragments must load the url ending in 1.
        links[1].onClick(content);
        idle();
        AgreementWebViewDialog agreement = (AgreementWebViewDialog) dialog.getChildFragmentManager().findFragmentByTag("agreement_webview");
        WebView webView = v(agreement, R.id.wvAgreement);
        assertEquals("https://terms.example/1", shadowOf(webView).getLastLoadedUrl());
    }
}
