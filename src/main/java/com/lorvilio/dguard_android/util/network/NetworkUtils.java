/*
 * Wraps HTTP access to a camera server and to a cloud camera service for Android screens. execute
 * builds a URL from the server's address, its port and an endpoint name translated through
 * getCgiNameWithSistemaOem. It sends the request with Basic credentials and the cookie held by
 * SessionManager, and updates SessionTimeOutUtil from response headers. isSuccessResponse and
 * msgTypeError turn the server's plain-text reply codes into localized NetworkException messages.
 * The endpoint tables, the User-Agent and the session cookie live in static state shared by every
 * caller, and the tables are built on the first lookup. The cloud path posts a login form for a
 * token, and getCamerasCloud reads a token from preferences and sends it in the query string.
 */
package com.lorvilio.dguard_android.util.network;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.alexrs.prefs.lib.Prefs;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
    /**
     * Shared by every request. execute adds the User-Agent header only when this is non-empty,
     * while executeRequestIpDominio always sends it, even when it is empty.
     */
    public static String userAgent = "";
    /**
     * parseResponse uses this to split a reply body into key=value pairs. omitEmptyStrings drops
     * the gaps left by "&&" or a trailing "&", and trimResults strips the spaces around each pair.
     */
    public static final Splitter ampersandSplitter = Splitter.on("&").omitEmptyStrings().trimResults();
    public static final Splitter equalSignSplitter = Splitter.on("=").omitEmptyStrings().trimResults();
    /**
     * This and the three maps after it translate a generic endpoint name into the name one server
     * type expects. They are filled lazily inside getCgiNameWithSistemaOem, and an empty
     * dGuardCenterMap is the signal that filling has not happened yet.
     */
    public static Map<String, String> dGuardCenterMap = new HashMap<>();
    public static Map<String, String> dGuardLiteMap = new HashMap<>();
    public static Map<String, String> segVideoMap = new HashMap<>();
    public static Map<String, String> integraMap = new HashMap<>();
    /**
     * Keyed by the entries of nomesSistemasOemList, with one translation map per server type. It
     * is replaced as a whole when the tables are built.
     */
    public static Map<String, Map<String, String>> sistemasOemMap = new HashMap<>();

    /**
     * The order of this list matters. Index 0 is the fallback for unknown server types, and
     * indexes 0 to 3 key sistemasOemMap in the same order as the four maps.
     */
    private static ImmutableList<String> nomesSistemasOemList = ImmutableList.of("dguardcenter", "dguardlite", "integra", "segvideo");

    /**
     * Each call chains trimResults and omitEmptyStrings onto this splitter. Splitter instances are
     * immutable, so the chaining builds a new splitter and leaves this one unchanged.
     */
    private static final Splitter whiteSpaceSplitter = Splitter.on(CharMatcher.whitespace());

    /**
     * Each constant below is a reply body the server sends instead of data. Every constant except
     * ERRO_AUTH is compared to the whole body, ignoring case.
     */
    private static final String ERROR = "ERROR";
    private static final String ERRO_HTML = "<html";
    private static final String ACESSONEGADO = "ACESSONEGADO";
    private static final String ESTADOINVALIDO = "ESTADOINVALIDO";
    private static final String IDINVALIDO = "IDINVALIDO";
    private static final String LAYOUTINVALIDO = "LAYOUTINVALIDO";
    private static final String NAOHAIMAGENS = "NAOHAIMAGENS";
    private static final String FRAMEVAZIO = "FRAMEVAZIO";
    private static final String LPRINDISPONIVEL = "LPRINDISPONIVEL";
    private static final String FIMDASIMAGENS = "FIMDASIMAGENS";
    private static final String NAOPERMITIDO = "NAOPERMITIDO";
    private static final String ERRODATAHORAINVALIDA = "ERRO:DATAHORAINVALIDA";
    private static final String ERRO_AUTH = "Falha na autenticação";
    private static final String CAMERAINDISPONIVEL = "CAMERAINDISPONIVEL";

    /**
     * Returns the raw reply text. Any reply that matches an error code comes back as a
     * NetworkException instead.
     */
    public static String executeRequest(Servidor servidor, Activity activity, String cgiName, Map<String, String> paramsMap) throws NetworkException{
        return execute(servidor, activity, cgiName, paramsMap);
    }

    /**
     * Same as the four-argument form, but without query parameters.
     */
    public static String executeRequest(Servidor servidor, Activity activity, String cgiName) throws NetworkException {
        return execute(servidor, activity, cgiName, null);
    }

    /**
     * Parses the reply as "k=v&k=v" text. It may return null if the reply holds no pairs, because
     * parseResponse returns null in that case.
     */
    public static HashMap<String, String> executeRequestMap(Servidor servidor, Activity activity, String cgiName, Map<String, String> paramsMap) throws NetworkException {
        return parseResponse(execute(servidor, activity, cgiName, paramsMap));
    }

    /**
     * Runs synchronously on the calling thread, so callers must not run it on the main thread.
     * Every failure is reported as a NetworkException whose message is a localized string taken
     * from the activity.
     */
    private static String execute(Servidor servidor, Activity activity, String cgiName, Map<String, String> paramsMap) throws NetworkException{
        String credentials = Credentials.basic(servidor.getLogin(), servidor.getSenha());
        OkHttpClient client = new OkHttpClient();

        // Both timeouts are 10 seconds. A stalled connect or read raises SocketTimeoutException,
        // which is reported as a communication crash.
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);

        // The endpoint name is translated for the server's type first. getUrl then splits the
        // translated path on "/".
        String cgi = getCgiNameWithServidor(servidor, cgiName);
        String url = getUrl(servidor, cgi, paramsMap);

        Request.Builder builder = null;

        // The catch order matters. UnknownHostException and SocketTimeoutException are subclasses
        // of IOException, and IllegalArgumentException is a RuntimeException, so each narrower
        // case must come before its parent to get its own message.
        try {
            builder = new Request.Builder().addHeader("Connection", "Keep-Alive")
                    .addHeader("Pragma", "no-cache")
                    .addHeader("Authorization", credentials).url(url);

            // The User-Agent header is added only when one has been set, so no empty header is
            // sent.
            if(!userAgent.isEmpty()) {
                builder.addHeader("User-Agent", userAgent);
            }

            // The stored session cookie is sent back once one exists, so the server sees every
            // call after the first as the same session.
            if (!SessionManager.isEmpty())builder.addHeader("Cookie", SessionManager.getInstance().getSession());

            Response response = client.newCall(builder.build()).execute();

            // Only the first response's Set-Cookie is kept. Later cookies are ignored until
            // SessionManager is emptied somewhere else. If the header is absent, null is stored.
            if (SessionManager.isEmpty()) {
                SessionManager.getInstance().setSession(response.header("Set-Cookie"));
            }

            // string() reads the whole body into memory and closes the body. This is why the body
            // can only be read once per response.
            String result = response.body().string();

            // Both headers are parsed as integers. A non-numeric value throws
            // NumberFormatException, which is an IllegalArgumentException, so it surfaces as the
            // invalid-IP message.
            if(response.header("SessionTimeLeft") != null)SessionTimeOutUtil.updateTimeLeft(Integer.parseInt(response.header("SessionTimeLeft")));
            // The Retry-After value is only used for a 503 status, and only when the header is
            // present.
            if(response.code() == 503 && response.header("Retry-After") != null)SessionTimeOutUtil.setTimeout(Integer.parseInt(response.header("Retry-After")));

            // Failure is judged from the body text alone, not from the HTTP status. For example, a
            // 200 reply whose body is "ACESSONEGADO" still throws the user-permission message.
            if (isSuccessResponse(result)) {
                return result;
            } else {
                throw new NetworkException(msgTypeError(result, activity));
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_general_network_fail));
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_server_communication_crash));
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_login_recheck));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_server_connection_ip_invalid));
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_server_connection_ip_invalid));
        }

    }
    
    /**
     * Unlike execute, this method sets no timeouts, sends no session cookie and does not check the
     * body for error codes. The body is returned as it is.
     */
    public static String executeRequestIpDominio(Servidor servidor, Activity activity, String cgiName, Map<String, String> paramsMap) throws NetworkException{
        String credentials = Credentials.basic(servidor.getLogin(), servidor.getSenha());
        OkHttpClient client = new OkHttpClient();
        // The path is the server type's name for getipdinamico.php. The caller's cgiName is not
        // used for the path.
        String cgi = getCgiNameWithServidor(servidor, "getipdinamico.php");
        // The host comes from looking up cgiName in the fallback type's map, and that value is
        // placed as the URL authority. A cgiName with no entry there yields a null host.
        String url = getUrlIpDominioServer(getCgiNameWithServidor(cgiName), cgi, paramsMap);

        // The request is built outside the try block. A URL that OkHttp rejects therefore throws
        // straight to the caller instead of becoming a NetworkException.
        Request request = new Request.Builder().addHeader("Connection", "Keep-Alive")
                .addHeader("Pragma", "no-cache")
                .addHeader("User-Agent", NetworkUtils.userAgent)
                .addHeader("Authorization", credentials)
                .url(url)
                .build();

        try {
            // The same first-cookie rule as execute applies here: Set-Cookie is stored only while
            // SessionManager is empty.
            final Response response = client.newCall(request).execute();

            if (SessionManager.isEmpty()) {
                SessionManager.getInstance().setSession(response.header("Set-Cookie"));
            }

            String result = response.body().string();

            // Header handling matches execute. A non-numeric header value is caught below as
            // IllegalArgumentException.
            if(response.header("SessionTimeLeft") != null)SessionTimeOutUtil.updateTimeLeft(Integer.parseInt(response.header("SessionTimeLeft")));
            if(response.code() == 503 && response.header("Retry-After") != null)SessionTimeOutUtil.setTimeout(Integer.parseInt(response.header("Retry-After")));

            return result;

        } catch (UnknownHostException e) {
            throw new NetworkException(activity.getString(R.string.error_general_network_fail));
        } catch (IOException e) {
            throw new NetworkException(activity.getString(R.string.error_general_network_fail));
        } catch (IllegalArgumentException e) {
            throw new NetworkException(activity.getString(R.string.error_server_connection_ip_invalid));
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_server_connection_ip_invalid));
        }
    }

    /**
     * Example: "a=1&b=&c=3=4" splits into "a=1", "b=" and "c=3=4". "b=" becomes just ["b"] and
     * "c=3=4" has three parts, so only a=1 is kept. Only pairs that split into exactly two
     * non-empty parts are stored.
     */
    public static HashMap<String, String> parseResponse(String text) {
        if (!TextUtils.isEmpty(text)) {
            List<String> pairList = ampersandSplitter.splitToList(text);

            // Text made only of separators, such as "&&", leaves an empty list and falls through
            // to return null.
            if (pairList != null && !pairList.isEmpty()) {
                HashMap<String, String> map = new HashMap<>();

                for (String pair : pairList) {
                    List<String> keyAndValue = equalSignSplitter.splitToList(pair);

                    // If a key repeats, the later pair overwrites the earlier one in the map.
                    if (keyAndValue.size() == 2) {
                        map.put(keyAndValue.get(0), keyAndValue.get(1));
                    }
                }

                return map;
            }
        }

        // Null is returned for empty or null text and for text that has no pairs, so callers must
        // check for null.
        return null;
    }

    public static String getUrl(Servidor servidor, String path, Map<String, String> paramsMap) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("http")
                .encodedAuthority(String.format("%s:%s",  getValidURL(servidor.getEnderecoIp()),  servidor.getPorta()));

        // Each segment is added with appendPath, which percent-encodes it. Splitting on "/" keeps
        // the slashes as separators instead of encoding them as %2F. Empty segments from leading
        // or doubled slashes are dropped.
        for (String pathElement : Splitter.on("/").omitEmptyStrings().trimResults().split(path)) {
            uriBuilder.appendPath(pathElement);
        }

        if (paramsMap != null) {
            // The query parameters follow HashMap iteration order, so their order in the URL is
            // not fixed.
            for (String parameter : paramsMap.keySet()) {      
                uriBuilder.appendQueryParameter(parameter, paramsMap.get(parameter));
            }
        }

        return uriBuilder.build().toString();
    }

    private static String getValidURL(String URL){
        URL   = URL.trim();
        URL   = URL.replace("\n", "");
        return URL.replaceFirst("^https?://", "");
    }

    /**
     * Login and password are passed through Uri.encode, so characters such as "@" or ":" cannot
     * split the user-info part. The address is used as given, without getValidURL, and the RTSP
     * port comes from the server record.
     */
    public static String getUrlStreamRtsp(Servidor servidor, String path, Map<String, String> paramsMap) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("rtsp")
                .encodedAuthority(String.format("%s:%s@%s:%s", Uri.encode(servidor.getLogin()), Uri.encode(servidor.getSenha()), servidor.getEnderecoIp(), servidor.getPorta_rtsp()));

        for (String pathElement : Splitter.on("/").omitEmptyStrings().trimResults().split(path)) {
            uriBuilder.appendPath(pathElement);
        }
        
        return uriBuilder.build().toString();
    }

    /**
     * The whole path goes through a single appendPath, so any "/" inside it is encoded as %2F and
     * the path stays one segment.
     */
    public static String getUrlIpDominioServer(String host, String path, Map<String, String> paramsMap) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("http")
                .encodedAuthority(host).appendPath(path);

        if (paramsMap != null) {
            for (String parameter : paramsMap.keySet()) {
                uriBuilder.appendQueryParameter(parameter, paramsMap.get(parameter));
            }
        }

        return uriBuilder.build().toString();
    }

    /**
     * Always translates using the first type in nomesSistemasOemList, whatever server is in use.
     */
    public static String getCgiNameWithServidor(String cgiName) {
        return getCgiNameWithSistemaOem("dguardcenter", cgiName);
    }

    public static String getCgiNameWithServidor(Servidor servidor, String cgiName) {
        return getCgiNameWithSistemaOem(servidor.getSistemaOem(), cgiName);
    }

    /**
     * Synchronized so two threads cannot both see empty tables and fill them at the same time. The
     * tables are built only once, on the first call.
     */
    public static synchronized String getCgiNameWithSistemaOem(String sistemaOem, String cgiName) {
        // Only the first whitespace-separated word is used, lowercased. A null, blank or empty
        // sistemaOem leaves no word, and get(0) then throws.
        List<String> sistemaOemList = whiteSpaceSplitter.trimResults().omitEmptyStrings().splitToList(sistemaOem);

        String nomeSistemaOem = sistemaOemList.get(0).toLowerCase();

        // An unknown type falls back to the first list entry. So "xyz" and an unknown first word
        // both use dGuardCenterMap.
        if (!nomesSistemasOemList.contains(nomeSistemaOem)) {
            nomeSistemaOem = nomesSistemasOemList.get(0);
        }

        // dGuardCenterMap is filled in place and never reassigned, so its being non-empty marks
        // the tables as built. The other three maps are created fresh inside this block.
        if (dGuardCenterMap.isEmpty()) {
            //====================================================================================
            // Sistema OEM: dguardcenter
            //====================================================================================
            dGuardCenterMap.put("isrtsppreferredformobile.cgi", "isrtsppreferredformobile.cgi");
            dGuardCenterMap.put("camerartsp.cgi", "camerartsp.cgi");
            dGuardCenterMap.put("rtspport.cgi", "rtspport.cgi");
            dGuardCenterMap.put("protocolo.cgi", "protocolo.cgi");
            dGuardCenterMap.put("camera.cgi", "camera.cgi");
            dGuardCenterMap.put("camerasnomes.cgi", "camerasnomes.cgi");
            dGuardCenterMap.put("controleptz.cgi", "controleptz.cgi");
            dGuardCenterMap.put("getdispositivos.cgi", "getdispositivos.cgi");
            dGuardCenterMap.put("setdispositivo.cgi", "setdispositivo.cgi");
            dGuardCenterMap.put("player/getdiascomimagens.cgi", "player/getdiascomimagens.cgi");
            dGuardCenterMap.put("player/gethorascomimagens.cgi", "player/gethorascomimagens.cgi");
            dGuardCenterMap.put("player/getminutoscomimagens.cgi", "player/getminutoscomimagens.cgi");
            dGuardCenterMap.put("player/getproxima.cgi", "player/getproxima.cgi");
            dGuardCenterMap.put("player/getimagem.cgi", "player/getimagem.cgi");
            dGuardCenterMap.put("getpresetsnames.cgi", "getpresetsnames.cgi");
            dGuardCenterMap.put("getptzfunctions.cgi", "getptzfunctions.cgi");
            dGuardCenterMap.put("getcameraslayout.cgi", "getcameraslayout.cgi");
            dGuardCenterMap.put("layoutslist.cgi", "layoutslist.cgi");
            dGuardCenterMap.put("getAlarmEnabled.cgi", "getAlarmEnabled.cgi");
            dGuardCenterMap.put("getAlarmArmed.cgi", "getAlarmArmed.cgi");
            dGuardCenterMap.put("setAlarmArmed.cgi", "setAlarmArmed.cgi");
            dGuardCenterMap.put("URL_REDIRECIONADOR", "www.redirector.example/ip");
            dGuardCenterMap.put("servidor.cgi", "servidor.cgi");
            dGuardCenterMap.put("getipdinamico.php", "getipdinamico.php");
            dGuardCenterMap.put("getcompanyinfo.cgi", "getcompanyinfo.cgi");
            dGuardCenterMap.put("customevents/getcustomevents.cgi", "customevents/getcustomevents.cgi");
            dGuardCenterMap.put("customevents/triggercustomevent.cgi", "customevents/triggercustomevent.cgi");

            //====================================================================================
            // Sistema OEM: dguardlite
            //====================================================================================
            dGuardLiteMap = new HashMap<>();
            dGuardLiteMap.put("protocolo.cgi", "protocolo.cgi");
            dGuardLiteMap.put("camera.cgi", "lt_camera.cgi");
            dGuardLiteMap.put("camerasnomes.cgi", "lt_camerasnomes.cgi");
            dGuardLiteMap.put("controleptz.cgi", "controleptz.cgi");
            dGuardLiteMap.put("getdispositivos.cgi", "getdispositivos.cgi");
            dGuardLiteMap.put("setdispositivo.cgi", "setdispositivo.cgi");
            dGuardLiteMap.put("player/getdiascomimagens.cgi", "player/getdiascomimagens.cgi");
            dGuardLiteMap.put("player/gethorascomimagens.cgi", "player/gethorascomimagens.cgi");
            dGuardLiteMap.put("player/getminutoscomimagens.cgi", "player/getminutoscomimagens.cgi");
            dGuardLiteMap.put("player/getproxima.cgi", "player/getproxima.cgi");
            dGuardLiteMap.put("player/getimagem.cgi", "player/getimagem.cgi");
            dGuardLiteMap.put("getpresetsnames.cgi", "getpresetsnames.cgi");
            dGuardLiteMap.put("getptzfunctions.cgi", "getptzfunctions.cgi");
            dGuardLiteMap.put("getcameraslayout.cgi", "getcameraslayout.cgi");
            dGuardLiteMap.put("layoutslist.cgi", "layoutslist.cgi");
            dGuardLiteMap.put("getAlarmEnabled.cgi", "getAlarmEnabled.cgi");
            dGuardLiteMap.put("getAlarmArmed.cgi", "getAlarmArmed.cgi");
            dGuardLiteMap.put("setAlarmArmed.cgi", "setAlarmArmed.cgi");
            dGuardLiteMap.put("URL_REDIRECIONADOR", "www.redirector.example/ip");
            dGuardLiteMap.put("servidor.cgi", "servidor.cgi");
            dGuardLiteMap.put("getipdinamico.php", "getipdinamico.php");
            dGuardLiteMap.put("getcompanyinfo.cgi", "getcompanyinfo.cgi");
            dGuardLiteMap.put("customevents/getcustomevents.cgi", "customevents/getcustomevents.cgi");
            dGuardLiteMap.put("customevents/triggercustomevent.cgi", "customevents/triggercustomevent.cgi");

            //====================================================================================
            // Sistema OEM: integra
            //====================================================================================
            integraMap = new HashMap<>();
            integraMap.put("isrtsppreferredformobile.cgi", "isrtsppreferredformobile.cgi");
            integraMap.put("camerartsp.cgi", "camerartsp.cgi");
            integraMap.put("rtspport.cgi", "rtspport.cgi");
            integraMap.put("protocolo.cgi", "protocolo.cgi");
            integraMap.put("camera.cgi", "getcam.cgi");
            integraMap.put("camerasnomes.cgi", "getnomescams.cgi");
            integraMap.put("controleptz.cgi", "controlarptz.cgi");
            integraMap.put("getdispositivos.cgi", "getdispositivos.cgi");
            integraMap.put("setdispositivo.cgi", "setdispositivo.cgi");
            integraMap.put("player/getdiascomimagens.cgi", "player/getdiasimg.cgi");
            integraMap.put("player/gethorascomimagens.cgi", "player/gethorasimg.cgi");
            integraMap.put("player/getminutoscomimagens.cgi", "player/getminimg.cgi");
            integraMap.put("player/getproxima.cgi", "player/getproximg.cgi");
            integraMap.put("player/getimagem.cgi", "player/getimg.cgi");
            integraMap.put("getpresetsnames.cgi", "getnomepresets.cgi");
            integraMap.put("getptzfunctions.cgi", "getfuncptz.cgi");
            integraMap.put("getcameraslayout.cgi", "getcameraslayout.cgi");
            integraMap.put("layoutslist.cgi", "layoutslist.cgi");
            integraMap.put("getAlarmEnabled.cgi", "getAlarmEnabled.cgi");
            integraMap.put("getAlarmArmed.cgi", "getAlarmArmed.cgi");
            integraMap.put("setAlarmArmed.cgi", "setAlarmArmed.cgi");
            integraMap.put("URL_REDIRECIONADOR", "www.redirector.example/ip");
            integraMap.put("servidor.cgi", "servidor.cgi");
            integraMap.put("getipdinamico.php", "getipdinamico.php");
            integraMap.put("getcompanyinfo.cgi", "getcompanyinfo.cgi");
            integraMap.put("customevents/getcustomevents.cgi", "customevents/getcustomevents.cgi");
            integraMap.put("customevents/triggercustomevent.cgi", "customevents/triggercustomevent.cgi");

            //====================================================================================
            // Sistema OEM: segvideo
            //====================================================================================
            segVideoMap = new HashMap<>();
            segVideoMap.put("isrtsppreferredformobile.cgi", "isrtsppreferredformobile.cgi");
            segVideoMap.put("camerartsp.cgi", "camerartsp.cgi");
            segVideoMap.put("rtspport.cgi", "rtspport.cgi");
            segVideoMap.put("protocolo.cgi", "protocolo.cgi");
            segVideoMap.put("camera.cgi", "segcamera.cgi");
            segVideoMap.put("camerasnomes.cgi", "segcamerasnomes.cgi");
            segVideoMap.put("controleptz.cgi", "segcontroleptz.cgi");
            segVideoMap.put("getdispositivos.cgi", "getdispositivos.cgi");
            segVideoMap.put("setdispositivo.cgi", "setdispositivo.cgi");
            segVideoMap.put("player/getdiascomimagens.cgi", "player/seggetdiascomimagens.cgi");
            segVideoMap.put("player/gethorascomimagens.cgi", "player/seggethorascomimagens.cgi");
            segVideoMap.put("player/getminutoscomimagens.cgi", "player/seggetminutoscomimagens.cgi");
            segVideoMap.put("player/getproxima.cgi", "player/seggetproxima.cgi");
            segVideoMap.put("player/getimagem.cgi", "player/seggetimagem.cgi");
            segVideoMap.put("getpresetsnames.cgi", "seggetpresetsnames.cgi");
            segVideoMap.put("getptzfunctions.cgi", "seggetptzfunctions.cgi");
            segVideoMap.put("getcameraslayout.cgi", "getcameraslayout.cgi");
            segVideoMap.put("layoutslist.cgi", "layoutslist.cgi");
            segVideoMap.put("getAlarmEnabled.cgi", "getAlarmEnabled.cgi");
            segVideoMap.put("getAlarmArmed.cgi", "getAlarmArmed.cgi");
            segVideoMap.put("setAlarmArmed.cgi", "setAlarmArmed.cgi");
            segVideoMap.put("URL_REDIRECIONADOR", "www.redirector.example/ip");
            segVideoMap.put("servidor.cgi", "servidor.cgi");
            segVideoMap.put("getipdinamico.php", "getipdinamico.php");
            segVideoMap.put("getcompanyinfo.cgi", "getcompanyinfo.cgi");
            segVideoMap.put("customevents/getcustomevents.cgi", "customevents/getcustomevents.cgi");
            segVideoMap.put("customevents/triggercustomevent.cgi", "customevents/triggercustomevent.cgi");

            // sistemasOemMap is replaced after all four maps are filled. Its keys come from
            // nomesSistemasOemList by index, so the list order and the map order must match.
            sistemasOemMap = new HashMap<>();
            sistemasOemMap.put(nomesSistemasOemList.get(0), dGuardCenterMap);
            sistemasOemMap.put(nomesSistemasOemList.get(1), dGuardLiteMap);
            sistemasOemMap.put(nomesSistemasOemList.get(2), integraMap);
            sistemasOemMap.put(nomesSistemasOemList.get(3), segVideoMap);
        }

        // Returns null when cgiName has no entry for the chosen type. Keys are case-sensitive, so
        // "getAlarmEnabled.cgi" must be spelled exactly.
        return sistemasOemMap.get(nomeSistemaOem).get(cgiName);
    }

    /**
     * Reply codes count as failures only when they fill the whole body, ignoring case. A body that
     * merely contains "ERROR" among other text passes. Any body containing "<html" in any case is
     * a failure.
     */
    public static boolean isSuccessResponse(String response) {
        if (response.equalsIgnoreCase(ACESSONEGADO)) return false;

        if (response.equalsIgnoreCase(NAOPERMITIDO)) return false;

        if (response.equalsIgnoreCase(ESTADOINVALIDO)) return false;

        if (response.equalsIgnoreCase(IDINVALIDO)) return false;

        if (response.equalsIgnoreCase(ERROR)) return false;
        
        if(response.equalsIgnoreCase(LAYOUTINVALIDO)) return false;
        
        if(response.equalsIgnoreCase(NAOHAIMAGENS)) return false;
        
        if(response.equalsIgnoreCase(FRAMEVAZIO)) return false;
        
        if(response.equalsIgnoreCase(LPRINDISPONIVEL)) return false;
        
        if(response.equalsIgnoreCase(FIMDASIMAGENS)) return false;
        
        if(response.equalsIgnoreCase(ERRODATAHORAINVALIDA)) return false;
        
        if(response.equalsIgnoreCase(CAMERAINDISPONIVEL)) return false;

        // HTML is treated as an error page, because the expected replies are plain text or
        // key=value pairs.
        if (response.toLowerCase().contains(ERRO_HTML)) return false;

        return true;
    }

    /**
     * Maps each failure body to a localized message and is meant for bodies that isSuccessResponse
     * rejected. Anything not recognized gets the communication-crash message.
     */
    public static String msgTypeError(String response, Activity activity) {
        if (response.equalsIgnoreCase(ACESSONEGADO)) return activity.getString(R.string.lbl_server_user_permission_fail);

        if (response.equalsIgnoreCase(NAOPERMITIDO)) return activity.getString(R.string.error_general_state_change);

        if (response.equalsIgnoreCase(ESTADOINVALIDO)) return activity.getString(R.string.lbl_invalid_parameter);

        if (response.equalsIgnoreCase(IDINVALIDO)) return activity.getString(R.string.lbl_invalid_device);

        if(response.equalsIgnoreCase(ERROR)) return activity.getString(R.string.error_server_communication_fail);

        if(response.equalsIgnoreCase(LAYOUTINVALIDO)) return activity.getString(R.string.error_general_layout_invalid);
        
        if(response.equalsIgnoreCase(NAOHAIMAGENS)) return activity.getString(R.string.error_cams_images_empty);
        
        if(response.equalsIgnoreCase(FRAMEVAZIO)) return activity.getString(R.string.lbl_empty_frame);
        
        if(response.equalsIgnoreCase(LPRINDISPONIVEL)) return activity.getString(R.string.error_general_lpr_unavailable);
        
        if(response.equalsIgnoreCase(FIMDASIMAGENS)) return activity.getString(R.string.lbl_cams_image_end);
        
        if(response.equalsIgnoreCase(ERRODATAHORAINVALIDA)) return activity.getString(R.string.error_general_datetime_invalid);
        
        // This is the only substring check that is case-sensitive, unlike the equalsIgnoreCase
        // checks around it.
        if (response.contains(ERRO_AUTH)) return activity.getString(R.string.error_server_user_invalid);
        
        if(response.equalsIgnoreCase(CAMERAINDISPONIVEL)) return activity.getString(R.string.error_cams_unavailable);
        
        // The HTML check comes after the specific codes, so an exact code takes precedence over
        // the generic error-page message.
        if (response.toLowerCase().contains(ERRO_HTML)) return activity.getString(R.string.error_server_communication_error);
        
        return activity.getString(R.string.error_server_communication_crash);
    }

    /**
     * Returns true while a network is still connecting, so a true result does not mean requests
     * will succeed yet.
     */
    public static boolean checkConnection(Activity activity) {

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so the null check gives
        // false in that case.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();

    }

    /**
     * Clears only the WebView cookie store. The session cookie that execute sends comes from
     * SessionManager and is not touched here.
     */
    public static void clearCookies(Activity activity) {
        // CookieSyncManager.createInstance runs before CookieManager.getInstance, which older
        // Android versions require.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * For a cloud server, logout just drops the stored token. For any other server, it sends a
     * request to the server root with fixed logout credentials and a SessaoId header,
     * asynchronously.
     */
    public static void logout(Servidor servidor, final Activity context) {

        if (NetworkUtils.isCloud(servidor, context)) {
            Prefs.with(context).remove("token");
        }else{
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs the full request and response, headers included.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient();
            client.interceptors().add(loggingInterceptor);

            // The empty path gives a URL with just the scheme, host and port.
            Request request = new Request.Builder()
                    .url(getUrl(servidor, "", null))
                    .addHeader("Authorization", "Basic " + new String(new Base64().encode("logout:logout".getBytes())))
                    .addHeader("SessaoId", "logout")
                    .build();

            // enqueue returns at once and the callbacks run on an OkHttp worker thread. Any UI
            // work belongs inside runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Closing the body releases the connection, because nothing else reads this
                    // response.
                    response.body().close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
        }
    }

    /**
     * A null server counts as not cloud. Otherwise the server counts as cloud when its address
     * appears as a substring of the monuv_host resource string.
     */
    public static boolean isCloud(Servidor servidor, Activity activity){

        if (servidor == null) return false;

        return activity.getString(R.string.monuv_host).contains(servidor.getEnderecoIp());
    }

    /**
     * Returns the token from the JSON reply, or "NAK" when the reply has no token or is not valid
     * JSON. JSONException is logged rather than thrown, so callers must check for "NAK"
     * themselves.
     */
    public static String loginCloud(Servidor servidor, Activity activity) throws NetworkException{

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Request and response bodies carry the password and the token
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(loggingInterceptor);

        // The fixed public host gets a fixed HTTPS URL. Any other address is joined directly to
        // "api/authenticate", so it must already contain a scheme and end with "/".
        String url          = servidor.getEnderecoIp().equals("app.monuv.com.br") ? "https://app.monuv.com.br/api/authenticate" : servidor.getEnderecoIp() + "api/authenticate";
        // "NAK" is the sentinel for "no token", and getCamerasCloud uses the same default when
        // preferences hold no token.
        String token        = "NAK";
        JSONObject jsonResponse;

        try {

            // The body is sent form-encoded with email, password and a fixed "w" field.
            RequestBody body = new FormEncodingBuilder()
                    .add("email", servidor.getLogin())
                    .add("password", servidor.getSenha())
                    .add("w", "562")
                    .build();

            Request      request  = new Request.Builder().url(url).post(body).build();
            Response     response = client.newCall(request).execute();
            jsonResponse          = new JSONObject(response.body().string());
            // optString returns "" for a missing key, so an absent token leaves "NAK" in place.
            if(!jsonResponse.optString("token").isEmpty())token = jsonResponse.optString("token");

        }catch (UnknownHostException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_general_network_fail));
        }catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_login_recheck));
        }catch (RuntimeException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_server_connection_ip_invalid));
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return token;
    }

    /**
     * Fetches the cloud camera list with the token stored under "token" in preferences. Each array
     * element becomes one Camera.
     */
    public static ArrayList<Camera> getCamerasCloud(Servidor servidor, Activity activity) throws NetworkException{

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The request URL carries the session token
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient();
        // The 120-second timeouts are much longer than execute's 10 seconds, because this call
        // waits on the full camera list.
        client.setConnectTimeout(120, TimeUnit.SECONDS);
        client.setReadTimeout(120, TimeUnit.SECONDS);
        client.interceptors().add(loggingInterceptor);

        ArrayList<Camera> cameras = new ArrayList<>();
        JSONArray jsonResponse;

        String  token = Prefs.with(activity).getString("token", "NAK");
        // The token and "p=hls" are appended as raw text without URL-encoding. Address handling
        // matches loginCloud: the fixed host gets its HTTPS URL, and any other address needs its
        // own scheme and trailing slash.
        String  url   = servidor.getEnderecoIp().equals("app.monuv.com.br") ? "https://app.monuv.com.br/api/cameras?token="+ token + "&p=hls" : servidor.getEnderecoIp() + "api/cameras?token="+ token + "&p=hls";

        try {

            Request      request  = new Request.Builder().url(url).build();
            Response     response = client.newCall(request).execute();
            // The reply must be a top-level JSON array. An object or error text throws
            // JSONException, which becomes the communication-error message.
            jsonResponse          = new JSONArray(response.body().string());

            for(int i = 0; i < jsonResponse.length(); i++) {

                // getJSONObject throws if an element is not an object, which aborts the whole list
                // rather than skipping that element.
                JSONObject cam = jsonResponse.getJSONObject(i);

                // optString fills in "" for any missing field, so a Camera can be built with empty
                // id, description, URL or digest.
                Camera camera = new Camera(
                        cam.optString("id"),
                        cam.optString("description"),
                        cam.optString("live_url"),
                        cam.optString("digest"));

                cameras.add(camera);
            }

        }catch (UnknownHostException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_general_network_fail));
        }catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_login_recheck));
        }catch (RuntimeException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_server_connection_ip_invalid));
        }catch (JSONException e) {
            e.printStackTrace();
            throw new NetworkException(activity.getString(R.string.error_server_communication_error));
        }

        // An empty array returns an empty list, not an exception.
        return cameras;
    }
}
