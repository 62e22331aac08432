package com.ixvozo.wifiassist.api;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the backend (ApiUrls) and returns the response body. The String forms answer null on any
 * failure (no connection, an error status); post(JSONObject, String) throws instead.
 */
public class ApiClient {

	public static String post(String url) {
		try {
			return send("POST", url, null);
		} catch (IOException e) {
			return null;
		}
	}

	public static String get(String url) {
		try {
			return send("GET", url, null);
		} catch (IOException e) {
			return null;
		}
	}

	public static String fetchText(String url) {
		return get(url);
	}

	/**
	 * Posts body as JSON; throws on any failure, an error status included.
	 */
	public static void post(JSONObject body, String url) throws IOException {
		send("POST", url, body.toString());
	}

	private static String send(String method, String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			if ("POST".equals(method)) {
				// A POST without a body still sends Content-Length: 0.
				connection.setDoOutput(true);
				if (body != null)
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				if (body != null)
					out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws on an error status.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				text.write(buffer, 0, n);
			in.close();
			return text.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
