/*
 * Extends X5WebView with a client that answers HTTP authentication challenges using the current
 * user's stored device account. It remembers the host it last answered. A second challenge from
 * that host before a page finishes is cancelled instead of being answered again with the same
 * credentials.
 */
package com.ixterel.enterprises.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixterel.enterprises.common.manager.UserManager;
import com.ixterel.enterprises.mvp.model.entity.User;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * MTR-700 配置页的WebView：在X5WebView的设置之外，用用户保存的 mtr_user / mtr_pwd
 * 应答设备的HTTP基本认证（网址中的账号密码不会被浏览器内核使用）。
 */
public class X5MtrWebView extends X5WebView {

    public X5MtrWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces the plain client set by X5WebView; this client does not override link handling.
        setWebViewClient(new WebViewClient() {
            /** Host whose challenge was already answered; a second challenge means the account is wrong. */
            private String answeredHost;

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (host != null && host.equals(answeredHost)) {
                    // Clearing the host lets a later challenge try the credentials again.
                    answeredHost = null;
                    handler.cancel();
                    return;
                }
                answeredHost = host;
                User user = UserManager.Companion.getInstance().getUser();
                handler.proceed(user.getMtr_user(), user.getMtr_pwd());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page resets the guard so the next challenge gets answered.
                answeredHost = null;
            }
        });
    }
}
