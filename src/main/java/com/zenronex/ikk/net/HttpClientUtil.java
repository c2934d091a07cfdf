/*
 * Wraps one Apache HttpClient, built with 15-second connect and read timeouts, and offers three
 * blocking requests that return the response body decoded as UTF-8 when the status is 200. get
 * reports other statuses and failures as null and retries a socket timeout once through a
 * per-instance counter. post sends form fields and postBytes sends a raw byte body; both return an
 * empty string on any other status or error and keep their latest response in lastResponse.
 */
package com.zenronex.ikk.net;

import com.zenronex.ikk.utils.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

	/**
	 * Is 0 outside a retry and 1 only while the nested get runs, which stops a second retry.
	 */
	private int retryCount = 0;

	// 连接超时和读取数据超时
	private final static int HTTP_TIMEOUT = 15000;
	/**
	 * Set only by post and postBytes; get keeps its response in a local.
	 */
	private HttpResponse lastResponse;

	private HttpClient httpClient;

	public HttpClientUtil() {
		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);

		httpClient = new DefaultHttpClient(httpParams);

	}

	/**
	 * Returns null for any status other than 200 and for I/O failures, whereas both POST methods
	 * return an empty string.
	 */
	public String get(String url) {
		HttpGet get = new HttpGet(url);

		HttpResponse response;
		try {
			response = httpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "utf-8");
			} else {
				try {
					// The error body is read without a charset here, so its decoding follows the
					// entity's declared charset or the library default.
					System.err.println("服务异常：responseCode=" + statusCode + " "
							+ EntityUtils.toString(response.getEntity()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		} catch (IOException e) {
			// a timed-out request is retried once
			if (retryCount < 1 && e instanceof SocketTimeoutException) {
				retryCount++;
				Logger.info("HttpClientUtil", "网络超时了，正在重试...第" + retryCount + "重试");
				try {
					return get(url);
				} finally {
					// Reset in finally so the next get starts with its retry available, whether
					// the nested call returned a body, returned null or threw.
					retryCount = 0;
				}
			}

			e.printStackTrace();
		}

		return null;
	}

	public String post(String url, Map<String, String> paramsMap) {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// With a null map no entity is set, so the POST goes out with an empty body.
		if (paramsMap != null) {
			for (Entry<String, String> entry : paramsMap.entrySet()) {
				postParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

			try {
				post.setEntity(new UrlEncodedFormEntity(postParams, "utf-8"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			lastResponse = httpClient.execute(post);
			int response_code = lastResponse.getStatusLine().getStatusCode();
			if (response_code == 200) {
				return EntityUtils.toString(lastResponse.getEntity(), "utf-8");
			} else {
				System.err.println("code:" + lastResponse.getStatusLine().getStatusCode());
				System.err.println("entity:"
						+ EntityUtils.toString(lastResponse.getEntity(), "utf-8"));
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * An OutOfMemoryError while building the entity or executing the request is printed and ends
	 * in an empty string, the same result as a failure status.
	 */
	public String postBytes(String url, byte[] data) {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new ByteArrayEntity(data));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		try {
			lastResponse = httpClient.execute(post);
			int response_code = lastResponse.getStatusLine().getStatusCode();
			if (response_code == 200) {
				return EntityUtils.toString(lastResponse.getEntity(), "utf-8");
			} else {
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return "";
	}
}
