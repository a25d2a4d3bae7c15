/*
 * Sends the app's requests to one service script as Volley string requests and turns each JSON
 * reply into a ResponseObject for a callback. getInstance returns the singleton and rebuilds the
 * shared server address from the club's base URL on every call. test, get and post append a
 * command and query parameters to that address. A reply from the server gives Success true with
 * the error and data fields read from it; a network failure gives Success false with error -1.
 */
package com.lanvitix.quinabr;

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

import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {
    /**
     * Command suffixes start with ?f=, so every further parameter is appended with &.
     */
    public static final String GET_RAFFLES = "?f=getRaffles";
    private static final String SERVICE_PATH = "service/service_quinabr_beta3.php";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    private static final String LOGIN = "?f=login";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String GET_PRIZES = "?f=getPrizes";
    public static String SERVER_BASE = "";
    /**
     * Chooses the connection stack in the constructor and gates testSSL; it is read once, when the
     * singleton is built.
     */
    public static boolean hasSSL = true;
    /**
     * Login test requests time out after this; get and post use eight times it, 120000 ms.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 15000;
    private static NetServices INSTANCE;
    /**
     * Built while SERVER_BASE is still empty. setServerBase must run before any request for the
     * address to contain a host.
     */
    private static String SERVER = "https://" + SERVER_BASE + SERVICE_PATH;
    private final Context context;
    private final RequestQueue queue;
    private static final String TAG = "NetServices";
    /**
     * Set this before testSSL's reply to learn when the reply arrives. initializing stays true
     * until then, and stays true for good when hasSSL is false, because no test is sent.
     */
    static Runnable OnInitialized;
    static boolean initializing = true;

    /**
     * Adds a slash between base and service path only when the base lacks one, so a base with or
     * without a trailing slash gives the same address.
     */
    public static void setServerBase(String baseUrl) {
        SERVER_BASE = baseUrl;
        SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
    }

    void testSSL() {
        // With hasSSL false no request is sent, so OnInitialized is never run and initializing
        // stays true.
        if (!hasSSL)
            return;
        test(new MyResponse() {
            @Override
            public void run(ResponseObject response) {
                // Runs on any reply, success or failure alike.
                initializing = false;
                if (OnInitialized != null)
                    OnInitialized.run();
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The instance holds the
     * application context, and Globals.clubInfo must be set before the first call.
     */
    public static synchronized NetServices getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new NetServices(context.getApplicationContext());
        setServerBase(Globals.clubInfo.QuinaBr.BaseUrl);
        return INSTANCE;

    }

    public NetServices(Context context) {
        this.context = context;
        if (hasSSL) {
            // With hasSSL, each connection is cast to HttpsURLConnection, matching the https
            // address from setServerBase. It then gets the default socket factory and a verifier
            // that defers to the default one.
            queue = Volley.newRequestQueue(context, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                    try {
                        httpsURLConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                        return httpsURLConnection;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return httpsURLConnection;
                }
            });
        } else {

            queue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Sends the login command with empty credentials plus version and device id, as one attempt
     * with a 15000 ms timeout.
     */
    StringRequest test(final MyResponse listener) {
        String params = "&vUsername=&vPassword=" +
                "&v=" + Globals.VERSION_CODE +
                "&dId=" + Globals.DEVICE_ID;

        StringRequest jsonObjectRequest = new StringRequest(SERVER + LOGIN + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // If the reply is not JSON, or lacks error or data, the defaults of -1 and null
                // remain and Success is still true. Callers therefore have to check Error as well.
                int error = -1;
                String data = null;
                try {
                    JSONObject json = new JSONObject(response);
                    error = json.getInt("error");
                    data = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.run(new ResponseObject(true, error, data));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseObject response;
                // A failure with a message carries the VolleyError itself as data; one without
                // carries the R.string.erro resource id, an int rather than text.
                if (error.getMessage() != null) {
                    error.printStackTrace();
                    response = new ResponseObject(false, -1, error);
                } else {
                    response = new ResponseObject(false, -1, R.string.erro);
                }
                if (listener != null)
                    listener.run(response);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);

        return jsonObjectRequest;
    }

    /**
     * Builds a GET URL from the command, the user's id, name, password and version, a ts holding
     * the current time in milliseconds so each URL differs, and the encoded extra parameters. It
     * makes one attempt with a 120000 ms timeout.
     */
    public StringRequest get(String command, HashMap<String, String> parameters, final MyResponse listener) {
        String params = "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encode(Globals.userInfo.Username) +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis() +
                paramsToString(parameters);
        StringRequest jsonObjectRequest = new StringRequest(SERVER + command + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                int error = -1;
                String data = null;
                try {
                    JSONObject json = new JSONObject(response);
                    error = json.getInt("error");
                    data = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.run(new ResponseObject(true, error, data));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Here data is the error's message, which may be null.
                ResponseObject response = new ResponseObject(false, -1, error.getMessage());
                if (listener != null)
                    listener.run(response);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS * 8,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);

        return jsonObjectRequest;
    }

    /**
     * Like get, but the extra parameters go in the form body through getParams, while the user
     * fields stay in the query string.
     */
    public StringRequest post(String command, final HashMap<String, String> parameters, final MyResponse listener) {
        String params = "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encode(Globals.userInfo.Username) +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis() ;
        StringRequest sr = new StringRequest(Request.Method.POST, SERVER + command + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                int error = -1;
                String data = null;
                try {
                    JSONObject json = new JSONObject(response);
                    error = json.getInt("error");
                    data = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.run(new ResponseObject(true, error, data));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseObject response = new ResponseObject(false, -1, error.getMessage());
                if (listener != null)
                    listener.run(response);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is sent as the form body.
                return parameters;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS * 8,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr);

        return sr;
    }

    /**
     * Each key and value is URL encoded and prefixed with &. HashMap order is not defined, so the
     * order of parameters in the URL can vary.
     */
    private String paramsToString(HashMap<String, String> parameters) {
        String s = "";
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                s += "&" + encode(entry.getKey()) + "=" + encode(entry.getValue());
            }
        }
        return s;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding. UTF-8 is a standard Java
     * charset, so the fallback is not expected to run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Returns a verifier that asks the platform default verifier on every check.
     */
    private static HostnameVerifier getHostnameVerifier() {
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
        return hostnameVerifier;
    }

    public interface MyResponse {
        void run(ResponseObject response);
    }

    /**
     * An inner class, so each object is tied to a NetServices instance; showError passes
     * ResponseData as text to Globals.showMessage with that instance's context.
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
            Globals.showMessage(context, (String) ResponseData);
        }
    }


}
