/*
 * String helpers for URLs: adding a default scheme, joining a scheme to a path, splitting off
 * scheme, path and query, and parsing a query into a Hashtable. Each helper works on the first
 * "://" or "?" it finds and does no escaping or decoding.
 */
package com.nornetor.core.url;

import com.nornetor.c.text.DelimiterSplitter;
import com.nornetor.c.text.Tokenizer;

import java.util.Hashtable;

public class UrlUtil {

    public static String ensureScheme(String name) {
        if (name.indexOf("://") == -1) {
            name = "http://" + name;
        }
        return name;
    }

    public static String resolve(String scheme, String url) {
        String prefix = scheme + "://";
        if (url.charAt(0) == '/') {
            if (!isFileScheme(scheme)) {
                url = url.substring(1);
            }
        } else {
            if (isFileScheme(scheme)) {
                url = "/" + url;
            }
        }
        return prefix + url;
    }

    public static boolean isFileScheme(String scheme) {
        return scheme.equals("file");
    }

    public static String schemeOf(String url) {
        int at = url.indexOf("://");
        // A leading "://" gives null, since no scheme comes before it.
        return at == -1 || at == 0 ? null : url.substring(0, at);
    }

    public static boolean isWebScheme(String scheme) {
        return scheme.equals("http") || scheme.equals("https") || scheme.equals("file");
    }

    public static String queryOf(String url) {
        int at = url.indexOf('?');
        return at == -1 ? null : url.substring(at + 1);
    }

    public static String pathOf(String url) {
        int at = url.indexOf('?');
        return at == -1 ? url : url.substring(0, at);
    }

    /**
     * A null query returns table unchanged, possibly null; a new table is made only when the
     * tokenizer returns an array.
     */
    public static Hashtable parseQuery(String query, Hashtable table) {
        if (query != null) {
            String[] arr = new Tokenizer(query, '&').getTokens();
            if (arr != null) {
                int n = arr.length;
                DelimiterSplitter ds = new DelimiterSplitter('=');
                if (table == null) {
                    table = new Hashtable(n);
                }
                for (int i = 0; i < n; i++) {
                    String s = arr[i];
                    // Each token splits at '='; a repeated key keeps its last value.
                    table.put(ds.substringBefore(s), ds.substringAfter(s));
                }
            }
        }
        return table;
    }

    public static boolean hasScheme(String url) {
        return url != null && schemeOf(url) != null;
    }

}
