/*
 * Sends the app's requests to one HTTPS service with Volley, through a single shared instance.
 * getInstance creates it once with the application context and sets the service URL from the club
 * settings on every call. testSSL then sends a login request whose reply, success or not, ends the
 * initializing phase and runs OnInitialized. get and post add the user id, username, password,
 * version and a timestamp to the query string. Each reply is parsed as JSON with error and data
 * fields into a ResponseObject, which is handed to the caller's MyResponse.
 */
package com.lanvitix.lotinha;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
    private static final String LOGIN = "?f=login";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String GET_RAFFLES = "?f=getRaffles";
    public static final String GET_PRIZES = "?f=getPrizes";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    public static final int MY_SOCKET_TIMEOUT_MS = 15000;
    public static boolean hasSSL = true;
    private static final String SERVICE_PATH = "service/service_lotinha_beta3.php";
    private static final String TAG = "NetServices";
    /**
     * Runs once testSSL's request finishes, whatever the outcome.
     */
    static Runnable OnInitialized;
    /**
     * Cleared only by testSSL's callback. It stays true when hasSSL is false, since testSSL then
     * returns at once.
     */
    static boolean initializing = true;
    private final RequestQueue queue;
    private final Context context;

    void testSSL() {
        if (!hasSSL)
            return;
        test((ResponseObject response) -> {
            initializing = false;
            if (OnInitialized != null)
                OnInitialized.run();
        });
    }

    public NetServices(Context context) {
        this.context = context;
        if (hasSSL) {
            // With hasSSL, every connection gets the platform's default socket factory and a
            // verifier that delegates to the default verifier. A failure while setting them is
            // printed, and the connection is still returned.
            queue = Volley.newRequestQueue(context, new HurlStack() {
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                    try {
                        urlConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        urlConnection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return urlConnection;
                }
            });
        } else
            queue = Volley.newRequestQueue(context);
    }

    private static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> {
            HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            return defaultHostnameVerifier.verify(hostname, session);
        };
    }

    private static NetServices INSTANCE;

    /**
     * Only the first call's context is used, and its application context is kept rather than an
     * activity. The server base is reset on every call, so a changed club URL takes effect for
     * requests built afterwards.
     */
    public static synchronized NetServices getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new NetServices(context.getApplicationContext());
        setServerBase(Globals.clubInfo.Lotinho.BaseUrl);
        return INSTANCE;
    }

    /**
     * Login request carrying the version and device id. Success in the result means an HTTP reply
     * arrived; error stays -1 and data stays null when the body is not JSON with both fields. On a
     * transport error, data is the VolleyError when it has a message, otherwise the R.string.erro
     * resource id.
     */
    StringRequest test(final MyResponse response) {
        String params = "&vUsername=" + ""
                + "&vPassword=" + ""
                + "&v=" + Globals.VERSION_CODE
                + "&dId=" + Globals.DEVICE_ID;

        StringRequest strRequest = new StringRequest(
                SERVER + LOGIN + params,
                (String s) -> {
                    Log.d(TAG, s);
                    int error = -1;
                    String data = null;
                    try {
                        JSONObject jObj = new JSONObject(s);
                        error = jObj.getInt("error");
                        data = jObj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response != null)
                        response.run(new ResponseObject(true, error, data));
                },
                (VolleyError volleyError) -> {
                    ResponseObject ro;
                    if (volleyError.getMessage() != null) {
                        volleyError.printStackTrace();
                        ro = new ResponseObject(false, -1, volleyError);
                    } else
                        ro = new ResponseObject(false, -1, R.string.erro);
                    if (response != null)
                        response.run(ro);
                }
        );

        // A 15000 ms timeout and zero retries, so a failed check is reported once.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        queue.add(strRequest);
        return strRequest;
    }

    public StringRequest get(String action, final HashMap<String, String> params, final MyResponse response) {
        // The username and extra parameter values are URL-encoded, and the timestamp makes each
        // URL differ from the last.
        String strUrl = SERVER
                + action
                + "&vId=" + Globals.userInfo.Id
                + "&vUsername=" + encode(String.valueOf(Globals.userInfo.Username))
                + "&vPassword=" + Globals.Password
                + "&v=" + Globals.VERSION_CODE
                + "&ts=" + Calendar.getInstance().getTimeInMillis()
                + paramsToString(params);

        StringRequest strRequest = new StringRequest(
                strUrl,
                (String s) -> {
                    Log.d(TAG, s);
                    int error = -1;
                    String data = null;
                    try {
                        JSONObject jObj = new JSONObject(s);
                        error = jObj.getInt("error");
                        data = jObj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response != null)
                        response.run(new ResponseObject(true, error, data));
                },
                (VolleyError volleyError) -> {
                    volleyError.printStackTrace();
                    // Transport errors pass the error message string, which may be null, as data.
                    ResponseObject ro = new ResponseObject(false, -1, volleyError.getMessage());
                    if (response != null)
                        response.run(ro);
                }
        );

        // The timeout is 15000 × 8 = 120000 ms with no retries, so a slow request fails once after
        // two minutes rather than being sent again.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS * 8,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        queue.add(strRequest);
        return strRequest;
    }

    /**
     * Builds the same URL fields as get, while pParams travel as the form body through getParams.
     */
    public StringRequest post(String action, final HashMap<String, String> pParams, final MyResponse response) {
        String strUrl = SERVER
                + action
                + "&vId=" + Globals.userInfo.Id
                + "&vUsername=" + encode(String.valueOf(Globals.userInfo.Username))
                + "&vPassword=" + Globals.Password
                + "&v=" + Globals.VERSION_CODE
                + "&ts=" + Calendar.getInstance().getTimeInMillis();

        StringRequest strRequest = new StringRequest(
                Request.Method.POST,
                strUrl,
                (String s) -> {
                    Log.d(TAG, s);
                    int error = -1;
                    String data = null;
                    try {
                        JSONObject jObj = new JSONObject(s);
                        error = jObj.getInt("error");
                        data = jObj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response != null)
                        response.run(new ResponseObject(true, error, data));
                },
                (VolleyError volleyError) -> {
                    volleyError.printStackTrace();
                    ResponseObject ro = new ResponseObject(false, -1, volleyError.getMessage());
                    if (response != null)
                        response.run(ro);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return pParams;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS * 8,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        queue.add(strRequest);
        return strRequest;
    }

    /**
     * Appends each entry as &key=value with only the value encoded; a null value becomes the text
     * null through String.valueOf. Example: key page with value "2 x" gives &page=2+x. Order
     * follows HashMap iteration, which is unspecified.
     */
    private String paramsToString(HashMap<String, String> params) {
        String strParams = "";
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                strParams += "&" + param.getKey() + "=" + encode(String.valueOf(param.getValue()));
            }
        }
        return strParams;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the fallback that returns value
     * unencoded is not reached in practice.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String SERVER_BASE = "";
    /**
     * Built at class load from the initial base; setServerBase recomputes it.
     */
    private static String SERVER = "https://" + SERVER_BASE + SERVICE_PATH;

    public static void setServerBase(String serverBase) {
        SERVER_BASE = serverBase;
        SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
    }

    public interface MyResponse {
        void run(ResponseObject response);
    }

    /**
     * Inner class, so showError displays its message with the outer instance's context.
     */
    public class ResponseObject {
        public boolean Success;
        public int Error;
        public Object ResponseData;

        public ResponseObject(boolean success, int error, Object data) {
            this.Success = success;
            this.Error = error;
            this.ResponseData = data;
        }

        public void showError() {
            // Casts ResponseData to String, the type that get and post store on failure.
            Globals.showMessage(context, (String) ResponseData);
        }
    }
}
