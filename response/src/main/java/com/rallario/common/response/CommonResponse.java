/*
 * Wraps a payload or an error for JSON output; the only factory, fail, builds the error form with
 * data left null.
 */
package com.rallario.common.response;

public class CommonResponse<T> {

	private final T data;
	private final ErrorResponse error;

	private CommonResponse(T data, ErrorResponse error) {
		this.data = data;
		this.error = error;
	}

	public static <T> CommonResponse<T> fail(ErrorResponse error) {
		return new CommonResponse<>(null, error);
	}

	public T getData() {
		return data;
	}

	public ErrorResponse getError() {
		return error;
	}
}
