/*
 * Builds a Picasso image loader on an OkHttp client that adds the session cookie and the caller's
 * headers to each request and records response metadata through LoggingInterceptor. Only the first
 * call to with builds the Picasso instance; later calls return that same instance, so the client
 * and headers of the first call stay in use. kill shuts down the instance and its thread pool and
 * clears responseData, letting the next call build a new one. A load that fails with 401 starts a
 * session reload while no reload is flagged as running.
 */
package com.lorvilio.dguard_android.util.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lorvilio.dguard_android.util.network.SessionManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PabloPicasso {

    private static Picasso instance;
    /**
     * Keyed by the port-qualified URL that LoggingInterceptor writes. It is replaced with an empty
     * map whenever an instance is built or killed.
     */
    public static ConcurrentHashMap<String, DataResponse> responseData = new ConcurrentHashMap<>();
	private static boolean isReloading;
	private static ExecutorService executor;

	public static Picasso with(final Activity context, final Map<String, String> headers) {
		OkHttpClient okHttpClient = new OkHttpClient();
		// With a one-second connect timeout, an unreachable server fails fast, while slow image
		// bodies get up to 60 seconds.
		okHttpClient.setConnectTimeout(1, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
		// Interceptors run in the order they are added, so LoggingInterceptor wraps the header
		// interceptor and sees the response only after the headers below have been added to the
		// request.
		okHttpClient.interceptors().add(new LoggingInterceptor());
		okHttpClient.interceptors().add(new Interceptor() {

			@Override
			public Response intercept(Chain chain) throws IOException {
				Request.Builder ongoing = chain.request().newBuilder();
				if (headers != null) {
					if (!SessionManager.isEmpty()) {
						// The cookie is written into the caller's own map, so it stays there for
						// every later request that uses this map.
						headers.put("Cookie", SessionManager.getInstance().getSession());
					}
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						ongoing.addHeader(entry.getKey(), entry.getValue());
					}
				}
                return chain.proceed(ongoing.build());
			}
		});

		if (instance == null) {
            responseData = new ConcurrentHashMap<>();
			instance = new Picasso.Builder(context.getApplicationContext()).downloader(new OkHttpDownloader(okHttpClient)).loggingEnabled(true)
					.executor(executor = Executors.newFixedThreadPool(12))
					.listener(new Picasso.Listener() {
						@Override
						public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
							if(exception instanceof Downloader.ResponseException && exception.getMessage().equals("401 Access Denied")){
								// A reload starts only when none is flagged, and only if the
								// session is not fresh, or is fresh but still empty; a fresh
								// session that already holds a token does not trigger another
								// reload.
								if(!isReloading() && ((SessionManager.getInstance().isFreshSession() && SessionManager.isEmpty()) || !SessionManager.getInstance().isFreshSession())) {
                                    // The flag is set before the reset, so further 401 failures
                                    // arriving on other pool threads skip the reload.
                                    setReloading();
									SessionManager.reset();
									SessionManager.reloadSessionToken(context);
								}
							}
						}
					}).build();

		}
		return instance;
	}

	public static void setReloading(){isReloading = true;}
	public static void stopReloading(){isReloading = false;}
	public static boolean isReloading(){return isReloading;}

    public static void kill(Context context) {
        if (instance != null) {
            instance.shutdown();
            executor.shutdown();
            // Clearing the reference makes the next call to with build a new instance.
            instance = null;
            responseData = new ConcurrentHashMap<>();
        }
    }

    private PabloPicasso() {
        // Throwing here stops instantiation even through reflection.
        throw new AssertionError("No instances.");
    }
}
