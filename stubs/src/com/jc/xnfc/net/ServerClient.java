// Stand-in for the "xnfc" NFC card library's ServerClient (com.jc.xnfc.net): calls the card server
// as "name?ps=[a,b,...]" over HTTP GET (http://card.example:26008/xnfc/, see stubs/hosts) and answers
// its body: JSON on success, a text with "_error" on a refusal; a network failure gives "net_error: ...".
package com.jc.xnfc.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServerClient {
	private static final String SERVER = "http://card.example:26008/xnfc/";

	public String request(String func) {
		int q = func.indexOf("?ps=");
		try {
			String url = SERVER + (q < 0 ? func : func.substring(0, q) + "?ps=" + URLEncoder.encode(func.substring(q + 4), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "net_error: " + e;
		}
	}
}
