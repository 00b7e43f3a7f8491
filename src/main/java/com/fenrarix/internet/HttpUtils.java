/*
 * Runs each request on its own new thread with HttpURLConnection and delivers the result as a
 * Message on the main thread. request() calls onPreGet on the calling thread, execute() does the
 * I/O, and the result is posted through mHandler. GET requests carry their parameters in the URL
 * via getUrlWithParas, while POST requests send them as a form-encoded body. The Map-based
 * httpPost delivers the body string rather than the HttpResponse.
 */
package com.fenrarix.internet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：在子线程中执行，结果回到主线程，what为请求码，obj为HttpResponse（网络异常时为null）
 */
public class HttpUtils {

	public interface HttpListener {
		void onPreGet();

		void onPostGet(Message message);
	}

	/**
	 * The same value, in milliseconds, is used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * Because the handler is bound to the main looper, onPostGet always runs on the UI thread,
	 * whichever thread started the request.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/** 把参数按UTF-8编码拼到地址后面 */
	public static String getUrlWithParas(String url, Map<String, String> paras) {
		String query = encodeParas(paras);
		// A null or empty map leaves the URL unchanged, so no stray "?" is added.
		if (query.length() == 0) {
			return url;
		}
		// For example, "a.htm" with {telNo=1} gives "a.htm?telNo=1", while "a.htm?x=1" gives
		// "a.htm?x=1&telNo=1".
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	public static void httpGet(String url, HttpListener listener, int requestCode) {
		request(new HttpRequest(url, null), false, listener, requestCode, false);
	}

	public static void httpPost(HttpRequest request, HttpListener listener, int requestCode) {
		request(request, true, listener, requestCode, false);
	}

	/** 参数中的"URL"为请求地址，其余为表单参数；obj为应答正文（网络异常时为null） */
	public static void httpPost(Map<String, String> paras, HttpListener listener, int requestCode) {
		// The map is copied so that removing "URL" does not change the caller's map.
		Map<String, String> form = new HashMap<String, String>(paras);
		// "URL" is taken out so that it is not also sent as a form field. If the key is absent,
		// the URL is null, new URL throws MalformedURLException, and the listener receives null.
		String url = form.remove("URL");
		request(new HttpRequest(url, form), true, listener, requestCode, true);
	}

	private static void request(final HttpRequest request, final boolean post,
			final HttpListener listener, final int requestCode, final boolean bodyOnly) {
		// onPreGet runs synchronously, before the worker thread starts.
		listener.onPreGet();
		// Each request gets a new thread and nothing cancels it, so a reply can arrive after its
		// screen has closed.
		new Thread() {
			@Override
			public void run() {
				final HttpResponse response = execute(request, post);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Message message = Message.obtain();
						message.what = requestCode;
						// bodyOnly is true only for the Map overload of httpPost. A null response
						// stays null in both modes.
						message.obj = bodyOnly && response != null ? response.getResponseBody() : response;
						listener.onPostGet(message);
					}
				});
			}
		}.start();
	}

	private static HttpResponse execute(HttpRequest request, boolean post) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				// The body is encoded before the connection starts writing; a null parameter map
				// gives an empty body.
				byte[] body = encodeParas(request.getParas()).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// For status 400 and above, the server's error body is read from the error stream,
			// because getInputStream throws for those codes. getErrorStream can return null, and
			// in that case the body is an empty string.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buffer.write(b, 0, n);
				}
				in.close();
			}
			// The status code is not checked here. Callers receive every HTTP status and decide
			// what it means.
			return new HttpResponse(code, buffer.toString("UTF-8"));
		} catch (IOException e) {
			// Every IOException, including a timeout, ends up as a null response.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on both the success path and the failure path.
				conn.disconnect();
			}
		}
	}

	private static String encodeParas(Map<String, String> paras) {
		StringBuilder sb = new StringBuilder();
		if (paras == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> entry : paras.entrySet()) {
				// Every entry except the first is preceded by "&".
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as empty; for example, {a=null} encodes to "a=". The order
				// of entries follows the map's iteration order.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this exception does not occur in practice.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
