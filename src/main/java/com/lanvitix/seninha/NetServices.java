/*
 * Wraps a single Volley request queue that sends every call to one server script, whose URL is
 * rebuilt from the club's base URL each time getInstance is called. get and post add the signed-in
 * user's id, username, password, app version and a timestamp to the query string, then the
 * function selector constants pick the server routine. Every reply is parsed as a JSON object with
 * an int "error" and a string "data" and handed to a MyResponse callback as a ResponseObject.
 * testSSL sends one login with empty credentials and, whatever the outcome, clears the
 * initializing flag and runs OnInitialized.
 */
package com.lanvitix.seninha;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {
    /**
     * Used only by test; get and post use 120000 ms. Both use zero retries.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 15000;
    public static String SERVER_BASE;
    /**
     * Holds the full service URL that every request starts with; setServerBase replaces it.
     */
    private static String SERVER = "https://" + SERVER_BASE + "service/service_sena_beta3.php";
    private static final String TAG  = "NetServices";
    private static final String SERVICE_PATH = "service/service_sena_beta3.php";
    private static NetServices INSTANCE;
    /**
     * Read when the queue is built and by testSSL, so changing it after the singleton exists does
     * not rebuild the queue.
     */
    public static boolean hasSSL = true;
    static boolean initializing = true;
    /**
     * Runs after the test login from testSSL gets a reply or an error; set it before calling
     * testSSL.
     */
    static Runnable OnInitialized;

    private final RequestQueue queue;
    private final Context context;

    /**
     * Adds a slash only when the base lacks one, so a base with or without a trailing slash yields
     * exactly one slash before the service path.
     */
    static void setServerBase(String v) {
        SERVER_BASE = v;
        SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
    }

    void testSSL() {
        if (!hasSSL) return;

        // The callback ignores ro, so a failed request also ends initialization.
        test(new MyResponse() {
            @Override
            public void run(ResponseObject ro) {
                initializing = false;
                if (OnInitialized != null)
                    OnInitialized.run();

            }
        });
    }

    /**
     * The instance is created once with the application context, but the server base is reset from
     * Globals.clubInfo.Sena.BaseUrl on every call.
     */
    public static synchronized NetServices getInstance(Context context) {
        if (INSTANCE == null){
            INSTANCE = new NetServices(context.getApplicationContext());
        }
        setServerBase(Globals.clubInfo.Sena.BaseUrl);

        return INSTANCE;
    }

    public NetServices(Context context) {
        this.context = context;

        // With hasSSL, each connection gets the default SSL socket factory and a hostname verifier
        // that delegates to the default one. An exception while setting these is only logged, and
        // the connection is still returned.
        if (hasSSL) queue = Volley.newRequestQueue(context, new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                try {

                    SSLSocketFactory sf = HttpsURLConnection.getDefaultSSLSocketFactory();
                    urlConnection.setSSLSocketFactory(sf);
                    HostnameVerifier hv = getHostnameVerifier();
                    urlConnection.setHostnameVerifier(hv);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return urlConnection;
            }
        });
        else queue = Volley.newRequestQueue(context);
    }
    /**
     * Query selectors passed as the method argument of get and post; the other parameters follow
     * as "&name=value" pairs.
     */
    public static final String GET_PRIZES = "?f=getPrizes";
    public static final String GET_RAFFLES = "?f=getRaffles";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    private static final String LOGIN = "?f=login";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";

    StringRequest test(final MyResponse response) {
        // Sends an empty username and password along with the version code and device id.
        String p = "&vUsername=&vPassword=&v=" + Globals.VERSION_CODE + "&dId=" + Globals.DEVICE_ID;
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, SERVER + LOGIN + p, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response2) {
                        Log.d(TAG, response2);
                        String resp = null;
                        // Stays -1 and resp stays null when the body is not JSON or lacks either
                        // key; Success is still true in that case.
                        int err = -1;
                        try {
                            JSONObject ret = new JSONObject(response2);
                            err = ret.getInt("error");
                            resp = ret.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (response != null) response.run(new ResponseObject(true, err, resp));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ResponseObject ro;
                        // The data is the VolleyError itself when it has a message; otherwise it
                        // is the Integer id of R.string.erro, not a String.
                        if (error.getMessage() != null) {
                            error.printStackTrace();
                            ro = new ResponseObject(false, -1, error);
                        }
                        else ro = new ResponseObject(false, -1, R.string.erro);
                        if (response != null) response.run(ro);
                    }
                });

        // A 15 second timeout with 0 retries means a single attempt.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsObjRequest);
        return jsObjRequest;
    }

    private static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }

    /**
     * Extra params are URL-encoded and appended to the query, after the fixed user fields.
     */
    public StringRequest get(String method, HashMap<String, String> params, final MyResponse response) {
        String p = "&vId=" + Globals.userInfo.Id
                + "&vUsername=" + urlEncode(Globals.userInfo.Username)
                + "&vPassword=" + Globals.Password
                + "&v=" + Globals.VERSION_CODE
                + "&ts=" + Calendar.getInstance().getTimeInMillis();
        p += paramsToString(params);
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, SERVER + method + p, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response2) {
                        Log.d(TAG, response2);
                        String resp = null;
                        int err = -1;
                        try {
                            JSONObject ret = new JSONObject(response2);
                            err = ret.getInt("error");
                            resp = ret.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (response != null) response.run(new ResponseObject(true, err, resp));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The data is the error message, which may be null.
                        ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                        if (response != null) response.run(ro);
                    }
                });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsObjRequest);
        return jsObjRequest;
    }

    /**
     * The user fields go in the URL, but params go in the request body through getParams, not into
     * the query.
     */
    public StringRequest post(final String method, final HashMap<String, String> params, final MyResponse response) {
        String p = "&vId=" + Globals.userInfo.Id
                + "&vUsername=" + urlEncode(Globals.userInfo.Username)
                + "&vPassword=" + Globals.Password
                + "&v=" + Globals.VERSION_CODE
                + "&ts=" + Calendar.getInstance().getTimeInMillis();

        StringRequest sr = new StringRequest(Request.Method.POST, SERVER + method + p, new Response.Listener<String>() {

            @Override
            public void onResponse(String response2) {
                Log.d(TAG, response2);
                String resp = null;
                int err = -1;
                try {
                    JSONObject ret = new JSONObject(response2);
                    err = ret.getInt("error");
                    resp = ret.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (response != null) response.run(new ResponseObject(true, err, resp));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                if (response != null) response.run(ro);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr);
        return sr;
    }

    /**
     * Builds "&key=value" for each entry; only values are encoded. For example, {n: "a b"} gives
     * "&n=a+b". A null map gives "". Pair order follows HashMap iteration.
     */
    private String paramsToString(HashMap<String, String> params) {
        String ret = "";
        if (params != null) {
            for (Map.Entry p : params.entrySet()) {
                ret += "&" + p.getKey() + "=" + urlEncode(p.getValue());
            }
        }
        return ret;
    }

    /**
     * String.valueOf turns null into "null". If UTF-8 is reported unsupported, the raw text is
     * returned.
     */
    private static String urlEncode(Object value) {
        String s = String.valueOf(value);
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * An inner class, so showError can use the outer context. Success reports only whether the
     * HTTP exchange completed; Error carries the server's code, or -1.
     */
    public class ResponseObject {
        public boolean Success;
        public int Error;
        public Object ResponseData;

        public ResponseObject(boolean success, int err, Object responseData) {
            Success = success;
            Error = err;
            ResponseData = responseData;
        }

        /**
         * Casts ResponseData to String, so it suits replies whose data is a String.
         */
        public void showError() {
            Globals.showMessage(context, (String)ResponseData);
        }
    }

    public interface MyResponse {
        void run(ResponseObject ro);
    }
}
