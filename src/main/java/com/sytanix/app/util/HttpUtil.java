/*
 * Sends GET and form POST requests through HttpURLConnection and returns the body as UTF-8 text.
 * Every public method goes through request, which attaches every stored cookie, writes the body
 * for POST, records Set-Cookie headers from the reply, and throws IOException for non-2xx codes.
 * The cookie map is static and synchronized on itself, so all instances and threads share one
 * session.
 */
package com.sytanix.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP 请求工具：GET/POST，返回 UTF-8 文本。
 * 服务器的会话 Cookie 保存在静态字段中，之后的每次请求都带上，登录后的请求即属于该用户。
 */
public class HttpUtil {
	private static final String CHARSET = "UTF-8";
	// 会话 Cookie（名称 -> 名称=值）
	private static final Map<String, String> cookies = new LinkedHashMap<String, String>();

	/**
	 * GET 请求，返回 JSON 文本
	 */
	public String getJson(String url) throws IOException {
		return request(url, null);
	}

	/**
	 * GET 请求（参数拼接到地址后）。无法连接服务器时返回 "无法连接到服务器"
	 */
	public String sendGetRequest(String url, Map<String, String> params) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			// Uses & when the address already has a query, so "a?x=1" plus {y=2} gives
			// "a?x=1&y=2".
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		try {
			return request(url, null);
		} catch (ConnectException e) {
			return "无法连接到服务器";
		}
	}

	/**
	 * POST 表单请求
	 */
	public String sendPostRequest(String url, Map<String, String> params) throws IOException {
		return request(url, encode(params));
	}

	// 参数编码：a=1&b=2，空值按空串发送
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String v = e.getValue() == null ? "" : e.getValue();
				// URLEncoder uses form encoding, so a space is sent as +.
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=').append(URLEncoder.encode(v, CHARSET));
			}
		}
		return sb.toString();
	}

	// 发送请求；body 为 null 时 GET，否则 POST
	private String request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setUseCaches(false);
			synchronized (cookies) {
				if (!cookies.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (String c : cookies.values()) {
						sb.append(sb.length() > 0 ? "; " : "").append(c);
					}
					conn.setRequestProperty("Cookie", sb.toString());
				}
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes(CHARSET));
				os.close();
			}
			int code = conn.getResponseCode();
			// 保存服务器返回的 Cookie
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				// The status line's header key is null, and equalsIgnoreCase(null) is false, so
				// that entry is skipped.
				if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) {
					continue;
				}
				synchronized (cookies) {
					for (String c : h.getValue()) {
						// Keeps only the name=value part before the first semicolon, so "SID=ab12;
						// Path=/" stores "SID=ab12" under SID. Entries with no name before = are
						// skipped.
						String nv = c.split(";", 2)[0].trim();
						int i = nv.indexOf('=');
						if (i > 0) {
							cookies.put(nv.substring(0, i), nv);
						}
					}
				}
			}
			// This check comes after the cookies are saved, so even an error reply updates the
			// session.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), CHARSET);
		} finally {
			conn.disconnect();
		}
	}
}
