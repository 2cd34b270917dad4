// Stand-in for PersistentCookieJar's SetCookieCache (com.github.franmontiel:PersistentCookieJar):
// the cookies in memory, one per name + domain + path + secure + host-only; a newer cookie
// replaces an older one with the same identity.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static String identity(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path()
                + "|" + cookie.hostOnly() + "|" + cookie.name();
    }

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = identity(cookie);
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    public synchronized void removeAll(Collection<Cookie> old) {
        for (Cookie cookie : old) cookies.remove(identity(cookie));
    }

    public synchronized void clear() {
        cookies.clear();
    }

    /** Iterates over a copy, so the jar may change the cache while it walks it. */
    @Override
    public synchronized Iterator<Cookie> iterator() {
        // Removing through this iterator changes only the copy and leaves the cache as it was,
        // while the library's iterator removes the cookie from the cache itself.
        return new ArrayList<>(cookies.values()).iterator();
    }
}
