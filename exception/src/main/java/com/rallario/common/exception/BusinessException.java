/*
 * Unchecked exception that carries an ErrorCode and reuses its message as the exception message.
 */
package com.rallario.common.exception;

import com.rallario.common.response.ErrorCode;

public class BusinessException extends RuntimeException {

	private final ErrorCode errorCode;

	public BusinessException(ErrorCode errorCode) {
		super(errorCode.getMessage());
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
