/*
 * Sends HTTP requests through one shared Volley queue to two kinds of endpoint: fixed auth, club
 * and register scripts on the auth server, and a service script on a club server whose URL
 * setServerBase rebuilds. Each request method builds a query string, enqueues a StringRequest with
 * a 30-second timeout and no retries, and returns the request so the caller can cancel it.
 * Response bodies are parsed as JSON. When a time field is read, the static LastServerTime is
 * replaced, and the auth, club, login and register calls also realign MyClock. The caller's
 * MyResponse then receives a ResponseObject.
 */
package com.lanvitix.ff;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvitix.ff.classes.MyClock;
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
	 * Club server host, with an optional path and no scheme. It stays empty until setServerBase
	 * runs, so until then SERVER has no usable host.
	 */
	public static String SERVER_BASE="";
	public static String AUTH_SERVER="https://www.lottery-host.example/";
	public static String GET_CLUB_URI=AUTH_SERVER+"apk/getClub.php";
	public static String GET_CLUB_URI_BETA=AUTH_SERVER+"apk/getClub_beta.php";
	public static String AUTH_URI=AUTH_SERVER+"apk/auth.php";
	public static String AUTH_URI_BETA=AUTH_SERVER+"apk/auth_beta.php";
	private static final String SERVICE_PATH="service/service_ff_beta3.php";
	/**
	 * The "?f=..." constants below are appended directly to this URL, so every later parameter
	 * must start with "&".
	 */
	private static String SERVER=("https://" + SERVER_BASE + SERVICE_PATH);
	/**
	 * Read by the constructor to decide whether the queue uses the HTTPS stack, and by
	 * getServerBase to pick its scheme. SERVER itself is always built with https.
	 */
	public static boolean hasSSL = true;
	private static final String LOGIN="?f=login";
	private static final String TICK_USER="?f=tickUser";
	public static final String PLACE_BETSLIP = "?f=placeBetslip";
	public static final String GET_BETSLIP = "?f=getBetslip";
	public static final String CANCEL_BETSLIP = "?f=cancelBetslip";
	public static final String UPDATE_RECURRENT_DATA = "?f=updateRecurrentData";
	public static final String GET_LAST_BETSLIP = "?f=getLastBetslip";
	public static final String GET_RAFFLES = "?f=getRaffles";

	private final RequestQueue queue;
	private static final String TAG="NetServices";

	static final int MY_SOCKET_TIMEOUT_MS = 30000;
	private final Context context;

	public static void setServerBase(String v){
		SERVER_BASE=v;
		SERVER = ("https://" + SERVER_BASE + (SERVER_BASE.endsWith("/")?"":"/") +  SERVICE_PATH);
	}
	public static String getServerBase(){
		return ((hasSSL)?"https://":"http://")+SERVER_BASE;
	}


	/**
	 * Probes the server with an empty-credential login. Whatever the outcome, it clears
	 * initializing and runs OnInitialized, so listeners fire after a failure too. When hasSSL is
	 * false nothing is sent and initializing stays true.
	 */
	void testSSL(){
		if( !hasSSL )
			return;
		login("", "", result -> {
			initializing=false;
			if( OnInitialized != null )
				OnInitialized.run();
		});
	}
	/**
	 * Each request invokes this at most once, from its success or its error listener, and only if
	 * it was non-null when passed in.
	 */
	public static interface MyResponse{
		void run(ResponseObject result);
	}
	/**
	 * Success is true whenever the HTTP call succeeded, even if the body failed to parse. Error
	 * holds the server's "error" field, or -1 when absent. ResponseData is a JSONObject, the
	 * "data" string, a Throwable, a message string or a string resource id, depending on the
	 * method.
	 */
	public class ResponseObject{
		public boolean Success;
		public int Error;
		public Object ResponseData;
		public ResponseObject(boolean success, int error, Object resp ){
			Success=success;
			Error=error;
			ResponseData=resp;
		}
		/**
		 * An Integer is resolved as a string resource id, a Throwable gives its message, any other
		 * object gives its toString, and null is passed on as null.
		 */
		public void showError() {
			Object d = ResponseData;
			Globals.showMessage(NetServices.this.context, d instanceof Integer ? NetServices.this.context.getString((Integer) d)
					: d instanceof Throwable ? ((Throwable) d).getMessage() : (d == null ? null : d.toString()));
		}

	}
	private static NetServices INSTANCE=null;
	/**
	 * Built lazily from the application context, so no Activity is retained. Every call, not only
	 * the first, resets the server base from Globals.clubInfo, so that must already be loaded.
	 */
	public static synchronized NetServices getInstance(Context ctx){
		if( INSTANCE == null )
			INSTANCE = new NetServices(ctx.getApplicationContext());
		setServerBase(Globals.clubInfo.FutebolFacil.BaseUrl);
		return INSTANCE;
	}
	/**
	 * Static state shared with testSSL: initializing turns false when the first probe finishes,
	 * and OnInitialized runs then if it was set beforehand.
	 */
	static boolean initializing=true;
	static Runnable OnInitialized;

	public NetServices(Context ctx ) {
		this.context=ctx;
		if( hasSSL) {
			// Each connection gets the default socket factory and a hostname verifier. A failure
			// to set these is only printed, and the connection is still used. The cast requires
			// every URL sent through this queue to be https.
			queue = Volley.newRequestQueue(ctx, new HurlStack() {
				@Override
				protected HttpURLConnection createConnection(URL url) throws IOException {
					HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
					try {
						httpsURLConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
						httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return httpsURLConnection;
				}

			});
		}
		else{
			queue = Volley.newRequestQueue(ctx);
		}
	}
	/**
	 * Sends device and product identifiers to the beta auth script. The whole parsed JSON object
	 * goes back as ResponseData, with Error fixed at -1. If the body is not JSON, ResponseData is
	 * null but Success is still true.
	 */
	public StringRequest auth(MyResponse response){
		String args=
				"?sn=" +Globals.DEVICE_SERIAL +
						"&v="+Globals.VERSION_CODE +
						"&did="+ Globals.DEVICE_ID +
						"&s="+Globals.PRODUCT_ID+
						","+ Globals.SENA_PRODUCT_ID+
						","+ Globals.QUINA_PRODUCT_ID+
						","+ Globals.LOTINHO_PRODUCT_ID+
						","+ Globals.KENO_PRODUCT_ID
			;
		StringRequest request = new StringRequest(
				AUTH_URI_BETA+ args,
				response1 -> {
					response1=response1.trim();
					Log.d("NetServices",response1);
					JSONObject jObj=null;
					try {
						jObj = new JSONObject(response1);
						LastServerTime.add(Calendar.HOUR_OF_DAY,3);
						// The capitalised "UTC" key is read here. If it is missing, the exception
						// skips the clock update, but jObj has already been assigned, so the
						// caller still gets the object.
						LastServerTime=Globals.mysqlDateToCalendar(jObj.getString("UTC"));
						MyClock.adjust(LastServerTime);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if( response!= null )
						response.run(new ResponseObject(true,-1, jObj));
				}, e -> {
			// When the VolleyError has a message, the error itself is returned; otherwise the
			// resource id R.string.erro is returned, which showError resolves to text.
			ResponseObject rObj;
			if( e.getMessage() != null ) {
				e.printStackTrace();
				rObj=new ResponseObject(false, -1, e);
			}
			else
				rObj=new ResponseObject(false, -1, R.string.erro);
			if( response!= null )
				response.run(rObj);
		});
		// Add the request to the RequestQueue.
		request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
		return request;

	}
	/**
	 * Works like auth but calls the club lookup script, sending the club name and a longer product
	 * list. It reads the time from the lowercase "utc" key.
	 */
	public StringRequest getClub(String club, MyResponse response){
		String args=
				"?sn=" +Globals.DEVICE_SERIAL +
						"&v="+Globals.VERSION_CODE +
						"&name="+club+
						"&s="+Globals.PRODUCT_ID+
						","+ Globals.SENA_PRODUCT_ID+
						","+ Globals.QUINA_PRODUCT_ID+
						","+ Globals.LOTINHO_PRODUCT_ID+
						","+ Globals.KENO_PRODUCT_ID+
						","+ Globals.FF_PRODUCT_ID+
						","+ Globals.QUINABR_PRODUCT_ID+
						"&did="+ Globals.DEVICE_ID
				;
		StringRequest request = new StringRequest(
				GET_CLUB_URI_BETA+ args,
				response1 -> {
					response1=response1.trim();
					Log.d("NetServices",response1);
					JSONObject jObj=null;
					try {
						jObj = new JSONObject(response1);
						LastServerTime.add(Calendar.HOUR_OF_DAY,3);
						LastServerTime=Globals.mysqlDateToCalendar(jObj.getString("utc"));
						MyClock.adjust(LastServerTime);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if( response!= null )
						response.run(new ResponseObject(true,-1, jObj));
				}, e -> {
					ResponseObject rObj;
					if( e.getMessage() != null ) {
						e.printStackTrace();
						rObj=new ResponseObject(false, -1, e);
					}
					else
						rObj=new ResponseObject(false, -1, R.string.erro);
					if( response != null )
						response.run(rObj);
				});
		// Add the request to the RequestQueue.
		request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
		return request;

	}
	/**
	 * Expects the envelope {"error":int,"data":string} plus an optional "UTC". If "error" is
	 * missing, Error stays -1 and data stays null. If only "data" is missing, the parsed error
	 * code is kept.
	 */
	public StringRequest login(String username, String password, MyResponse response){
		String params= "&vUsername="+username+"&vPassword="+password+"&v="+Globals.VERSION_CODE+"&dId="+Globals.DEVICE_ID;
		StringRequest request = new StringRequest(
				SERVER + LOGIN+params,
				response1 -> {
					Log.d("NetServices",response1);
					int error=-1;
					String data=null;
					try {
						JSONObject jObj = new JSONObject(response1);
						error    = jObj.getInt("error");
						data    = jObj.getString("data");
						if( jObj.has("UTC") ) {
							LastServerTime.add(Calendar.HOUR_OF_DAY,3);
							LastServerTime = Globals.mysqlDateToCalendar(jObj.getString("UTC"));
							MyClock.adjust( LastServerTime );
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if( response != null )
						response.run(new ResponseObject(true,error, data ));
				}, e -> {
					ResponseObject rObj;
					if( e.getMessage() != null ) {
						e.printStackTrace();
						rObj=new ResponseObject(false, -1, e);
					}
					else
						rObj=new ResponseObject(false, -1, R.string.erro);
					if( response != null )
						response.run(rObj);
				});
		// Add the request to the RequestQueue.
		request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
		return request;
	}
	/**
	 * Uses the same envelope as login but authenticates with the stored session parameters from
	 * getParamsString, and never touches the clock.
	 */
	public StringRequest tickUser(MyResponse response){
		String params="&dId="+Globals.DEVICE_ID;
		StringRequest request = new StringRequest(
				SERVER + TICK_USER+getParamsString()+params,
				response1 -> {
					Log.d(TAG,response1);
					int error=-1;
					String data=null;
					try {
						JSONObject jObj = new JSONObject(response1);
						error    = jObj.getInt("error");
						data    = jObj.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if( response != null )
						response.run(new ResponseObject(true,error, data));
				}, e -> {
					ResponseObject rObj;
					if( e.getMessage() != null ) {
						e.printStackTrace();
						rObj=new ResponseObject(false, -1, e);
					}
					else
						rObj=new ResponseObject(false, -1, R.string.erro);
					if( response != null )
						response.run(rObj);
				});
		// Add the request to the RequestQueue.
		request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
		return request;
	}
	/**
	 * url should be one of the "?f=..." constants, because the session and extra parameters that
	 * follow all start with "&". On a network error, ResponseData is the error message, which may
	 * be null.
	 */
	public StringRequest get(String url, HashMap<String, String> params, MyResponse response){
		StringRequest request = new StringRequest(SERVER + url+getParamsString()+paramsToString(params),
				response1 -> {
					Log.d("NetServices",response1);
					int error=-1;
					String data=null;
					try {
						JSONObject jObj = new JSONObject(response1);
						error    = jObj.getInt("error");
						data    = jObj.getString("data");
						LastServerTime=Globals.mysqlDateToCalendar(jObj.getString("utc"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if( response != null )
						response.run(new ResponseObject(true,error, data));
				}, e -> {
					e.printStackTrace();
					ResponseObject rObj=new ResponseObject(false, -1, e.getMessage());
					if( response != null )
						response.run(rObj);
				});
		// A 30 s timeout with zero retries means a slow or failed request is reported once and
		// never resent.
		request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
		return request;
	}
	/**
	 * The session credentials still travel in the query string, while the params map becomes the
	 * form body through getParams.
	 */
	@SuppressWarnings("deprecation")
	public StringRequest post(String service, HashMap<String, String> params, MyResponse response){
		StringRequest request = new StringRequest(Request.Method.POST, SERVER + service+getParamsString(),
				response1 -> {
					Log.d("NetServices",response1);
					int error=-1;
					String data=null;
					try {
						JSONObject jObj = new JSONObject(response1);
						error    = jObj.getInt("error");
						data    = jObj.getString("data");
						LastServerTime=Globals.mysqlDateToCalendar(jObj.getString("utc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if( response != null )
						response.run(new ResponseObject(true,error, data));
				}, e -> {
					e.printStackTrace();
					ResponseObject rObj=new ResponseObject(false, -1, e.getMessage());
					if( response != null )
						response.run(rObj);
				})
		{
			@Override
			protected Map<String,String> getParams(){
				// Returns the caller's map as is, so changes made to it after the call and before
				// Volley builds the body are included in the request.
				return params;
			}

		};
		request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(request);
		return request;
	}


	/**
	 * Sends the platform Build.SERIAL, "s" fixed at 0, and "cf" set to 1 only when confirmed. The
	 * response is handled as in auth, using the lowercase "utc" key.
	 */
	public StringRequest register(String userName, String password, boolean confirmed, MyResponse response){
		String args=
				"?sn=" +Build.SERIAL +
				"&v="+Globals.VERSION_CODE +
				"&did="+ Globals.DEVICE_ID +
				"&un="+userName +
				"&pw="+password +
				"&s=0&cf="+((confirmed)?"1":"0");
		StringRequest request = new StringRequest(
				AUTH_SERVER + "apk/register.php"+ args,
				response1 -> {
					response1=response1.trim();
					Log.d("NetServices",response1);
					JSONObject jObj=null;
					try {
						jObj = new JSONObject(response1);
						LastServerTime.add(Calendar.HOUR_OF_DAY,3);
						LastServerTime=Globals.mysqlDateToCalendar(jObj.getString("utc"));
						MyClock.adjust(LastServerTime);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if( response != null )
						response.run(new ResponseObject(true,-1, jObj));
				}, e -> {
					ResponseObject rObj;
					if( e.getMessage() != null ) {
						e.printStackTrace();
						rObj=new ResponseObject(false, -1, e);
					}
					else
						rObj=new ResponseObject(false, -1, R.string.erro);
					if( response != null )
						response.run(rObj);
				});
		// Add the request to the RequestQueue.
		request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
		return request;
	}

	/**
	 * Builds "&key=value" pairs with only the values URL-encoded, so {a:"x y"} gives "&a=x+y". A
	 * null map gives "". The pair order follows HashMap iteration.
	 */
	private String paramsToString(HashMap<String, String> params) {
		String ret="";
		if( params != null)
			for (Map.Entry<String, String> entry : params.entrySet()) {
				ret += "&" + entry.getKey() + "=" + enc(entry.getValue());
			}
		return ret;
	}
	/**
	 * String.valueOf turns null into the text "null" before encoding. UTF-8 support is standard,
	 * so the catch branch only returns the raw input.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	/**
	 * Shared by all requests and replaced with a new Calendar whenever a response's time field
	 * parses.
	 */
	public static Calendar  LastServerTime=Calendar.getInstance();


	/**
	 * Appended to every service call except login. Globals.userInfo must be non-null. The
	 * millisecond "ts" value makes each request URL different from the previous one.
	 */
	private String getParamsString() {
		return "&vId="+ (Globals.userInfo.Id)+
				"&vUsername="+enc(Globals.userInfo.Username)+
				"&vPassword="+ Globals.Password+
				"&v="+Globals.VERSION_CODE +
				"&dId="+Globals.DEVICE_ID +
				"&ts="+(Calendar.getInstance().getTimeInMillis());
	}
	/**
	 * Looks up the platform default verifier on every check and returns its verdict unchanged.
	 */
	private static HostnameVerifier getHostnameVerifier()  {
		return (s, sslSession) -> {
			HostnameVerifier hv =
					HttpsURLConnection.getDefaultHostnameVerifier();
			return hv.verify(s, sslSession);
		};
	}
}
