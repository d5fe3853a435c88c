/*
 * Builds and runs single HTTP requests against one protocol and host, returning the status,
 * headers and body bytes in a Response. A caller constructs it with protocol and host, calls one
 * setX method to choose the verb, service path, query parameters and body, then calls execute.
 * execute reads the context the setter stored, so a setter must come first. The setters resolve
 * the URL and append query parameters plus the app language; execute checks connectivity, falls
 * back to the stored user's session, adds headers, writes any body and reads the possibly gzipped
 * reply or error stream. Cookies live in one process-wide handler shared by every instance.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * 
 * @class description
 * setGet() - Make an HTTP GET request
 * setPost() - Make an HTTP POST request
 * setPut() - Make an HTTP PUT request
 * setDelete() - Make an HTTP DELETE request
 * execute() – Execute the request
 * 
 */
public class NetworkRequest {
	private static final String TAG = NetworkRequest.class.getSimpleName();
	
	private static final String URL_TAG = "Url Tag";
	
	// String constants for supported protocols
	public static final String PROTOCOL_HTTP = "http";
	public static final String PROTOCOL_HTTPS = "https";
	
	// String constants for supported HTTP verbs
	private static final String METHOD_POST = "POST";
	private static final String METHOD_PUT = "PUT";
	private static final String METHOD_GET = "GET";
	private static final String METHOD_DELETE = "DELETE";
	
	// String constants for content types
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_TYPE_URL_FORM_ENCODED = "application/x-www-form-urlencoded";
	/**
	 * Sent as Content-Type only when a body is written; only the five-argument setPost replaces
	 * this JSON default.
	 */
	private String contentType = "application/json";
	
	// String constants for request headers
	private static final String HEADERS_TAG = "Request Headers";
	private static final String HEADER_HTTP_KEEP_ALIVE = "http.keepAlive";
	private static final String HEADER_CONNECTION = "Connection";
	private static final String HEADER_API_AUTH_KEY = "";
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String HEADER_ACCEPT_ENCODING_GZIP = "gzip";
	private static final String HEADER_IF_NONE_MATCH = "If-None-Match";
	private static final String HEADER_DELHAIZE_VISITOR_ID = "visitorID";
	private static final String HEADER_DELHAIZE_MOBILE_AUTH = "delhaize_mobile_auth";
	private static final String HEADER_DELHAIZE_COLLECTION_POINT = "collection_point";
	private static final String DEFAULT_CONTENT_TYPE = "application/json";

	// Connection and communication-related constants
	private static final int CONNECTION_TIMEOUT = 60 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;
	private static final int READ_BUFFER_SIZE = 4096;

	// Instance variables
	private Context context;
	/**
	 * Set only by setGet; when non-null it goes out as If-None-Match, so the server can answer 304
	 * Not Modified for unchanged content.
	 */
	private String eTag;

	private final String protocol;
	private final String host;
	/**
	 * Built by a setter from protocol, host and service, then rebuilt with the query string;
	 * execute opens this URL.
	 */
	private URL url;
	
	private String method;
	
	// Headers and body values, vary based on request type
	private String requestBody;
	/**
	 * Filled during execute by addAllHeaders; entries are added or overwritten but never removed,
	 * so a second execute on the same instance still sends headers put there by the first.
	 */
	private final HashMap<String, String> requestHeaders = new HashMap<String, String>();

	// Allow using the URL request cache
	private boolean useRequestCaching = true;

	/**
	 * Only an instance created while no default handler exists installs a CookieManager accepting
	 * all cookies; CookieHandler.setDefault is JVM-wide, so every later connection in the process
	 * shares that cookie store.
	 */
	public NetworkRequest(String protocol, String host) {

		this.protocol = protocol;
		this.host = host;

		// Set cookie handler once
		if (CookieHandler.getDefault() == null) {
			CookieManager cookieManager = new CookieManager();
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			CookieHandler.setDefault(cookieManager);
		}

	}

	/**
	 * Call this method to clear application cookie handler information,
	 * so no Java cookies are maintained.
	 * 
	 */
	public static void clearCookies() {
		// With the default removed, the next NetworkRequest constructed installs a fresh, empty
		// CookieManager, so earlier cookies are no longer sent.
		CookieHandler.setDefault(null);
	}

	/**
	 * By default request caching is used. To disable it, call this method
	 * passing "false".
	 * 
	 */
	public void setUseRequestCaching(boolean useRequestCaching) {
		// Passed to setUseCaches in execute; set false before execute to skip the HTTP response
		// cache for this request.
		this.useRequestCaching = useRequestCaching;
	}

	public NetworkRequest setGet(Context context, String service, String eTag) {
		// Delegates with null parameters; addParametersToUrl still appends the language parameter.
		return setGet(context, service, null, eTag);
	}

	public NetworkRequest setGet(Context context, String service, HashMap<String, String> requestParameters, String eTag) {

		// The application context is kept instead of the caller's, so holding it does not keep an
		// activity alive; execute and addParametersToUrl both read from it.
		this.context = context.getApplicationContext();
		
		method = METHOD_GET;
		this.eTag = eTag;

		try {
			// The service string becomes the path plus any query already in it; if it is
			// malformed, url keeps its previous value.
			url = new URL(protocol, host, service);
			Log.d(TAG, "URL: "+url);
		} catch (MalformedURLException e) {
			Log.e(TAG, e.toString());
		}

		url = addParametersToUrl(url, requestParameters);

		return this;
	}
	
	public NetworkRequest setDelete(Context context, String service) {
		
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		
		// An empty map still yields the language parameter in the query.
		return setDelete(context, service, requestParameters);
		
	}
	
	public NetworkRequest setDelete(Context context, String service, HashMap<String, String> requestParameters) {

		this.context = context.getApplicationContext();
		
		method = METHOD_DELETE;
		
		try {
			url = new URL(protocol, host, service);
			Log.d(TAG, "URL: "+url);
		} catch (MalformedURLException e) {
			Log.e(TAG, e.toString());
		}
		
		url = addParametersToUrl(url, requestParameters);

		return this;
	}

	/**
	 * Keeps the current content type, which is JSON unless an earlier five-argument setPost on
	 * this instance changed it.
	 */
	public NetworkRequest setPost(Context context, String service, Map<String, String> requestParameters, String body) {

		this.context = context.getApplicationContext();
		
		method = METHOD_POST;
		
		requestBody = body;

		try {
			url = new URL(protocol, host, service);
			Log.d(TAG, "URL: "+url);
		} catch (MalformedURLException e) {
			Log.e(TAG, e.toString());
		}

		url = addParametersToUrl(url, requestParameters);

		return this;
	}
	
	public NetworkRequest setPost(Context context, String service, HashMap<String, String> requestParameters, String body, String contentType) {

		this.context = context.getApplicationContext();
		
		method = METHOD_POST;
		
		requestBody = body;
		
		// Sent as Content-Type with the body, for example CONTENT_TYPE_URL_FORM_ENCODED for form
		// bodies.
		this.contentType = contentType;

		try {
			url = new URL(protocol, host, service);
			Log.d(TAG, "URL: "+url);
		} catch (MalformedURLException e) {
			Log.e(TAG, e.toString());
		}

		url = addParametersToUrl(url, requestParameters);

		return this;
	}

	/**
	 * Unlike the other setters, no query parameters are appended, so PUT URLs carry no language
	 * parameter.
	 */
	public NetworkRequest setPut(Context context, String service, String body) {

		this.context = context.getApplicationContext();
		
		method = METHOD_PUT;
		requestBody = body;

		try {
			url = new URL(protocol, host, service);
			Log.d(TAG, "URL: "+url);
		} catch (MalformedURLException e) {
			Log.e(TAG, e.toString());
		}

		return this;
	}
	
	/**
	 * Makes the request and returns one of our custom Response object containing
	 * HTTP code results plus response headers plus response data if any.
	 * When no session is passed, the session of the stored user is used.
	 * 
	 * @return - A Response object
	 * 
	 */

	public Response execute() {
		return execute(null);
	}
	
	/**
	 * Failures are mapped to Response codes rather than thrown: ERROR_CLIENT_NO_INTERNET when
	 * offline, ERROR_CLIENT_REQUEST_TIMEOUT on socket timeout, the HTTP status with any error body
	 * on other I/O failures, and ERROR_CLIENT_UNKNOWN_ERROR for other exceptions.
	 */
	public Response execute(Session session) {
		
		Response response;

		// A null context, as when no setter was called, also counts as offline, so no connection
		// is opened.
		if (!hasNetworkConnection(context)) {

			response = new Response(Response.ERROR_CLIENT_NO_INTERNET);

		} else {

			if (session == null) {
				// Without a given session the signed-in user's stored session is used; it may
				// itself be null, in which case no mobile auth header is sent.
				UserModel userModel = (UserModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(UserModel.class);
				session = userModel.getSession();
			}
		
			HttpURLConnection urlConnection = null;
			ByteArrayOutputStream bos = null;
			InputStream is = null;


			String responseBodyAsString = null;
			int responseCode = 0;
			Map<String, List<String>> responseHeaders = null;
			byte[] responseData = null;

			try {

				Log.d(URL_TAG, method+" URL: "+url);
				
				// Lower-casing lets any casing of the protocol reach getHttpsConnection; execute
				// always passes false there.
				if (url.getProtocol().toLowerCase(Locale.getDefault()).equals(PROTOCOL_HTTPS)) {
					urlConnection = getHttpsConnection(false);
				} else {
					urlConnection = (HttpURLConnection) url.openConnection();
				}

				// setFollowRedirects is static and applies to every HttpURLConnection in the
				// process, not only this one.
				HttpURLConnection.setFollowRedirects(true);
				
				// Set Connection header to close.
				urlConnection.setRequestProperty(HEADER_CONNECTION, "close");
				// Turns off keep-alive for the whole process, matching the Connection: close
				// header so each request uses a new socket.
				System.setProperty(HEADER_HTTP_KEEP_ALIVE, "false");

				// Use timeouts
				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				urlConnection.setReadTimeout(READ_TIMEOUT);
				urlConnection.setRequestMethod(method);

				// Set other parameters
				urlConnection.setDoInput(true);
				// Output stays off unless addRequestBody finds a body and enables it; both must
				// happen before connecting.
				urlConnection.setDoOutput(false);
				urlConnection.setUseCaches(useRequestCaching);

				// Headers must be set before the body is written, because getOutputStream inside
				// addRequestBody opens the connection and request properties can no longer change
				// afterwards.
				addAllHeaders(urlConnection, session);

				addRequestBody(urlConnection);

				Log.d(TAG, "method... "+method);

				// Connect
				urlConnection.connect();

				// read the output from the server
				responseCode = urlConnection.getResponseCode();
				// getResponseCode waits for the status line; a slow server ends here with
				// SocketTimeoutException once the 60 s read timeout passes.
				responseHeaders = urlConnection.getHeaderFields();

				Log.d(TAG, "Url: "+url);
				Log.d(TAG, "responseCode: "+responseCode);
				Log.d(TAG, "responseMessage: "+responseBodyAsString);

				logAllResponseHeaders(responseHeaders);

				// Get input or error stream depending on response code
				String encoding = urlConnection.getContentEncoding();
				// For 400 and above the body comes from the error stream, since getInputStream
				// throws for those codes; a 401 with a JSON body thus yields a normal Response
				// with code 401 and that body.
				if (responseCode >= 400) {
					is = urlConnection.getErrorStream();
					// An error answer without a body has no error stream; it reads as an empty body.
					if (is == null) {
						is = new ByteArrayInputStream(new byte[0]);
					}
				} else {
					is = urlConnection.getInputStream();
				}

				// Set up possible encoding, defaults to byte stream
				if (encoding != null && encoding.indexOf(HEADER_ACCEPT_ENCODING_GZIP) != -1) {
					is = new GZIPInputStream(is);
					// The wrapping above happens for any Content-Encoding containing "gzip", the
					// only encoding asked for through Accept-Encoding.
					Log.d(TAG, "Using gzip encoding!");
				}

				// Always read data as a byte stream
				bos = new ByteArrayOutputStream();
				// Reads to end of stream in 4096-byte chunks; an empty body gives a zero-length
				// array, not null.
				byte[] buffer = new byte[READ_BUFFER_SIZE];
				int bytes;
				while ((bytes = is.read(buffer)) != -1) {
					bos.write(buffer, 0, bytes);
				}
				responseData = bos.toByteArray();

				response = new Response(responseCode, responseHeaders, responseData);

			} catch (SocketTimeoutException e) {

				Log.e(TAG, e.toString());
				// Connect and read timeouts, each 60 s, are both reported as -1 with no headers or
				// body.
				response = new ErrorResponse(Response.ERROR_CLIENT_REQUEST_TIMEOUT, null, null);

			} catch (IOException e) {

				Log.e(TAG, e.toString());
				e.printStackTrace();

				try {
					ByteArrayOutputStream errorBos = new ByteArrayOutputStream();

					if (urlConnection != null) {
						
						// Reached on I/O failures other than timeouts; the status is read again,
						// and if that also throws, the inner catch reports the last known code, 0
						// when none was received.
						responseCode = urlConnection.getResponseCode();
						InputStream errorStream = urlConnection.getErrorStream();
						
						if (errorStream != null) {
							// we have received some error then read this event
							// from server
							byte[] buffer = new byte[READ_BUFFER_SIZE];
							int bytes;
							try {
								while ((bytes = errorStream.read(buffer)) != -1) {
									errorBos.write(buffer, 0, bytes);
								}

							} catch (IOException e2) {
								e2.printStackTrace();
							}

							responseData = errorBos.toByteArray();

							// Decoded with the platform default charset for logging only; the
							// stored bytes are unchanged.
							String string = new String(responseData);
							Log.d(TAG, "###################ERROR########################");
							Log.d(TAG, "################################################");
							Log.d(TAG, string);
							Log.d(TAG, "################################################");
							Log.d(TAG, "################################################");

							response = new ErrorResponse(responseCode, urlConnection.getHeaderFields(), responseData);
						} else {
							response = new ErrorResponse(responseCode, null, null);
						}
					}else {
						response = new ErrorResponse(responseCode, null, null);
					}
					
				} catch (IOException e1) {
					e1.printStackTrace();
					response = new ErrorResponse(responseCode, null, null);
				}

			} catch (Exception e) {
				e.printStackTrace();

				// Any non-I/O exception becomes ERROR_CLIENT_UNKNOWN_ERROR (-999) with no headers
				// or body.
				response = new ErrorResponse(Response.ERROR_CLIENT_UNKNOWN_ERROR, null, null);

			} finally {

				// The possibly gzip-wrapped stream is closed before disconnect; each close has its
				// own catch so one failure does not skip the rest.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}

				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		return response;
	}

	/**
	 * execute passes false, so the connection is opened from url with the platform's default
	 * certificate and hostname checks.
	 */
	private HttpsURLConnection getHttpsConnection(boolean trustAllAgainstServerTO) throws IOException {
		HttpsURLConnection connection;
		if (trustAllAgainstServerTO) {
			// takes any certificate without checking trust
			connection = (HttpsURLConnection) url.openConnection();
			SSLVerifyAllHosts.trustAllHosts(connection);
			connection.setHostnameVerifier(SSLVerifyAllHosts.DO_NOT_VERIFY);
		} else {
			connection = (HttpsURLConnection) url.openConnection();
		}
		return connection;
	}

	/**
	 * Add the contents of requestBody as a String to connection. The content type
	 * defaults to "application/json".
	 * 
	 * @param connection
	 * @throws IOException
	 */
	private void addRequestBody(HttpURLConnection connection) throws IOException {
		// Only POST and PUT set requestBody; with no body, output stays disabled and no
		// Content-Type is sent.
		if (requestBody != null) {
			// Set body data to connection
			connection.setDoOutput(true);

			// Set content type
			connection.setRequestProperty(HEADER_CONTENT_TYPE, contentType);
			
			Log.d(TAG, "Request Body...\n" + requestBody);
			
			// Without a charset the writer uses the platform default encoding; getOutputStream
			// also connects, so the later connect call in execute has no further effect.
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
			out.write(requestBody);
			out.flush();
			out.close();
		} else {
			Log.d(TAG, "No request body to add");
		}
	}

	private URL addParametersToUrl(URL url, Map<String, String> requestParameters) {
		
		// language used by the application
		String currentLocale = ((BaseDelhaizeApplication)context.getApplicationContext()).getLanguageUsed();

		// converting locale into XX format.
		if(currentLocale.equalsIgnoreCase(context.getString(R.string.default_locale))){
			// When the app language equals the default locale string it is replaced by the default
			// language code; any other value passes through unchanged.
			currentLocale = context.getString(R.string.default_language_code);
		}
		
		StringBuilder sb = new StringBuilder(url.toString());

		// Add parameters
		if (sb.toString().contains("?")) {
			// A service path that already holds a query is continued with '&' instead of starting
			// a second '?'.
			sb.append('&');
		} else {
			sb.append('?');
		}

		if (requestParameters == null) {
			requestParameters = new HashMap<String, String>();
		}
		
		// URLs whose text contains .jpg get no language parameter; for others, the put writes into
		// the caller's own map when one was passed.
		if (!sb.toString().contains(".jpg")) {
			if (currentLocale != null) {
				requestParameters.put("language", currentLocale);
			}
		}

		for (Map.Entry<String, String> parameter : requestParameters.entrySet()) {
			sb.append(parameter.getKey());
			sb.append('=');
			sb.append(parameter.getValue());
			sb.append('&');
		}

		// Delete the last character after parameters
		sb.delete(sb.length() - 1, sb.length());

		try {
			url = new URL(sb.toString());
		} catch (MalformedURLException e) {
			Log.e(TAG, e.toString());
		}

		return url;
	}

	/**
	 * Collects all headers into requestHeaders, copies them onto the connection, then logs their
	 * names; it runs before the body is written.
	 */
	private void addAllHeaders(HttpURLConnection urlConnection, Session session) {

		// Add credentials as Authorization header to all requests
		addCredentials(urlConnection);

		// Delhaize authentication key header
		requestHeaders.put(Utils.deObfuscateStrings(HEADER_API_AUTH_KEY), Utils.deObfuscateStrings(HEADER_API_AUTH_KEY));

		// Accept gzip encoding
		requestHeaders.put(HEADER_ACCEPT_ENCODING, HEADER_ACCEPT_ENCODING_GZIP);

		// Add If-None-Match if the etag is available
		if (eTag != null) {
			requestHeaders.put(HEADER_IF_NONE_MATCH, eTag);
		}

		// Add authorization header if the user is signed in
		if (session != null && session.getSessionKey() != null) {
			// Sent as key|username, so key abc and user user1 give abc|user1; a session without a
			// key adds nothing.
			requestHeaders.put(HEADER_DELHAIZE_MOBILE_AUTH, session.getSessionKey()+ "|" + session.getUsername());
		}

		StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(StoreModel.class);
		// The selected pick-up store is sent as collection_point only when execute ended up with
		// no session at all, including no stored one.
		String pickUpStore = storeModel.getSelectedPickUpStoreId();
		
		if(session == null && pickUpStore != null) {
			requestHeaders.put(HEADER_DELHAIZE_COLLECTION_POINT, pickUpStore);
		}
		
		// Add adobe unique visit id
		requestHeaders.put(HEADER_DELHAIZE_VISITOR_ID, getTrackingId());
		// Set all headers to the connection
		setRequestHeaders(urlConnection);

		// Log request headers on debug mode
		logAllRequestHeaders();
	}

	/**
	 * Prefers the Adobe Config user identifier and falls back to the Analytics tracking
	 * identifier; the result may still be null.
	 */
	private String getTrackingId() {

		String trackingId = Config.getUserIdentifier();

		if (trackingId == null) {
			trackingId = Analytics.getTrackingIdentifier();
		}

		return trackingId;
	}
	
	/**
	 * Joins username:password and Base64-encodes it with NO_WRAP so no line break lands inside the
	 * header value; nothing is added when either value is null.
	 */
	private void addCredentials(HttpURLConnection urlConnection) {
		String username = Utils.deObfuscateStrings("");
		String password = Utils.deObfuscateStrings("");

		if (username != null && password != null) {

			String up = username + ":" + password;
			byte[] encoded = Base64.encode(up.getBytes(), Base64.NO_WRAP);
			String encodedUP = new String(encoded);

			String basicAuth = "Basic " + encodedUP;

			requestHeaders.put("Authorization", basicAuth);
		}

	}

	/**
	 * Copies every accumulated header onto the connection; setRequestProperty replaces any value
	 * already set under the same name.
	 */
	private void setRequestHeaders(HttpURLConnection urlConnection) {
		for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
			urlConnection.setRequestProperty(header.getKey(), header.getValue());
		}
	}

	private void logAllRequestHeaders() {
		
		Log.d(HEADERS_TAG, " ");
		Log.d(HEADERS_TAG, "*** Start request headers ***");
		for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
			// Only header names are logged, values may hold credentials
			Log.d(HEADERS_TAG, header.getKey());
		}
		Log.d(HEADERS_TAG, "*** Stop request headers ***");
		Log.d(HEADERS_TAG, " ");
	}

	/**
	 * Accepts a null map and logs each header name with its full list of values.
	 */
	private void logAllResponseHeaders(Map<String, List<String>> responseHeaders) {
		
		Log.d(HEADERS_TAG, " ");
		Log.d(HEADERS_TAG, "*** Start response headers ***");
		if (responseHeaders != null) {
			for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
				Log.d(HEADERS_TAG, header.getKey() + " : " + header.getValue());
			}
		}
		Log.d(HEADERS_TAG, "*** Stop response headers ***");
		Log.d(HEADERS_TAG, " ");
	}

	/*
	 * Use this method to check whether HTTP requests could be made from this device
	 * in the current network state. Doesn't check whether the application has
	 * the necessary permissions to make HTTP requests.
	 */
	public static boolean hasNetworkConnection(Context context) {

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null) {
	                return netInfo.isConnectedOrConnecting();
	        }
		}

		return false;
	}
	
		/**
		 * Form-encodes as UTF-8, so spaces become '+', and "a b&c" becomes "a+b%26c"; null input
		 * returns null.
		 */
		public static String urlEncode(String s) {
			String encodedString = null;
			
			try {
				if (s != null) {
					encodedString = URLEncoder.encode(s, "UTF-8")
								.replace(";", "")
								.replace("/", "")
								.replace("&", "%26");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return encodedString;
		}
	
	/**
	 * Commas, literal plus signs and %20 sequences are first turned into spaces, so "milk,eggs"
	 * becomes "milk eggs" and then "milk+eggs".
	 */
	public static String searchUrlEncode(String s) {
		s = s.replaceAll(",", " ");
		s = s.replaceAll("[+]", " ");
		s = s.replace("%20"," ");
		return urlEncode(s);
	}

	/**
	 * Simple class to save request response data
	 */
	public static class Response {

		public static final String HEADER_CACHE_CONTROL = "Cache-Control";
		public static final String HEADER_DATE = "Date";
		public static final String HEADER_ETAG = "ETag";

		// Client errors (custom for the application)
		public final static int ERROR_CLIENT_REQUEST_TIMEOUT = -1;
		/**
		 * Negative codes never come from a server: -1 timeout, -2 offline, -999 unexpected
		 * failure; execute stores them in place of an HTTP status.
		 */
		public final static int ERROR_CLIENT_NO_INTERNET = -2;
		public final static int ERROR_CLIENT_UNKNOWN_ERROR = -999;

		// HTTP errors
		public final static int ERROR_BAD_REQUEST = 400;
		public final static int ERROR_UNAUTHORIZED = 401;

		// reverse numbers for Response errors
		public final static int ERROR_BAD_REQUEST_DUPLICATE_USER = -400;
		/**
		 * Negated forms of 400 and 401 keep these cases apart from the raw HTTP statuses above;
		 * execute itself never sets them.
		 */
		public final static int ERROR_UNAUTHORIZED_SESSION_INVALID = -401;
		
		/**
		 * Null when built from a code alone or when a failure produced no reply; data holds the
		 * body after any gzip decoding.
		 */
		Map<String, List<String>> headers;
		int code;
		byte[] data;

		public Response(int code, Map<String, List<String>> headers, byte[] data) {
			this.code = code;
			this.headers = headers;
			this.data = data;
		}
		
		/**
		 * Used for client-side codes such as ERROR_CLIENT_NO_INTERNET; headers and data stay null.
		 */
		public Response(int code) {
			this.code = code;
		}

		public Map<String, List<String>> getHeaders() {
			return headers;
		}

		public int getCode() {
			return code;
		}

		public byte[] getData() {
			return data;
		}

		/**
		 * Header lines go to the request-headers log tag rather than the given tag; the body is
		 * decoded with the platform default charset.
		 */
		public void logResponse(String tag) {

			Log.d(tag, "responseCode: " + code);

			if (headers != null) {
				for (Map.Entry<String, List<String>> header: headers.entrySet()) {
					for (String result : header.getValue()) {
						Log.d(HEADERS_TAG, "Key:" + header.getKey() + " Value:" + result);
					}
				}
			} else {
				Log.d(tag, "responseHeaders is null");
			}

			if (data != null) {
				Log.d(tag, "responseData: " + new String(data));
			} else {
				Log.d(tag, "responseData is null");
			}
		}
	}
	
}
