/*
 * After each response arrives, updates the shared session cookie and timeout state from its
 * headers. It then records the content type, the Last-Modified time and, for plain text, the body
 * into PabloPicasso.responseData, keyed by a URL that always carries a port.
 */
package com.lorvilio.dguard_android.util.ui;

import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

    class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());

            // The session is stored when none exists yet, or when the server sends a cookie that
            // differs from the stored one; with an empty store and no Set-Cookie, null is stored.
            if(SessionManager.isEmpty() || (response.header("Set-Cookie") != null && !response.header("Set-Cookie").equals(SessionManager.getInstance().getSession())))
                SessionManager.getInstance().setSession(response.header("Set-Cookie"));

            if(response.header("SessionTimeLeft") != null)
                SessionTimeOutUtil.updateTimeLeft(Integer.parseInt(response.header("SessionTimeLeft")));

            if(response.code() == 503 && response.header("Retry-After") != null)
                SessionTimeOutUtil.setTimeout(Integer.parseInt(response.header("Retry-After")));

            DataResponse data = new DataResponse();
            // OkHttp header lookup ignores case, so the lower-cased names still match.
            data.setContentType(response.header("Content-Type".toLowerCase()));
            data.setLastModified(response.header("Last-Modified".toLowerCase()));
            // string() reads the whole body into memory, and only for the exact text type that
            // isText accepts.
            if(data.isText()) data.setBodyString(response.body().string());

            String urlWithPort = response.request().url().toString();
            // A port of -1 means the URL names none, so the key is rebuilt as protocol, host, ":"
            // and the scheme's default port (80 for http), then the path, "?" and the query, which
            // keeps keys uniform whether or not a port was written.
            if(response.request().url().getPort() == -1){
                urlWithPort = response.request().url().getProtocol() + "://" + response.request().url().getHost() + ":" + response.request().url().getDefaultPort() + response.request().url().getPath() + "?" + response.request().url().getQuery();
            }
            PabloPicasso.responseData.put(urlWithPort, data);

            return response;
        }
    }
