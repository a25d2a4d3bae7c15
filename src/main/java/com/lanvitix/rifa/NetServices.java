/*
 * Sends the raffle app's HTTP requests through one Volley queue and turns each JSON reply into a
 * ResponseObject passed to a callback. getInstance() returns the singleton and recomputes the
 * server URL from the club settings on every call, so a base set directly through setServerBase()
 * is replaced by the next getInstance(). get() and post() append user id, username, password,
 * version and a timestamp to the URL. get() also puts extra params in the query string, while
 * post() sends them as the form body. testSSL() runs a login probe and then clears the static
 * initializing flag and runs OnInitialized.
 */
package com.lanvitix.rifa;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {

    private final static String TAG = "NetServices";
    private static final String SERVICE_PATH = "service/service_rifa.php";
    public static String SERVER_BASE = "";
    private static String SERVER = "https://" + SERVER_BASE + SERVICE_PATH;
    private final static String LOGIN = "?f=login";
    public static final String GET_UPCOMING_RAFFLES = "?f=getUpcomingRaffles";

    public interface MyResponse {
        void run(ResponseObject responseObject);
    }

    /**
     * Result handed to every callback: Success is true whenever the server answered, even if its
     * error field is nonzero; Error is that field, or -1 when it is missing or the request failed;
     * ResponseData holds the data string or the failure detail.
     */
    public class ResponseObject {
        public boolean Success;
        public int Error;
        public Object ResponseData;

        public ResponseObject(boolean success, int error, Object data) {
            Success = success;
            Error = error;
            ResponseData = data;
        }

        /**
         * Casts ResponseData to String, so it only suits responses whose data is text.
         */
        public void showError() {
            Globals.showMessage(context, (String) ResponseData);
        }
    }

    private static final boolean DEBUG = true;
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    /**
     * Timeout used only by the test probe; get() and post() use 120000 ms.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 15000;

    /**
     * A slash is added only when the base lacks one, so a base with or without a trailing slash
     * ends in exactly one slash before SERVICE_PATH.
     */
    public static void setServerBase(String baseUrl) {
        SERVER_BASE = baseUrl;
        SERVER = "https://" + SERVER_BASE;
        if(!SERVER_BASE.endsWith("/")) SERVER += "/";
        SERVER += SERVICE_PATH;
    }

    private static NetServices INSTANCE;

    public static boolean hasSSL = true;
    static boolean initializing = true;
    /**
     * Hook run once the test probe completes, whether it succeeded or failed.
     */
    static Runnable OnInitialized;

    void testSSL() {
        // With SSL off, initializing is never cleared and OnInitialized never runs.
        if(!hasSSL) return;
        test(result -> {
            initializing = false;
            if(OnInitialized != null) OnInitialized.run();
        });
    }

    /**
     * Keeps the application context so the singleton does not hold an Activity; the server URL is
     * reset from Globals.clubInfo on each call.
     */
    public static synchronized NetServices getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new NetServices(context.getApplicationContext());
        setServerBase(Globals.clubInfo.Quina.BaseUrl);
        return INSTANCE;
    }

    private final RequestQueue queue;
    private final Context context;

    public NetServices(Context context) {
        this.context = context;
        if (hasSSL) {
            // For HTTPS, each connection gets the platform default socket factory and a hostname
            // verifier that delegates to the default one; any exception there is only logged, and
            // the connection is used as it is.
            queue = Volley.newRequestQueue(context, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                    try {
                        connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        connection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return connection;
                }
            });
        } else
            queue = Volley.newRequestQueue(context);
    }

    StringRequest test(final MyResponse response) {
        // The probe calls the login function with only the version and device id filled in.
        final String params = "&vUsername=&vPassword=&v=" + Globals.VERSION_CODE + "&dId=" + Globals.DEVICE_ID;

        String url = SERVER + LOGIN + params;

        final StringRequest request = new StringRequest(url,
                (responseString) -> {
                    Log.d(TAG, responseString);

                    String errorMessage = null;
                    // A reply that is not valid JSON leaves e at -1 and the message null, but it
                    // still counts as success.
                    int e = -1;
                    try {
                        JSONObject json = new JSONObject(responseString);
                        e = json.getInt("error");
                        errorMessage = json.getString("data");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (response != null) response.run(new ResponseObject(true, e, errorMessage));
                }, error -> {
            ResponseObject r;
            if (error.getMessage() != null) {
                error.printStackTrace();
                // Failure data is the VolleyError itself when it has a message, and otherwise the
                // R.string.erro resource id.
                r = new ResponseObject(false, -1, error);
            } else
                r = new ResponseObject(false, -1, R.string.erro);

            if (response != null) response.run(r);
        });

        // Single attempt with a 15 s timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);

        return request;
    }

    public StringRequest get(String service, HashMap<String, String> params, final MyResponse response) {
        // The millisecond timestamp in ts makes every request URL different, so no two calls share
        // a Volley cache key.
        final String sParams = "&vId=" + Globals.userInfo.Id + "&vUsername=" + encodeValue(Globals.userInfo.Username) + "&vPassword=" + Globals.Password + "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis();

        // Extra params follow the fixed ones, e.g. a map holding id to 5 adds &id=5.
        final String url = SERVER + service + sParams + paramsToString(params);
        final StringRequest request = new StringRequest(url,
                (responseString) -> {
                    Log.d(TAG, responseString);

                    String errorMessage = null;
                    int e = -1;
                    try {
                        JSONObject json = new JSONObject(responseString);
                        e = json.getInt("error");
                        errorMessage = json.getString("data");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (response != null)
                        response.run(new ResponseObject(true, e, errorMessage));
                }, (error) -> {
            error.printStackTrace();
            ResponseObject r = new ResponseObject(false, -1, error.getMessage());
            if (response != null) response.run(r);
        });

        // Two-minute timeout and zero retries, so a slow request is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);

        return request;
    }

    public StringRequest post(String service, HashMap<String, String> params, final MyResponse response) {

        final String sParams = "&vId=" + Globals.userInfo.Id + "&vUsername=" + encodeValue(Globals.userInfo.Username) + "&vPassword=" + Globals.Password + "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis();

        // Unlike get(), the params map is not added to the URL; getParams() below sends it as the
        // POST form body.
        final String url = SERVER + service + sParams;

        final StringRequest request = new StringRequest(Request.Method.POST, url,
                (responseString) -> {
                    Log.d(TAG, responseString);

                    String errorMessage = null;
                    int e = -1;
                    try {
                        JSONObject json = new JSONObject(responseString);
                        e = json.getInt("error");
                        errorMessage = json.getString("data");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    if (response != null)
                        response.run(new ResponseObject(true, e, errorMessage));
                }, (error) -> {
            error.printStackTrace();
            ResponseObject r = new ResponseObject(false, -1, error.getMessage());
            if (response != null)
                response.run(r);
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);

        return request;
    }

    /**
     * Builds "&key=value" pairs with URL-encoded values and keys as given; a null map yields an
     * empty string, and entry order follows the HashMap.
     */
    private String paramsToString(HashMap<String, String> params) {

        String res = "";
        if (params == null)
            return res;

        for (Map.Entry<String, String> e : params.entrySet()) {
            res += "&" + e.getKey() + "=" + encodeValue(e.getValue());
        }

        return res;
    }

    private static String encodeValue(String value) {
        // A null value is returned as null, which string concatenation renders as the word null.
        if (value == null) return null;
        // Form encoding, e.g. "a b&c" becomes a+b%26c; the catch returns the raw value.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return value;
        }
    }

    /**
     * Delegates to the platform default verifier, which is looked up again on each check.
     */
    private static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
