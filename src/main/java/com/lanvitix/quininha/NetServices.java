package com.lanvitix.quininha;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "ConstantConditions"})
public class NetServices {
    // Timeout for the login probe only; get and post use 120000 ms, and all three make no retries.
    static final int MY_SOCKET_TIMEOUT_MS = 15000;
    public static final String GET_RAFFLES = "?f=getRaffles";
    private static final String LOGIN = "?f=login";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String GET_PRIZES = "?f=getPrizes";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    private static final String TAG = "NetServices";
    // Host part of the endpoint, with or without a trailing slash, because setServerBase adds one
    // when it is missing.
    public static String SERVER_BASE = "";
    private static String SERVER;
    private static final String SERVICE_PATH = "service/service_quina_beta3.php";
    private static NetServices INSTANCE;

    // Decides both whether the queue uses the custom HTTPS stack and whether testSSL runs at all.
    public static boolean hasSSL = true;
    // Stays true until testSSL's probe gets any reply, whether a response or an error.
    static boolean initializing = true;
    static Runnable OnInitialized;
    private final Context context;
    private final RequestQueue queue;

    public static void setServerBase(String serverBase) {
        SERVER_BASE = serverBase;
        SERVER = "https://" + SERVER_BASE + (SERVER_BASE.endsWith("/") ? "" : "/") + SERVICE_PATH;
    }

    static {
        // Builds the URL from the empty default base without the slash check; setServerBase
        // replaces it once a base is set.
        SERVER = "https://" + SERVER_BASE + SERVICE_PATH;
    }

    void testSSL() {
        if (!hasSSL) return;
        // The reply's contents are ignored: any answer, including a network error, ends
        // initialization.
        test(ro -> {
            initializing = false;
            if (OnInitialized != null) {
                OnInitialized.run();
            }
        });
    }

    // Lazily creates one instance bound to the application context, so no activity is held. The
    // base is reset from Globals.clubInfo on every call, so club info must be loaded before the
    // first call.
    public static synchronized NetServices getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetServices(context.getApplicationContext());
        }
        setServerBase(Globals.clubInfo.Quina.BaseUrl);
        return INSTANCE;
    }

    public NetServices(Context context) {
        this.context = context;
        if (hasSSL) {
            // Each connection gets the default SSL socket factory and a hostname verifier that
            // defers to the default one; if setting them throws, the error is printed and the
            // connection is returned anyway.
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
        } else {
            queue = Volley.newRequestQueue(context);
        }
    }

    // Calls the login service with an empty username and password plus the version and device id.
    // Success is true whenever an HTTP reply arrives, and error stays -1 with null data if the
    // body lacks JSON "error" and "data". On a network failure the data is the VolleyError itself,
    // or the erro string resource id when the error has no message.
    StringRequest test(MyResponse responseCallback) {
        // Fields start with "&" because each service constant already opens the query with "?f=".
        String get = "&vUsername=" + "&vPassword=" + "&v=" + Globals.VERSION_CODE + "&dId=" +
                Globals.DEVICE_ID;
        StringRequest r = new StringRequest(SERVER + LOGIN + get,
                                            response -> {
                                                Log.d(TAG, response);
                                                int error = -1;
                                                Object data = null;
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    error = jsonObject.getInt("error");
                                                    data = jsonObject.getString("data");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.run(new ResponseObject(true, error, data));
                                                }
                                            },
                                            error -> {
                                                ResponseObject ro;
                                                if (error.getMessage() != null) {
                                                    error.printStackTrace();
                                                    ro = new ResponseObject(false, -1, error);
                                                } else {
                                                    ro = new ResponseObject(false, -1, R.string.erro);
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.run(ro);
                                                }
                                            });
        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                                                0,
                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(r);
        return r;
    }

    // Builds the query from the user id, the URL-encoded username, the password, the version, the
    // current time in milliseconds and the encoded extra params. Replies are parsed as in test; on
    // a network failure the data is the error message string, which can be null.
    public StringRequest get(final String service, final HashMap<String, String> params, MyResponse responseCallback) {
        String get = "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encode(Globals.userInfo.Username) +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis() +
                paramsToString(params);
        StringRequest r = new StringRequest(SERVER + service + get,
                                            response -> {
                                                Log.d(TAG, response);
                                                int error = -1;
                                                Object data = null;
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    error = jsonObject.getInt("error");
                                                    data = jsonObject.getString("data");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // ToDo: handle JSON exception
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.run(new ResponseObject(true, error, data));
                                                }
                                            },
                                            error -> {
                                                error.printStackTrace();
                                                ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                                                if (responseCallback != null) {
                                                    responseCallback.run(ro);
                                                }
                                            });
        r.setRetryPolicy(new DefaultRetryPolicy(120000,
                                                0,
                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(r);
        return r;
    }


    // Sends the same query fields as get except the extra params, which Volley sends as the form
    // body through getParams. Reply and error handling match get.
    public StringRequest post(final String service, final HashMap<String, String> params, MyResponse responseCallback) {
        String get = "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encode(Globals.userInfo.Username) +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&ts=" + Calendar.getInstance().getTimeInMillis();
        StringRequest r = new StringRequest(Request.Method.POST, SERVER + service + get,
                                            response -> {
                                                Log.d(TAG, response);
                                                int error = -1;
                                                Object data = null;
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    error = jsonObject.getInt("error");
                                                    data = jsonObject.getString("data");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // ToDo: handle JSON exception
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.run(new ResponseObject(true, error, data));
                                                }
                                            },
                                            error -> {
                                                error.printStackTrace();
                                                ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                                                if (responseCallback != null) {
                                                    responseCallback.run(ro);
                                                }
                                            }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        r.setRetryPolicy(new DefaultRetryPolicy(120000,
                                                0,
                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    // Each entry becomes "&key=value" with only the value URL-encoded, so {a: "x y"} gives
    // "&a=x+y". The order follows HashMap iteration, and a null map gives "".
    private String paramsToString(HashMap<String, String> params) {
        String res = "";
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                res += "&" + e.getKey() + "=" + encode(e.getValue());
            }
        }
        return res;
    }

    // String.valueOf turns null into the text "null" before encoding; UTF-8 is always supported,
    // so the fallback branch returns the raw text.
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }


    // Returns a verifier that fetches the platform default verifier at check time and returns its
    // verdict.
    private static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> {
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        };
    }

    @SuppressWarnings("ConstantConditions")
    public class ResponseObject {
        public boolean Success;
        public Object ResponseData;
        public int Error;

        public ResponseObject(boolean success, int error, Object data) {
            this.Success = success;
            this.Error = error;
            this.ResponseData = data;
        }

        public void showError() {
            Globals.showMessage(context, (String) ResponseData);
        }
    }

    // Called once per request with the wrapped outcome, on success or failure.
    public interface MyResponse {
        void run(NetServices.ResponseObject responseObject);
    }
}
