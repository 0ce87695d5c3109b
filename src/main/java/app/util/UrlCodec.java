/*
 * Encodes the query values of a URL, and decodes URL-encoded text. encode leaves everything up to
 * the '?' and every parameter name untouched, and URL-encodes only what follows each pair's first
 * '='. decode undoes URL encoding on a whole string.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 链接编码：查询参数的值按 URL 编码，decode 为其反向
 */
public class UrlCodec {

    public static String encode(String url) {
        int start = url.indexOf('?');
        if (start < 0) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url.substring(0, start + 1));
        // The -1 limit keeps empty pairs, so a trailing '&' or a '&&' survives.
        String[] pairs = url.substring(start + 1).split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                builder.append('&');
            }
            int eq = pairs[i].indexOf('=');
            if (eq < 0) {
                builder.append(pairs[i]);
            } else {
                // Only the first '=' splits name from value. Example: "?a=b c&d=x=y" becomes
                // "?a=b+c&d=x%3Dy"; a pair without '=' is copied as is.
                builder.append(pairs[i], 0, eq + 1).append(encodeValue(pairs[i].substring(eq + 1)));
            }
        }
        return builder.toString();
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Malformed escapes such as a lone '%' throw IllegalArgumentException, and the text is
            // then returned unchanged; '+' decodes to a space.
            return text;
        }
    }

    public static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
