package com.solnovik.confpal.c.util;

import android.util.Log;

import com.solnovik.confpal.c.Constants;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's blocking HTTP calls. Each returns null when the server can't be reached, the request
 * fails or the status is not 2xx; WSBean takes a null reply as a timeout.
 */
public class HttpUtil {

	public static final String LOG_PREFIX_CONFPAL = "HttpUtil";

	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SOCKET_TIMEOUT = 60000;

	/**
	 * GET; the response body as text (UTF-8 unless the server names another charset).
	 */
	public static String httpGet(String url) {
		try {
			return toText(execute(new HttpGet(fullUrl(url))));
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "httpGet failed: " + url + " " + e);
			return null;
		}
	}

	/**
	 * POST of values as a UTF-8 form (values may be null: empty form).
	 */
	public static String httpPost(String url, Map<String, String> values) {
		try {
			HttpPost post = new HttpPost(fullUrl(url));
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (values != null) {
				for (Map.Entry<String, String> en : values.entrySet()) {
					pairs.add(new BasicNameValuePair(en.getKey(), en.getValue()));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			return toText(execute(post));
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "httpPost failed: " + url + " " + e);
			return null;
		}
	}

	/**
	 * POST of the file at path fileName as multipart/form-data, in the part "pic".
	 */
	public static String httpPostFile(String url, String fileName) {
		try {
			HttpPost post = new HttpPost(fullUrl(url));
			post.setEntity(HttpManager.multipartEntity(null, fileName));
			return toText(execute(post));
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "httpPostFile failed: " + url + " " + e);
			return null;
		}
	}

	/**
	 * GET with the given request headers (may be null); the whole body, already read, as a
	 * stream.
	 */
	public static InputStream httpGetStream(String url, Map<String, String> headers) {
		try {
			HttpGet get = new HttpGet(fullUrl(url));
			if (headers != null) {
				for (Map.Entry<String, String> en : headers.entrySet()) {
					get.addHeader(en.getKey(), en.getValue());
				}
			}
			HttpEntity entity = execute(get);
			return entity == null ? null : entity.getContent();
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "httpGetStream failed: " + url + " " + e);
			return null;
		}
	}

	/**
	 * A url with an http:// or https:// scheme is used as it is; any other is a path under
	 * Constants.get_SERVER_ROOT().
	 */
	static String fullUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return Constants.get_SERVER_ROOT() + url;
	}

	static HttpClient newClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * The body of a 2xx response, already read into memory; null for any other status.
	 */
	private static HttpEntity execute(HttpUriRequest request) throws IOException {
		HttpClient client = newClient();
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status < 200 || status > 299) {
				Log.e(LOG_PREFIX_CONFPAL, "HTTP " + status + " for " + request.getURI());
				return null;
			}
			return entity == null ? new ByteArrayEntity(new byte[0]) : new BufferedHttpEntity(entity);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static String toText(HttpEntity entity) throws IOException {
		return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	}
}
