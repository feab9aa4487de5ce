package com.solnovik.confpal.c.util;

import com.solnovik.confpal.c.Configuration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Runs one request for AsyncRunner and returns the response body.
 */
public class HttpManager {

	public static final String LOG_PREFIX_CONFPAL = "HttpManager";

	/**
	 * The multipart field that carries an uploaded file; AsyncRunner takes the file from the
	 * parameter of the same name.
	 */
	public static final String FILE_PARAM = "pic";

	/**
	 * A url without an http:// or https:// scheme is taken as a path under
	 * Constants.get_SERVER_ROOT(). GET appends the parameters to the query; POST sends them as a
	 * form, or, when file is given, as multipart/form-data with the file in the "pic" part.
	 * 
	 * @throws ConfpalException when the server can't be reached or answers with a status other
	 *             than 2xx (the status is in the exception)
	 */
	public static String openUrl(String url, String method, ConfpalParameters params, String file)
			throws ConfpalException {
		String fullUrl = HttpUtil.fullUrl(url);
		try {
			HttpUriRequest request;
			if ("POST".equalsIgnoreCase(method)) {
				HttpPost post = new HttpPost(fullUrl);
				if (file != null) {
					post.setEntity(multipartEntity(params, file));
				} else {
					StringEntity entity = new StringEntity(encodeUrl(params), "UTF-8");
					entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
					post.setEntity(entity);
				}
				request = post;
			} else {
				String query = encodeUrl(params);
				if (query.length() > 0) {
					if (fullUrl.endsWith("?") || fullUrl.endsWith("&")) {
						fullUrl = fullUrl + query;
					} else {
						fullUrl = fullUrl + (fullUrl.indexOf('?') < 0 ? "?" : "&") + query;
					}
				}
				request = new HttpGet(fullUrl);
			}
			HttpClient client = HttpUtil.newClient();
			try {
				HttpResponse response = client.execute(request);
				int status = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
				if (status < 200 || status > 299) {
					throw new ConfpalException("HTTP " + status + " for " + fullUrl, status);
				}
				return body;
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (IOException e) {
			throw new ConfpalException("Request failed: " + fullUrl, e);
		} catch (IllegalArgumentException e) {
			throw new ConfpalException("Bad url: " + fullUrl, e);
		}
	}

	/**
	 * The parameters as name=value pairs joined by "&", names and values URL-encoded in UTF-8; a
	 * null value is sent as empty. null or no parameters give "".
	 */
	static String encodeUrl(ConfpalParameters params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = params.getValue(i);
				sb.append(encode(params.getKey(i))).append('=').append(encode(value == null ? "" : value));
			}
		}
		return sb.toString();
	}

	/**
	 * A multipart/form-data body: one text part per parameter (except "pic") and the file, read
	 * from its path, in the "pic" part.
	 */
	static HttpEntity multipartEntity(ConfpalParameters params, String file) throws IOException {
		String boundary = "----confpal" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				if (FILE_PARAM.equals(params.getKey(i))) {
					continue;
				}
				String value = params.getValue(i);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.getKey(i)
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write((value == null ? "" : value).getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		File f = new File(file);
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + FILE_PARAM + "\"; filename=\""
				+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(f);
		try {
			Configuration.copyStream(in, out);
		} finally {
			in.close();
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
