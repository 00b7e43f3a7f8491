/*
 * Holds a request address and its form parameters. httpGet passes null parameters, and encodeParas
 * turns null into an empty string.
 */
package com.fenrarix.internet;

import java.util.Map;

/**
 * 一次HTTP请求：地址与表单参数
 */
public class HttpRequest {
	private String url;
	private Map<String, String> paras;

	public HttpRequest(String url, Map<String, String> paras) {
		this.url = url;
		this.paras = paras;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParas() {
		return paras;
	}
}
