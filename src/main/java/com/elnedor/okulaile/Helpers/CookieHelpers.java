/*
 * Bridges the WebView's cookie jar and an Apache HttpClient cookie store. Before a request, the
 * WebView's portal cookies are parsed into the store. Any cookie that the response adds goes
 * through the overridden addCookie, which writes it back to the WebView. Loading uses a separate
 * path so that copying cookies in does not echo them back out.
 */
package com.elnedor.okulaile.Helpers;

import android.webkit.CookieManager;

import com.elnedor.okulaile.MainApplication;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieHelpers {

    /**
     * A cookie store holding the WebView's cookies of https://domain. Cookies that a response
     * sets are copied back to the WebView, so a request made here signs the WebView in too.
     */
    public static BasicCookieStore getCookieCookieManager(MainApplication mainApplication, String domain) {
        String url = "https://" + domain;
        WebViewCookieStore cookieStore = new WebViewCookieStore(url);
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies == null)
            return cookieStore;
        // Cookies are matched by host only, so a domain with a port, such as host:8443, gives
        // host.
        String host = domain.split(":")[0];
        for (String pair : cookies.split(";")) {
            // The limit of 2 keeps any '=' inside the value: a=b=c gives the name a and the value
            // b=c. A pair with no '=' is skipped.
            String[] nameValue = pair.trim().split("=", 2);
            if (nameValue.length < 2)
                continue;
            BasicClientCookie cookie = new BasicClientCookie(nameValue[0], nameValue[1]);
            cookie.setDomain(host);
            cookie.setPath("/");
            cookieStore.load(cookie);
        }
        return cookieStore;
    }

    private static class WebViewCookieStore extends BasicCookieStore {
        private final String url;

        WebViewCookieStore(String url) {
            this.url = url;
        }

        /** Holds a cookie the WebView already has, without writing it back. */
        void load(Cookie cookie) {
            super.addCookie(cookie);
        }

        @Override
        public synchronized void addCookie(Cookie cookie) {
            super.addCookie(cookie);
            CookieManager.getInstance().setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; path=/");
        }
    }
}
