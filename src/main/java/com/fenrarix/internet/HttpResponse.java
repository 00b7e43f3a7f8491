/*
 * Holds a status code and a body decoded as UTF-8. For status 400 and above, the body holds the
 * error stream. A network failure produces no HttpResponse at all; the caller receives null
 * instead.
 */
package com.fenrarix.internet;

/**
 * HTTP应答：状态码与正文
 */
public class HttpResponse {
	private int statusCode;
	private String responseBody;

	public HttpResponse(int statusCode, String responseBody) {
		this.statusCode = statusCode;
		this.responseBody = responseBody;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
