package com.lanvitix.keno20;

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

import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {

    /**
     * Used only by the test probe; get and post use a 120000 ms timeout instead.
     */
    public static final int MY_SOCKET_TIMEOUT_MS = 15000;

    //Operations
    public static final String GET_RAFFLES = "?f=getRaffles";
    /**
     * Each selector starts with "?", so every parameter appended after it begins with "&".
     */
    public static final String GET_PRIZES = "?f=getPrizes";

    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";

    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";

    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";

    public interface MyResponse {
        void run(NetServices.ResponseObject resultObj);
    }

    /**
     * Inner, not static, so showError can reach the outer context. Success only means an HTTP
     * reply arrived; Error comes from the JSON and stays -1 if parsing fails. ResponseData is a
     * String on replies, but on test failures it is a VolleyError or an Integer resource id.
     */
    public class ResponseObject {

        public boolean Success;
        public int Error;
        public Object ResponseData;

        public ResponseObject (boolean success, int error, Object responseData) {
            Success = success;
            Error = error;
            ResponseData = responseData;
        }

        public void showError(){
            Globals.showMessage(context, (String)ResponseData);
        }
    }

    static public String SERVER_BASE = "";

    private static final String SERVICE_PATH = "service/service_keno_beta3.php";

    /**
     * Replaced by setServerBase, which getInstance calls on every call.
     */
    private static String SERVER = "https://" + SERVER_BASE + SERVICE_PATH;
    private static final String TAG = "NetServices";

    static NetServices INSTANCE;

    static Runnable OnInitialized;

    static void setServerBase(String serverBase) {
        SERVER_BASE = serverBase;
        SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
    };

    private final RequestQueue queue;
    private final Context context;

    /**
     * Read in the constructor and in testSSL. Changing it after the singleton exists does not
     * change the queue's connection stack.
     */
    public static boolean hasSSL = true;

    void testSSL() {
        if (!hasSSL) return;

        // The callback runs for both success and failure, so initializing is cleared as soon as
        // any answer or error arrives. If hasSSL is false, it stays true.
        test(result -> {
            initializing = false;
            if (OnInitialized != null) OnInitialized.run();
        });
    }

    /**
     * Holds the application context, so the singleton does not keep an Activity alive.
     */
    public static synchronized NetServices getInstance(Context context){

        if (INSTANCE == null){
            INSTANCE = new NetServices(context.getApplicationContext());
        }

        // Runs on every call, not only on creation, so a changed club base URL takes effect on the
        // next getInstance.
        setServerBase(Globals.clubInfo.Keno20.BaseUrl);

        return INSTANCE;
    }

    public NetServices(Context context) {

        this.context = context;

        if (hasSSL) {
            queue = Volley.newRequestQueue(context, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {

                    HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);

                    // The connection gets the default SSL socket factory and a verifier that
                    // delegates to the default one. A failure here is only logged, and the
                    // connection is still returned.
                    try {
                        connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        connection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return connection;
                }
            });
        } else {
            queue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Sends the login operation with empty credentials plus the version code and device id, so the
     * request reaches the server without a logged-in user.
     */
    StringRequest test (MyResponse response) {

        int requestType = Request.Method.GET;

        String params = "&vUsername=" + "" +
                "&vPassword=" + "" +
                "&v=" + Globals.VERSION_CODE + "&dId=" + Globals.DEVICE_ID;

        StringRequest postRequest = new StringRequest(requestType, SERVER + LOGIN + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Log.d(TAG, s);

                        // Sentinels kept when the body is not JSON or lacks "error" or "data";
                        // Success is still reported as true.
                        int error = -1;
                        String responseData = null;

                        try {
                            JSONObject r = new JSONObject(s);
                            error = r.getInt("error");
                            responseData = r.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (response != null)
                            response.run(new ResponseObject(true, error, responseData));
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ResponseObject responseData;

                // With a message, the VolleyError itself becomes the data; without one, the data
                // is the integer id of the generic error string.
                if (volleyError.getMessage() != null) {
                    volleyError.printStackTrace();
                    responseData = new ResponseObject(false, -1, volleyError);
                } else {
                    responseData = new ResponseObject(false, -1, R.string.erro);
                }

                if (response != null) response.run(responseData);
            }
        });

        // 15 s timeout and zero retries, so a single timeout goes straight to the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);

        return postRequest;
    }

    public StringRequest get (String req, HashMap<String, String> params, MyResponse response) {

        int requestType = Request.Method.GET;

        // Id and Password are appended as they are, and only the username is URL-encoded. "ts" is
        // the current time in milliseconds, so every request URL differs. The caller's params
        // follow, encoded by paramsToString.
        String calls = "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encodeValue(Globals.userInfo.Username) +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis() +
                paramsToString(params);

        StringRequest postRequest = new StringRequest(requestType, SERVER + req + calls,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Log.d(TAG, s);

                        int error = -1;
                        String responseData = null;

                        try {
                            JSONObject r = new JSONObject(s);
                            error = r.getInt("error");
                            responseData = r.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (response != null)
                            response.run(new ResponseObject(true, error, responseData));
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                volleyError.printStackTrace();

                ResponseObject obj = new ResponseObject(false, -1, volleyError.getMessage());

                if (response != null) response.run(obj);
            }
        });

        // 120 s timeout and zero retries. A timeout arrives as a failure whose data is the error
        // message, which may be null.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);

        return postRequest;
    }

    public StringRequest post (String req, final HashMap<String, String> params, MyResponse response) {

        int requestType = Request.Method.POST;

        // Identity fields travel in the URL as in get, but the caller's params are sent in the
        // form body through getParams, not in the query.
        String calls = "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encodeValue(Globals.userInfo.Username) +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis();

        StringRequest postRequest = new StringRequest(requestType, SERVER + req + calls,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Log.d(TAG, s);

                        int error = -1;
                        String responseData = null;

                        try {
                            JSONObject r = new JSONObject(s);
                            error = r.getInt("error");
                            responseData = r.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (response != null)
                            response.run(new ResponseObject(true, error, responseData));
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                volleyError.printStackTrace();

                ResponseObject obj = new ResponseObject(false, -1, volleyError.getMessage());

                if (response != null) response.run(obj);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);

        return postRequest;
    }

    /**
     * Each entry becomes "&key=value", with both sides URL-encoded; for example {"a":"1 2"} gives
     * "&a=1+2". Order follows HashMap iteration, which is unspecified, and null or empty params
     * give "".
     */
    private String paramsToString(HashMap<String, String> params) {

        String str = "";

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                str = str + "&" + encodeValue(entry.getKey()) + "=" + encodeValue(entry.getValue());
            }
        }

        return str;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding. UTF-8 is always supported,
     * so the fallback branch is effectively unreachable.
     */
    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private static final String LOGIN = "?f=login";

    private static HostnameVerifier getHostnameVerifier() {
        // Looks up the default verifier on each check rather than capturing it once.
        return (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Stays true until the testSSL probe's callback runs.
     */
    static boolean initializing = true;
}
