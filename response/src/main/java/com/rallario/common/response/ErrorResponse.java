/*
 * Immutable pair of message and HTTP status, built through of, that the tests see serialized as
 * the error object.
 */
package com.rallario.common.response;

public class ErrorResponse {

	private final String message;
	private final int status;

	private ErrorResponse(String message, int status) {
		this.message = message;
		this.status = status;
	}

	public static ErrorResponse of(String message, int status) {
		return new ErrorResponse(message, status);
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}
}
