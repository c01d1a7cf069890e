/*
 * Shows a titled web page in a dialog. newInstance stores the title and URL as fragment arguments,
 * and onCreateView reads them back to set the header text and load the page into the WebView. A
 * close button dismisses the dialog.
 */
package com.zentelio.open.component.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentelio.open.login.R;

/**
 * 协议 / 隐私政策页面
 */
public class AgreementWebViewDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";

    /**
     * The title and URL travel as arguments, not fields, so they survive when the system recreates
     * the fragment. Create the dialog only through this method, because requireArguments throws
     * when no arguments are set.
     */
    public static AgreementWebViewDialog newInstance(String title, String url) {
        AgreementWebViewDialog dialog = new AgreementWebViewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run in onCreate, before the dialog is built, for the no-title style and the
        // theme to take effect.
        setStyle(STYLE_NO_TITLE, R.style.LoginDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_agreement, container, false);
        ((TextView) view.findViewById(R.id.tvAgreementTitle)).setText(requireArguments().getString(ARG_TITLE));
        view.findViewById(R.id.tvAgreementClose).setOnClickListener(v -> dismiss());
        WebView webView = view.findViewById(R.id.wvAgreement);
        // Links inside the agreement open in this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return view;
    }
}
