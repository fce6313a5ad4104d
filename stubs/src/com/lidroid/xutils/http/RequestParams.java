/* Stand-in for xUtils' RequestParams (the xUtils library is not served): form fields of a POST. */
package com.lidroid.xutils.http;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    /** The fields as an application/x-www-form-urlencoded body. */
    public String toFormBody() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : bodyParams.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return body.toString();
    }
}
