package com.cynoro.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP client calls.
 */
public final class HTTPUtils {

	private HTTPUtils() {}

	/**
	 * POSTs a form body exactly as given.
	 * 
	 * @param url The URL
	 * @param body The body, sent as application/x-www-form-urlencoded without further encoding
	 * @param connectTimeout Connect timeout (ms)
	 * @param readTimeout Read timeout (ms)
	 * @return The response body
	 * @throws IOException On a connection failure or an HTTP error status
	 */
	public static String doPost(String url, String body, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1)
				result.write(buffer, 0, read);
			is.close();
			return result.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * A query value in UTF-8 URL encoding. A null value is sent as the text "null".
	 */
	public static String encode(Object value) throws IOException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

}
