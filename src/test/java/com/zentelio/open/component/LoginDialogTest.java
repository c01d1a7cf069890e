package com.zentelio.open.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentelio.open.component.dialog.AgreementWebViewDialog;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.login.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LoginDialogTest extends LoginUi {

    @Test
    public void agreementLinksAndChannelRows() throws Exception {
        LoginDialog dialog = showLogin(true, false, null);
        assertEquals("我已详细阅读并同意《游戏许可及服务协议》、《隐私政策》和《儿童隐私政策》", text(dialog, R.id.tvAgreementContent));
        assertEquals(View.VISIBLE, v(dialog, R.id.llLoginQQ).getVisibility());
        assertEquals(View.GONE, v(dialog, R.id.llLoginWechat).getVisibility());
        dialog.dismiss();
        idle();

        JSONArray list = new JSONArray();
        for (String name : new String[]{"A", "《B》", "C", "D", "E"}) {
            list.put(new JSONObject().put("name", name).put("url", "https://terms.example/" + list.length()));
        }
        dialog = showLogin(false, true, list);
        TextView content = v(dialog, R.id.tvAgreementContent);
        assertEquals("我已详细阅读并同意《A》、《B》、《C》和《D》", content.getText().toString());
        assertEquals(View.GONE, v(dialog, R.id.llLoginQQ).getVisibility());
        assertEquals(View.VISIBLE, v(dialog, R.id.llLoginWechat).getVisibility());

        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(4, links.length);
        links[1].onClick(content);
        idle();
        AgreementWebViewDialog agreement = (AgreementWebViewDialog) dialog.getChildFragmentManager().findFragmentByTag("agreement_webview");
        WebView webView = v(agreement, R.id.wvAgreement);
        assertEquals("https://terms.example/1", shadowOf(webView).getLastLoadedUrl());
    }
}
