/*
 * Provides one shared Volley request queue for calls to a single PHP service endpoint. The URL is
 * https plus a server base plus a fixed service path, and each function is chosen by a "?f=" query
 * constant. test sends a login with empty credentials, while get and post add the current user's
 * id, username, password, version code and a timestamp. Each successful reply is parsed as JSON
 * with "error" and "data" fields and handed to a MyResponse callback as a ResponseObject.
 * Transport errors arrive with Success false and Error -1. SERVER and the initialization flags are
 * static and shared by all callers.
 */
package com.lanvitix.super4;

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

    /**
     * Timeout for the login test; get and post use eight times this, 120000 ms.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 15000;
    private static final String LOGIN = "?f=login";
    private static final String TAG = "NetServices";
    private static final String SERVICE_PATH = "service/service_super4_beta3.php";
    public static final String GET_RAFFLES = "?f=getRaffles";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    public static final String GET_PRIZES = "?f=getPrizes";
    public static String SERVER_BASE;
    /**
     * Built during class initialization while SERVER_BASE is still null, so it is usable only
     * after setServerBase has run.
     */
    private static String SERVER = "https://" + SERVER_BASE + SERVICE_PATH;


    private final Context context;
    private final RequestQueue queue;
    private static NetServices INSTANCE;
    /**
     * Stays true until the login test answers with either success or failure.
     */
    static boolean initializing = true;
    /**
     * Run once when the login test answers; it must be assigned before testSSL is called to be
     * seen.
     */
    static Runnable OnInitialized;

    static void setServerBase(String url){
        SERVER_BASE = url;
        SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/")?"":"/") +  SERVICE_PATH;
    }

    /**
     * When hasSSL is false nothing is sent, so initializing stays true and OnInitialized is never
     * run. The callback fires on both success and error, since test reports both.
     */
    void testSSL(){
        if (!hasSSL) return;
        test(response -> {
            initializing = false;
            if (OnInitialized!=null) OnInitialized.run();
        });
    }

    /**
     * Synchronized, so only the first call builds the instance, and it keeps the application
     * context rather than the caller's activity. Every call re-reads the base URL from
     * Globals.clubInfo.
     */
    public static synchronized NetServices getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new NetServices(context.getApplicationContext());

        setServerBase(Globals.clubInfo.Sena.BaseUrl);

        return INSTANCE;
    }
    /**
     * Read only in the constructor, so changing it after the first getInstance does not change the
     * queue already built.
     */
    public static boolean hasSSL = true;
    public NetServices(Context context) {
        this.context = context;
        if (hasSSL) {
            // The custom stack casts every connection to HttpsURLConnection, which holds only for
            // https URLs such as SERVER. It sets the default socket factory and a verifier that
            // delegates to the default one. Any exception from these setters is printed, and the
            // connection is still returned.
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
        } else{
            queue = Volley.newRequestQueue(context);
        }
    }

    ///loga no servidor
    StringRequest test(MyResponse response){
        // Username and password are sent empty; version code and device id are appended without
        // URL encoding.
        String params = "&vUsername=" + "" +
                "&vPassword=" + "" +
                "&v=" + Globals.VERSION_CODE +
                "&dId=" + Globals.DEVICE_ID;

        StringRequest stringRequest = new StringRequest(
                SERVER + LOGIN + params,
                json -> {
                    Log.d(TAG, json);
                    // If the body is not valid JSON, error stays -1 and json_data stays null, yet
                    // the callback still gets Success true. If "error" parses but "data" does not,
                    // the parsed error code is kept.
                    int error = -1;
                    String json_data = null;

                    try {
                        JSONObject obj = new JSONObject(json);
                        error = obj.getInt("error");
                        json_data = obj.getString("data");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (response!=null) {
                        NetServices.ResponseObject obj = new NetServices.ResponseObject(true, error, json_data);
                        response.run(obj);
                    }

                },
                error -> {
                    NetServices.ResponseObject obj;
                    // ResponseData is the VolleyError itself when it carries a message; otherwise
                    // it is the Integer resource id R.string.erro, so callers must check its type.
                    if (error.getMessage()!=null){
                        error.printStackTrace();
                        obj = new NetServices.ResponseObject(false, -1, error);
                    } else {
                        obj = new NetServices.ResponseObject(false, -1, R.string.erro);
                    }

                    if (response!=null)
                        response.run(obj);
                }
        );

        // Zero retries with multiplier 1.0 means one attempt limited to MY_SOCKET_TIMEOUT_MS.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1.0f));
        queue.add(stringRequest);
        return stringRequest;
    }

    public StringRequest get(String path, HashMap<String, String> params, MyResponse response){
        // Only the username is URL-encoded here. The millisecond timestamp makes each request URL
        // different from every earlier one.
        String authParams = "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encode(Globals.userInfo.Username) +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis();
        StringRequest stringRequest = new StringRequest(
                SERVER + path + authParams+paramsToString(params),
                json -> {
                    Log.d(TAG, json);
                    int error = -1;
                    String json_data = null;

                    try {
                        JSONObject obj = new JSONObject(json);
                        error = obj.getInt("error");
                        json_data = obj.getString("data");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (response!=null) {
                        NetServices.ResponseObject obj = new NetServices.ResponseObject(true, error, json_data);
                        response.run(obj);
                    }

                },
                error -> {
                    error.printStackTrace();
                    // ResponseData carries only the error message, which may be null.
                    NetServices.ResponseObject obj = new NetServices.ResponseObject(false, -1, error.getMessage());
                    if (response!=null) {
                        response.run(obj);
                    }
                }
        );

        // 15000 * 8 = 120000 ms for the single attempt, with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS*8, 0, 1.0f));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Same as get, except that the extra parameters travel in the POST form body via getParams,
     * while the auth fields stay in the query string.
     */
    public StringRequest post(String path, HashMap<String, String> params, MyResponse response){
        String authParams = "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encode(Globals.userInfo.Username) +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                SERVER + path + authParams,
                json -> {
                    Log.d(TAG, json);
                    int error = -1;
                    String json_data = null;

                    try {
                        JSONObject obj = new JSONObject(json);
                        error = obj.getInt("error");
                        json_data = obj.getString("data");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (response!=null) {
                        NetServices.ResponseObject obj = new NetServices.ResponseObject(true, error, json_data);
                        response.run(obj);
                    }

                },
                error -> {
                    error.printStackTrace();
                    NetServices.ResponseObject obj = new NetServices.ResponseObject(false, -1, error.getMessage());
                    if (response!=null) {
                        response.run(obj);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Hands Volley the caller's map itself for body encoding.
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS*8, 0, 1.0f));

        queue.add(stringRequest);
        return stringRequest;
    }

    /**
     * Produces for example "&a=1+2" from {a: "1 2"}; HashMap order is unspecified, so the order of
     * the pairs is too. A null map gives "".
     */
    private String paramsToString(HashMap<String, String> params){
        String ret = "";
        if (params!=null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                ret += "&" + encode(entry.getKey()) + "=" + encode(entry.getValue());
            }
        }

        return ret;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding; UTF-8 is always supported in
     * Java, so the fallback branch is not expected to run.
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public interface MyResponse{
        void run(ResponseObject response);
    }

    /**
     * Inner, non-static class, so it needs a NetServices instance and uses its context. showError
     * casts ResponseData to String, so it is for responses whose data is text.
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

        public void showError(){
            Globals.showMessage(context, (String)ResponseData);
        }
    }

}
