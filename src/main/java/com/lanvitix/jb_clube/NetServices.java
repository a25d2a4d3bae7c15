/*
 * Builds and sends HTTP requests to the club's service endpoints with Volley, and returns each
 * reply to the caller through a MyResponse callback that receives a ResponseObject. Endpoint URLs
 * live in static fields shared by every instance. setServerBase fills them in from the club record
 * that testSSL fetches. testSSL then sends an empty login to decide whether SERVER must fall back
 * to plain HTTP, and only after that clears initializing and runs OnInitialized. Each request
 * method sets a 30-second timeout with no retries, adds the request to the instance's queue and
 * returns it. Server-time fields in replies update LastServerTime.
 */
package com.lanvitix.jb_clube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.MyClock;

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

/**
 * The lint suppression covers the hardware identifier that register reads from Build.SERIAL.
 */
@SuppressLint("HardwareIds")
public class NetServices {
    /**
     * Every response listener logs the raw reply body under this tag before parsing it.
     */
    private static final String TAG = "NetServices";

    /**
     * Base for the auth and register endpoints. The URI fields below are concatenated when the
     * class initialises, so reassigning AUTH_SERVER later does not change AUTH_URI or
     * AUTH_URI_BETA.
     */
    public static String AUTH_SERVER = "https://www.appserver.example/";

    /**
     * auth() requests AUTH_URI_BETA with its device query string appended.
     */
    public static String AUTH_URI = AUTH_SERVER + "apk/auth.php";
    public static String AUTH_URI_BETA = AUTH_SERVER + "apk/auth_beta.php";
    /**
     * getClub() requests GET_CLUB_URI_BETA with its device and product query string appended.
     */
    public static String GET_CLUB_URI = "https://www.appserver.example/apk/getClub.php";
    public static String GET_CLUB_URI_BETA = "https://www.appserver.example/apk/getClub_beta.php";
    /**
     * Relative path. setServerBase prefixes it with SERVER_BASE in place, so each call adds one
     * more copy of the base in front.
     */
    public static String APK_PATH = "apk/Terminal4.apk";
    /**
     * Absolute download URLs that setServerBase does not touch, unlike APK_PATH.
     */
    public static String KENO_APK_PATH = "http://www.downloads.example/apk/Terminal3K.apk";
    public static String BINGO_APK_PATH = "http://www.appserver.example/apk/bgpdv.apk";

    public static String SENA_APK_PATH = "http://www.downloads.example/apk/Terminal3S.apk";
    public static String QUINA_APK_PATH = "http://www.downloads.example/apk/Terminal3Q.apk";
    public static String SPORTS_APK_PATH = "http://www.downloads.example/apk/Terminal7.apk";
    public static String LOTINHA_APK_PATH = "http://www.downloads.example/apk/Terminal3L.apk";

    /**
     * Host plus path prefix for the service endpoints, written by setServerBase. testSSL
     * guarantees it ends in "/" so the paths can be appended directly.
     */
    public static String SERVER_BASE = "";
    /**
     * The qualified name NetServices.SERVICE_PATH lets this initializer refer to a constant
     * declared further down. Because that constant is a compile-time String, its value is already
     * available here. These two URLs are rebuilt by setServerBase and, for SERVER, by
     * switchToNoSSL.
     */
    private static String SERVER = "https://" + SERVER_BASE + NetServices.SERVICE_PATH;
    private static String SERVER_REGISTER = "https://" + SERVER_BASE + NetServices.REGISTER_SERVICE_PATH;

    /**
     * Script paths appended to SERVER_BASE to form SERVER_REGISTER and SERVER.
     */
    private static final String REGISTER_SERVICE_PATH = "service/service_register.php";
    private static final String SERVICE_PATH = "service/service_jb_beta3.php";

    /**
     * Sent as the name parameter of the getClub request that testSSL issues.
     */
    public static final String CLUB_ID = "2029";
    private static final boolean DEBUG = false;

    public void setServerBase(String serverBase){
        SERVER_BASE = serverBase;
        SERVER = "https://" + SERVER_BASE + SERVICE_PATH;
        SERVER_REGISTER = "https://" + SERVER_BASE + REGISTER_SERVICE_PATH;
        APK_PATH= SERVER_BASE+APK_PATH;
    }

    /**
     * Removes the "/sys/" segment and appends "/r/" plus the current user's id. Example: base
     * "h/sys/" with user id 42 gives "h/r/42". Globals.userInfo must already be set.
     */
    public static String getMyLink() {
        return SERVER_BASE.replace("/sys/","") + "/r/" + Globals.userInfo.Id;
    }

    public static String getSiteFriendly() {
        return SERVER_BASE.replace("/sys/","").replace("https://","");
    }

    /**
     * Adds the scheme that matches the current hasSSL state in front of SERVER_BASE.
     */
    public static String getServerBase(){
        return (hasSSL ? "https://" : "http://") + SERVER_BASE;
    }

    /**
     * Created once in the constructor. The HTTP stack it uses is chosen from hasSSL at that
     * moment.
     */
    private final RequestQueue queue;
    private final Context context;
    /**
     * Starts true and is set false only by switchToNoSSL. testSSL, the constructor and
     * getServerBase read it.
     */
    public static boolean hasSSL = true;
    /**
     * Stays true until the probe login in testSSL has a result. OnInitialized runs right after
     * this flag is cleared.
     */
    static boolean initializing = true;
    static Runnable OnInitialized;
    /**
     * Replaced by the parsed server time from replies. login, adminLogin, auth, getClub and
     * register also pass it to MyClock.adjust.
     */
    public static Calendar LastServerTime = Calendar.getInstance();

    //=============================== Funcoes para SSL Requests ===========================================
    void testSSL() {
        // Once the class has fallen back to plain HTTP, the whole probe is skipped, so
        // initializing and OnInitialized are left untouched by this call.
        if (!hasSSL)
            return;
        // First step of the chain: fetch the club record. The nested callback always goes on to
        // the probe login, whether or not this request succeeded.
        getClub(NetServices.CLUB_ID,new MyResponse() {
            @Override
            public void run(ResponseObject responseObject) {
                // Only a reply that arrived and parsed into a JSONObject is read. On a network
                // failure ResponseData holds a VolleyError or an Integer instead, so the base is
                // left as it was.
                if (responseObject.Success && responseObject.ResponseData instanceof JSONObject) {
                    try {
                        // The "data" field carries the club record as a JSON string, which
                        // ClubInfo.fromJson turns into the global clubInfo.
                        Globals.clubInfo = ClubInfo.fromJson(((JSONObject) responseObject.ResponseData).getString("data"));
                        // A trailing slash is added so that appending the service paths gives
                        // valid URLs. Example: "h/sys" becomes "h/sys/".
                        if (!Globals.clubInfo.BaseUrl.endsWith("/")) Globals.clubInfo.BaseUrl+="/";
                        Globals.netServices.setServerBase(Globals.clubInfo.BaseUrl);
                        // A MinAppVersion of zero only shows a message; the probe login below
                        // still runs.
                        if (Globals.clubInfo.MinAppVersion == 0) { // aplicativo não habilitado
                            Globals.showMessage(context,context.getString(R.string.aplicativo_nao_habilitado));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(context, R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                    }
                }
                // An empty-credential login is the probe. Only a transport failure, which gives
                // Success false, switches to plain HTTP. Any reply that arrives counts as success,
                // even one carrying a server error code.
                login("","", new MyResponse() {
                    @Override
                    public void run(ResponseObject responseObject) {
                        if (!responseObject.Success) {
                            switchToNoSSL();
                        }
                        // Runs after any switch to HTTP, so OnInitialized sees the final SERVER
                        // URL whatever the probe's outcome.
                        initializing = false;
                        if (OnInitialized != null) OnInitialized.run();
                    }
                });
            }});
    }

    /**
     * Only SERVER moves to http; SERVER_REGISTER is rebuilt with https. The existing queue keeps
     * working, because its connection hook returns non-HTTPS connections unchanged.
     */
    private static void switchToNoSSL() {
        SERVER = "http://" + SERVER_BASE + SERVICE_PATH;
        SERVER_REGISTER = "https://" + SERVER_BASE + REGISTER_SERVICE_PATH;
        hasSSL = false;
    }

    /**
     * Returns a verifier that looks up the platform default hostname verifier on each check and
     * delegates the decision to it.
     */
    private static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> {
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        };
    }

    /**
     * hasSSL is read only here, so instances built after switchToNoSSL use Volley's default stack
     * rather than the customised HurlStack.
     */
    public NetServices(final Context context) {
        this.context = context;
        if (hasSSL) {
            queue = Volley.newRequestQueue(context, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    // Plain http connections bypass the TLS setup below.
                    if (!(connection instanceof HttpsURLConnection)) return connection;
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                    try {
                        // Applies the platform default socket factory and the delegating hostname
                        // verifier to every HTTPS connection.
                        httpsURLConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                        return httpsURLConnection;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return httpsURLConnection;
                    }
                }
            });
        } else {
            queue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Used with zero retries on every request, so each call makes a single attempt that may wait
     * up to 30 seconds.
     */
    static final int MY_SOCKET_TIMEOUT_MS = 30000;

    /**
     * Inner class: it needs its enclosing NetServices for the context used in showError. Success
     * true only means a reply arrived; Error is the server's "error" field, or -1 when it could
     * not be read. ResponseData can be a String, a JSONObject, a VolleyError, an Integer resource
     * id or null, depending on the method and the path taken.
     */
    public class ResponseObject{
        public boolean Success;
        public int Error;
        public Object ResponseData;
        public ResponseObject(boolean success, int error, Object responseData){
            Success = success;
            Error = error;
            ResponseData = responseData;
        }
        /**
         * Casts ResponseData to String, so it works only when a String (or null) is stored there.
         * A VolleyError or Integer resource id from the login-style error paths throws
         * ClassCastException.
         */
        public void showError(){
            Globals.showMessage(context, (String) ResponseData);
        }
    }

    /**
     * Volley delivers both listener paths on the main thread when the queue comes from
     * Volley.newRequestQueue, so implementations run there.
     */
    public interface MyResponse {
        void run(ResponseObject responseObject);
    }

    /**
     * Route constants passed to get, post and their variants. Each one starts the query with "?"
     * because getParamsString and paramsToString only append "&key=value" pairs.
     */
    public static final String GET_RESULTS = "?f=getResults";
    public static final String GET_CACADA_URL = "?f=getCacadaUrl";
    public static final String GET_RESULTS_QUINA = "?f=getResultsQuina";
    public static final String GET_RESULTS_SENA = "?f=getResultsSena";
    public static final String GET_RESULTS_ALL = "?f=getResultsAll";
    public static final String GET_PICKER_PICKS = "?f=getPickerPicks";
    public static final String GET_PICKS_TO_PICK = "?f=getPicksToPick";
    public static final String PICKER_PICK = "?f=pickerPick";
    public static final String GET_WINNER_TICKETS = "?f=getWinnerTickets";
    public static final String GET_KENO20_WINNER_TICKETS = "?f=getKeno20WinnerTickets";
    public static final String GET_SENA_WINNER_TICKETS = "?f=getSenaWinnerTickets";
    public static final String GET_QUINA_WINNER_TICKETS = "?f=getQuinaWinnerTickets";
    public static final String GET_QUINABR_WINNER_TICKETS = "?f=getQuinaBrWinnerTickets";
    public static final String GET_LOTINHO_WINNER_TICKETS = "?f=getLotinhoWinnerTickets";
    public static final String GET_FF_WINNER_TICKETS = "?f=getFfWinnerTickets";
    public static final String GET_RIFA_WINNER_TICKETS = "?f=getRifaWinnerTickets";
    public static final String SET_TICKET_PAID = "?f=setTicketPaid";
    public static final String SET_TICKET_PAID_BY_PICKER = "?f=setTicketPaidByPicker";
    public static final String SET_KENO20_TICKET_PAID = "?f=setKeno20TicketPaid";
    public static final String SET_KENO20_TICKET_PAID_BY_PICKER = "?f=setKeno20TicketPaidByPicker";
    public static final String SET_SENA_TICKET_PAID = "?f=setSenaTicketPaid";
    public static final String SET_SENA_TICKET_PAID_BY_PICKER = "?f=setSenaTicketPaidByPicker";
    public static final String SET_QUINA_TICKET_PAID = "?f=setQuinaTicketPaid";
    public static final String SET_QUINA_TICKET_PAID_BY_PICKER = "?f=setQuinaTicketPaidByPicker";
    public static final String SET_QUINABR_TICKET_PAID = "?f=setQuinaBrTicketPaid";
    public static final String SET_QUINABR_TICKET_PAID_BY_PICKER = "?f=setQuinaBrTicketPaidByPicker";
    public static final String SET_LOTINHO_TICKET_PAID = "?f=setLotinhoTicketPaid";
    public static final String SET_LOTINHO_TICKET_PAID_BY_PICKER = "?f=setLotinhoTicketPaidByPicker";
    public static final String SET_FF_TICKET_PAID = "?f=setFfTicketPaid";
    public static final String SET_FF_TICKET_PAID_BY_PICKER = "?f=setFfTicketPaidByPicker";
    public static final String SET_RIFA_TICKET_PAID_BY_PICKER = "?f=setRifaTicketPaidByPicker";
    public static final String PICKER_LOGIN = "?f=pickerLogin";
    public static final String GET_BALANCE = "?f=getBalance";
    public static final String GET_LAST_BALANCE = "?f=getLastBalance";
    public static final String GET_BETSLIP = "?f=getBetslip";
    public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
    public static final String PLACE_BETSLIP = "?f=placeBetslip";
    public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
    public static final String GET_USER_TICKETS = "?f=getUserTickets";
    public static final String GET_MY_TICKETS = "?f=getMyTickets";
    public static final String GET_LAST_USER_TICKET = "?f=getLastUserTicket";
    public static final String ADD_USER = "?f=addClient";
    public static final String CREDIT_USER = "?f=creditClient";
    public static final String GET_CLIENTS = "?f=getMyClients";
    public static final String GET_FIN_BALANCE_RANGE = "?f=getFinBalanceRange";
    public static final String GET_FIN_HISTORY = "?f=getFinHistory";
    public static final String GET_FIN_DEBT_INFO = "?f=getFinDebtInfo";
    public static final String GET_LAST_DEBT_INFO = "?f=getLastDebtInfo";
    public static final String GET_PLACEMENTS = "?f=getPlacements";
    public static final String GET_DEBT_INFO = "?f=getDebtInfo";
    public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
    public static final String GET_VALES = "?f=getVales";
    public static final String REGISTER = "?f=register";
    public static final String PASS_RECOVERY = "?f=passRecoveryApp";
    public static final String PASS_RECOVERY_CONF = "?f=passRecoveryAppConf";
    public static final String CHECK_CPF = "?f=checkCPF";
    public static final String PIX_DEPOSIT = "?f=pixDeposit";
    public static final String PIX_WITHDRAW = "?f=pixWithdraw";
    public static final String PIX_STATUS = "?f=pixStatus";
    public static final String PIX_CANCEL = "?f=pixCancel";
    public static final String GET_BINGO_URL = "?f=getBingoUrl";

    /**
     * Used as a route in the same way as the constants above.
     */
    public static final String GET_ONLINE_TICKETS = "?f=getOnlineTickets";

    /**
     * String.valueOf turns a null into the text "null" before encoding. Example: "a b&c" becomes
     * "a+b%26c". If UTF-8 were unavailable, the unencoded text would be returned instead.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Sends the credentials given by the caller instead of getParamsString, so Globals.userInfo is
     * not read, together with the version code, device id and src=app.
     */
    public StringRequest login(final String username, final String password, final MyResponse response){
        StringRequest r = new StringRequest(SERVER + LOGIN +
                "&vUsername=" + encodeParam(username) +
                "&vPassword=" + password +
                "&v=" + Globals.VERSION_CODE +
                "&dId=" + Globals.DEVICE_ID +
                "&src=app",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseStr) {
                        Log.d(TAG, responseStr);
                        // Defaults that survive when the body is not JSON or lacks these fields.
                        // The callback still gets Success true in that case. If "error" parses but
                        // "data" is missing, error keeps the parsed value and data stays null.
                        int error = -1;
                        String data = null;
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            error = response.getInt("error");
                            data = response.getString("data");
                            // This reply uses the upper-case "UTC" key, whereas get/post read
                            // "utc". When the key is present, the parsed time is also pushed to
                            // MyClock.
                            if (response.has("UTC")) {
                                LastServerTime.add(Calendar.HOUR_OF_DAY, 3);
                                LastServerTime = Globals.mysqlDateToCalendar(response.getString("UTC"));
                                MyClock.adjust(LastServerTime);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The JSONObject named response was scoped to the try block, so here
                        // response is the caller's MyResponse parameter again.
                        if(response != null) {
                            response.run(new ResponseObject(true, error, data));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ResponseObject ro;
                        // A failure that carries a message passes the VolleyError itself as
                        // ResponseData; one without a message passes the Integer resource id
                        // R.string.erro. Callers must check the type before using it.
                        if(error.getMessage() != null) {
                            error.printStackTrace();
                            ro = new ResponseObject(false, -1, error);
                        }
                        else{
                            ro = new ResponseObject(false, -1, R.string.erro);
                        }
                        if(response != null) {
                            response.run(ro);
                        }
                    }
                });

        // Timeout of 30000 ms with maxRetries 0, so the backoff multiplier never takes effect.
        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is sent asynchronously. Returning it lets the caller keep a handle, for
        // example to cancel it.
        queue.add(r);
        return r;
    }

    /**
     * Route constants for the two login methods. Being compile-time constants, they are usable in
     * the methods above their declaration.
     */
    private static final String LOGIN = "?f=login";
    private static final String ADMIN_LOGIN = "?f=adminLogin";
    /**
     * Mirrors login, adding the ag parameter and using the ADMIN_LOGIN route. Parsing, "UTC"
     * handling and the error payloads are the same.
     */
    public StringRequest adminLogin(final String username, final String password, final String ag, final MyResponse response){
        StringRequest r = new StringRequest(SERVER + ADMIN_LOGIN +
                "&vUsername=" + username +
                "&vPassword=" + password +
                "&ag=" + ag +
                "&v=" + Globals.VERSION_CODE +
                "&dId=" + Globals.DEVICE_ID +
                "&src=app",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseStr) {
                        // Same envelope parsing as login. The upper-case "UTC" key again triggers
                        // the MyClock adjustment.
                        Log.d(TAG, responseStr);
                        int error = -1;
                        String data = null;
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            error = response.getInt("error");
                            data = response.getString("data");
                            if (response.has("UTC")) {
                                LastServerTime.add(Calendar.HOUR_OF_DAY, 3);
                                LastServerTime = Globals.mysqlDateToCalendar(response.getString("UTC"));
                                MyClock.adjust(LastServerTime);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(response != null)
                            response.run(new ResponseObject(true, error, data));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ResponseObject ro;
                        if(error.getMessage() != null) {
                            error.printStackTrace();
                            ro = new ResponseObject(false, -1, error);
                        }
                        else{
                            ro = new ResponseObject(false, -1, R.string.erro);
                        }
                        if(response != null) {
                            response.run(ro);
                        }
                    }
                });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Route for tickUser; the request sends the logged-in user's session parameters.
     */
    private static final String TICK_USER = "?f=tickUser";
    /**
     * dId appears twice in the query, once from getParamsString and once here, both with
     * Globals.DEVICE_ID. The reply is parsed for error and data only; no server time is read.
     */
    public StringRequest tickUser(final MyResponse response){
        StringRequest r = new StringRequest(SERVER + TICK_USER + getParamsString() +
                "&dId=" + Globals.DEVICE_ID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseStr) {
                        Log.d(TAG, responseStr);
                        int error = -1;
                        String data = null;
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            error = response.getInt("error");
                            data = response.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(response != null)
                            response.run(new ResponseObject(true, error, data));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ResponseObject ro;
                        if(error.getMessage() != null) {
                            error.printStackTrace();
                            ro = new ResponseObject(false, -1, error);
                        }
                        else{
                            ro = new ResponseObject(false, -1, R.string.erro);
                        }
                        if(response != null) {
                            response.run(ro);
                        }
                    }
                });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    private static final String TICK_ADMIN = "?f=tickAdmin";
    /**
     * Builds the same query as tickUser, including getParamsString, with only the route changed.
     */
    public StringRequest tickAdmin(final MyResponse response){
        StringRequest r = new StringRequest(SERVER + TICK_ADMIN + getParamsString() +
                "&dId=" + Globals.DEVICE_ID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseStr) {
                        Log.d(TAG, responseStr);
                        int error = -1;
                        String data = null;
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            error = response.getInt("error");
                            data = response.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(response != null)
                            response.run(new ResponseObject(true, error, data));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error payloads follow the login pattern: a VolleyError when a message
                        // exists, otherwise the R.string.erro resource id.
                        ResponseObject ro;
                        if(error.getMessage() != null) {
                            error.printStackTrace();
                            ro = new ResponseObject(false, -1, error);
                        }
                        else{
                            ro = new ResponseObject(false, -1, R.string.erro);
                        }
                        if(response != null) {
                            response.run(ro);
                        }
                    }
                });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Keys are appended as given; values go through String.valueOf and encodeParam. Order follows
     * the map's iteration order. Example: {"id"=5, "q"="a b"} gives "&id=5&q=a+b". A null map
     * gives an empty string.
     */
    private String paramsToString(Map<String, ?> params) {
        String postParams = "";
        if (params != null) {
            for(Map.Entry<String, ?> entry : params.entrySet()) {
                postParams += "&" + entry.getKey() + "=" + encodeParam(String.valueOf(entry.getValue()));
            }
        }
        return postParams;
    }

    /**
     * URL is SERVER + route + session parameters + caller parameters. On failure ResponseData is
     * the error's message String, which can be null.
     */
    public StringRequest get(String route, Map<String, ?> params, final MyResponse response){
        StringRequest r = new StringRequest(SERVER + route + getParamsString() + paramsToString(params), new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                Log.d(TAG, responseStr);
                int error = -1;
                String data = null;
                try {
                    JSONObject response = new JSONObject(responseStr);
                    error = response.getInt("error");
                    data = response.getString("data");
                    // "utc" is read last, so a reply without it still delivers error and data;
                    // only the time update is lost. This path sets LastServerTime without calling
                    // MyClock.adjust.
                    LastServerTime = Globals.mysqlDateToCalendar(response.getString("utc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(response != null)
                    response.run(new ResponseObject(true, error, data));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                if(response != null)
                    response.run(ro);
            }
        });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Same as get but omits getParamsString, so no user id or credentials are sent and
     * Globals.userInfo is not read.
     */
    public StringRequest getWithoutParamsString(String route, HashMap<String, String> params, final MyResponse response){
        StringRequest r = new StringRequest(SERVER + route + paramsToString(params), new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                Log.d(TAG, responseStr);
                int error = -1;
                String data = null;
                try {
                    JSONObject response = new JSONObject(responseStr);
                    error = response.getInt("error");
                    data = response.getString("data");
                    LastServerTime = Globals.mysqlDateToCalendar(response.getString("utc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(response != null)
                    response.run(new ResponseObject(true, error, data));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                if(response != null)
                    response.run(ro);
            }
        });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Same as get with a value-less "&debug" flag appended to the end of the query.
     */
    public StringRequest getDebug(String route, HashMap<String, String> params, final MyResponse response){
        StringRequest r = new StringRequest(SERVER + route + getParamsString() + paramsToString(params) + "&debug", new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                Log.d(TAG, responseStr);
                int error = -1;
                String data = null;
                try {
                    JSONObject response = new JSONObject(responseStr);
                    error = response.getInt("error");
                    data = response.getString("data");
                    LastServerTime = Globals.mysqlDateToCalendar(response.getString("utc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(response != null)
                    response.run(new ResponseObject(true, error, data));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                if(response != null)
                    response.run(ro);
            }
        });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Session parameters travel in the URL query; the caller's map is sent as the form body
     * through getParams. Envelope and error handling match get.
     */
    public StringRequest post(String route, final HashMap<String, String> params, final MyResponse response){
        StringRequest r = new StringRequest(Request.Method.POST, SERVER + route + getParamsString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseStr) {
                        Log.d(TAG, responseStr);
                        int error = -1;
                        String data = null;
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            error = response.getInt("error");
                            data = response.getString("data");
                            LastServerTime = Globals.mysqlDateToCalendar(response.getString("utc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(response != null)
                            response.run(new ResponseObject(true, error, data));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                        if(response != null)
                            response.run(ro);
                    }
                }){
            // Returns the caller's map reference directly, so changes made to that map before
            // Volley builds the body are sent.
            @Override
            protected Map<String, String> getParams(){
                return params;
            }};

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Same as post with "&debug" appended to the query string.
     */
    public StringRequest postDebug(String route, final HashMap<String, String> params, final MyResponse response){
        StringRequest r = new StringRequest(Request.Method.POST, SERVER + route + getParamsString() + "&debug",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseStr) {
                        Log.d(TAG, responseStr);
                        int error = -1;
                        String data = null;
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            error = response.getInt("error");
                            data = response.getString("data");
                            LastServerTime = Globals.mysqlDateToCalendar(response.getString("utc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(response != null)
                            response.run(new ResponseObject(true, error, data));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                        if(response != null)
                            response.run(ro);
                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                return params;
            }};

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Sends the device serial, version code, device id and a comma-separated list of five product
     * ids. The whole reply is returned as a JSONObject with Error fixed at -1.
     */
    public StringRequest auth(final MyResponse response){
        String params = "?sn=" + Globals.DEVICE_SERIAL
                + "&v=" + Globals.VERSION_CODE
                + "&did=" + Globals.DEVICE_ID
                + "&s="
                + Globals.PRODUCT_ID + ","
                + Globals.SENA_PRODUCT_ID + ","
                + Globals.QUINA_PRODUCT_ID + ","
                + Globals.LOTINHO_PRODUCT_ID + ","
                + Globals.KENO_PRODUCT_ID;

        StringRequest r = new StringRequest(AUTH_URI_BETA + params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        // Surrounding whitespace is trimmed so it cannot break JSON parsing.
                        str = str.trim();
                        Log.d(TAG, str);
                        JSONObject json = null;
                        try {
                            // json is assigned before the "UTC" lookup, so a reply missing that
                            // key still reaches the callback as a JSONObject. A body that is not
                            // JSON reaches it as null, still with Success true.
                            json = new JSONObject(str);
                            LastServerTime.add(Calendar.HOUR_OF_DAY, 3);
                            LastServerTime = Globals.mysqlDateToCalendar(json.getString("UTC"));
                            MyClock.adjust(LastServerTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (response != null)
                            response.run(new ResponseObject(true, -1, json));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ResponseObject ro;
                        if(error.getMessage() != null) {
                            error.printStackTrace();
                            ro = new ResponseObject(false, -1, error);
                        }
                        else{
                            ro = new ResponseObject(false, -1, R.string.erro);
                        }
                        if(response != null) {
                            response.run(ro);
                        }
                    }
                });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Like auth, but it sends siteUrl as name and lists seven product ids. It reads the lower-case
     * "utc" key, and the callback receives the whole reply object, whose "data" field testSSL
     * parses.
     */
    public StringRequest getClub(String siteUrl, final MyResponse response){
        String params = "?sn=" + Globals.DEVICE_SERIAL
                + "&v=" + Globals.VERSION_CODE
                + "&name=" + siteUrl
                + "&s="
                + Globals.PRODUCT_ID + ","
                + Globals.SENA_PRODUCT_ID + ","
                + Globals.QUINA_PRODUCT_ID + ","
                + Globals.LOTINHO_PRODUCT_ID + ","
                + Globals.KENO_PRODUCT_ID + ","
                + Globals.FF_PRODUCT_ID + ","
                + Globals.QUINABR_PRODUCT_ID
                + "&did=" + Globals.DEVICE_ID;

        StringRequest r = new StringRequest(GET_CLUB_URI_BETA + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                str = str.trim();
                Log.d(TAG, str);
                JSONObject json = null;
                try {
                    json = new JSONObject(str);
                    LastServerTime.add(Calendar.HOUR_OF_DAY, 3);
                    LastServerTime = Globals.mysqlDateToCalendar(json.getString("utc"));
                    MyClock.adjust(LastServerTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (response != null)
                    response.run(new ResponseObject(true, -1, json));
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseObject ro;
                if(error.getMessage() != null) {
                    error.printStackTrace();
                    ro = new ResponseObject(false, -1, error);
                }
                else{
                    ro = new ResponseObject(false, -1, R.string.erro);
                }
                if(response != null) {
                    response.run(ro);
                }
            }
        });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Reads the serial from Build.SERIAL rather than Globals.DEVICE_SERIAL, always sends s=0, and
     * maps cleanFirst to cf=1 or cf=0.
     */
    public StringRequest register(final String username, final String password, final boolean cleanFirst, final MyResponse response){
        String params = "?sn=" + Build.SERIAL
                + "&v=" + Globals.VERSION_CODE
                + "&did=" + Globals.DEVICE_ID
                + "&un=" + username
                + "&pw=" + password
                + "&s=" + 0
                + "&cf=" + (cleanFirst ? 1 : 0);

        // The URL is built from AUTH_SERVER, not SERVER_BASE, so it is unaffected by setServerBase
        // and switchToNoSSL.
        StringRequest r = new StringRequest(AUTH_SERVER + "apk/register.php" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                str = str.trim();
                Log.d(TAG, str);
                JSONObject json = null;
                try {
                    json = new JSONObject(str);
                    LastServerTime.add(Calendar.HOUR_OF_DAY, 3);
                    LastServerTime = Globals.mysqlDateToCalendar(json.getString("utc"));
                    MyClock.adjust(LastServerTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (response != null)
                    response.run(new ResponseObject(true, -1, json));
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ResponseObject ro;
                        if(error.getMessage() != null) {
                            error.printStackTrace();
                            ro = new ResponseObject(false, -1, error);
                        }
                        else{
                            ro = new ResponseObject(false, -1, R.string.erro);
                        }
                        if(response != null) {
                            response.run(ro);
                        }
                    }
                });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Targets SERVER_REGISTER, which stays https, and sends only the caller's parameters with no
     * session parameters.
     */
    public StringRequest getRegisterService(String route, HashMap<String, String> params, final MyResponse response){
        StringRequest r = new StringRequest(SERVER_REGISTER + route + paramsToString(params), new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                Log.d(TAG, responseStr);
                int error = -1;
                String data = null;
                try {
                    JSONObject response = new JSONObject(responseStr);
                    error = response.getInt("error");
                    data = response.getString("data");
                    LastServerTime = Globals.mysqlDateToCalendar(response.getString("utc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(response != null)
                    response.run(new ResponseObject(true, error, data));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                if(response != null)
                    response.run(ro);
            }
        });

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * POST to SERVER_REGISTER with no query string. All parameters go in the form body.
     */
    public StringRequest postRegisterService(String route, final HashMap<String, String> params, final MyResponse response){
        StringRequest r = new StringRequest(Request.Method.POST, SERVER_REGISTER + route,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseStr) {
                        Log.d(TAG, responseStr);
                        int error = -1;
                        String data = null;
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            error = response.getInt("error");
                            data = response.getString("data");
                            LastServerTime = Globals.mysqlDateToCalendar(response.getString("utc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(response != null)
                            response.run(new ResponseObject(true, error, data));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        ResponseObject ro = new ResponseObject(false, -1, error.getMessage());
                        if(response != null)
                            response.run(ro);
                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                return params;
            }};

        r.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(r);
        return r;
    }

    /**
     * Dereferences Globals.userInfo, so it fails if no user is loaded. ts is the current time in
     * milliseconds, which makes every request URL distinct.
     */
    private String getParamsString() {
        return "&vId=" + Globals.userInfo.Id +
                "&vUsername=" + encodeParam(Globals.userInfo.Username) +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&dId=" + Globals.DEVICE_ID +
                "&ts=" + Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Same layout as getParamsString, with the id and username taken from Globals.adminInfo.
     */
    private String getAdminParamsString() {
        return "&vId=" + Globals.adminInfo.Id +
                "&vUsername=" + Globals.adminInfo.Username +
                "&vPassword=" + Globals.Password +
                "&v=" + Globals.VERSION_CODE +
                "&dId=" + Globals.DEVICE_ID +
                "&ts=" + Calendar.getInstance().getTimeInMillis();
    }


}
