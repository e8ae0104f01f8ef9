/*
 * Turns exceptions raised while handling controller requests into one uniform failure body. Each
 * handler picks a message and an HTTP status number, wraps them with ErrorResponse.of, and returns
 * CommonResponse.fail. Business errors take both values from their ErrorCode. Validation and
 * binding errors report only the first field error, and request-shape errors use fixed Korean
 * messages. Anything left unmatched falls to a catch-all that logs the stack trace.
 */
package com.rallario.common.exception;

import com.rallario.common.response.CommonResponse;
import com.rallario.common.response.ErrorCode;
import com.rallario.common.response.ErrorResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * Spring picks the handler whose declared exception type is closest to the thrown one, so the
 * Exception handler at the end only receives what no other method matches.
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

	@ExceptionHandler(BusinessException.class)
	public CommonResponse<Void> handleBusiness(BusinessException e) {
		// The message and the status number both come from the exception's ErrorCode. Logging at
		// warn without passing the exception keeps expected business failures free of stack
		// traces.
		ErrorCode errorCode = e.getErrorCode();
		log.warn("BusinessException: {} - {}", errorCode.getStatus(), errorCode.getMessage());
		return CommonResponse.fail(ErrorResponse.of(errorCode.getMessage(), errorCode.getStatus()));
	}

	// @Valid 단일 객체 검증 실패
	@ExceptionHandler(MethodArgumentNotValidException.class)
	public CommonResponse<Void> handleValidation(MethodArgumentNotValidException e) {

		// Only the first field error becomes the message. For example, with errors on email and
		// name, the reply reads "email: " followed by email's default message. Object-level errors
		// are not field errors, so a failure that has only those falls back to the generic text.
		String errorMessage = e.getBindingResult()
		.getFieldErrors()
		.stream()
		.map(error -> error.getField() + ": " + error.getDefaultMessage())
		.findFirst()
		.orElse("입력값이 올바르지 않습니다.");

		log.warn("Validation error: {}", errorMessage);

		return CommonResponse.fail(
			ErrorResponse.of(
				errorMessage,
				HttpStatus.BAD_REQUEST.value()
			)
		);
	}
	
	@ExceptionHandler(BindException.class)
	public CommonResponse<Void> handleBind(BindException e) {

		// This follows the same first-field-error rule as @Valid bodies, but this path writes
		// nothing to the log.
		String errorMessage = e.getFieldErrors()
		.stream()
		.map(error -> error.getField() + ": " + error.getDefaultMessage())
		.findFirst()
		.orElse("입력값이 올바르지 않습니다.");

		return CommonResponse.fail(
			ErrorResponse.of(
				errorMessage,
				HttpStatus.BAD_REQUEST.value()
			)
		);
	}

	@ExceptionHandler(MethodArgumentTypeMismatchException.class)
	public CommonResponse<Void> handleTypeMismatch(MethodArgumentTypeMismatchException e) {

		// e.getValue() is the value that failed conversion; if it is null, String.format prints it
		// as null.
		String message = String.format(
			"요청 파라미터 '%s'의 타입이 잘못되었습니다. 입력값: %s",
			e.getName(),
			e.getValue()
		);

		return CommonResponse.fail(
			ErrorResponse.of(
				message,
				HttpStatus.BAD_REQUEST.value()
			)
		);
	}

	@ExceptionHandler(MissingServletRequestParameterException.class)
	public CommonResponse<Void> handleMissingParam(MissingServletRequestParameterException e) {

		String message = String.format(
			"필수 파라미터 '%s'가 누락되었습니다.",
			e.getParameterName()
		);

		return CommonResponse.fail(
			ErrorResponse.of(
				message,
				HttpStatus.BAD_REQUEST.value()
			)
		);
	}

	/**
	 * The parse cause is dropped and not logged, so the client sees the same fixed message
	 * whichever part of the body was malformed.
	 */
	@ExceptionHandler(HttpMessageNotReadableException.class)
	public CommonResponse<Void> handleJsonParse(HttpMessageNotReadableException e) {
		return CommonResponse.fail(
			ErrorResponse.of(
				"요청 JSON이 올바르지 않습니다.",
				HttpStatus.BAD_REQUEST.value()
			)
		);
	}

	/**
	 * This is raised when no response representation matches the request's Accept header, and the
	 * reply carries status number 406.
	 */
	@ExceptionHandler(HttpMediaTypeNotAcceptableException.class)
	public CommonResponse<Void> handleNotAcceptable(HttpMediaTypeNotAcceptableException e) {
		return CommonResponse.fail(
			ErrorResponse.of(
				"지원하지 않는 응답 타입입니다.",
				HttpStatus.NOT_ACCEPTABLE.value()
			)
		);
	}

	@ExceptionHandler(HttpMediaTypeNotSupportedException.class)
	public CommonResponse<Void> handleMediaType(HttpMediaTypeNotSupportedException e) {
		return CommonResponse.fail(
			ErrorResponse.of(
				"지원하지 않는 요청 Content-Type입니다.",
				HttpStatus.UNSUPPORTED_MEDIA_TYPE.value()
			)
		);
	}

	@ExceptionHandler(HttpRequestMethodNotSupportedException.class)
	public CommonResponse<Void> handleMethodNotAllowed(HttpRequestMethodNotSupportedException e) {
		return CommonResponse.fail(
			ErrorResponse.of(
				"지원하지 않는 HTTP 메서드입니다.",
				HttpStatus.METHOD_NOT_ALLOWED.value()
			)
		);
	}

	@ExceptionHandler(NoHandlerFoundException.class)
	public CommonResponse<Void> handleNotFound(NoHandlerFoundException e) {
		return CommonResponse.fail(
			ErrorResponse.of(
				"요청한 리소스를 찾을 수 없습니다.",
				HttpStatus.NOT_FOUND.value()
			)
		);
	}

	@ExceptionHandler(AccessDeniedException.class)
	public CommonResponse<Void> handleAccessDenied(AccessDeniedException e) {
		return CommonResponse.fail(
			ErrorResponse.of(
				"접근 권한이 없습니다.",
				HttpStatus.FORBIDDEN.value()
			)
		);
	}

	@ExceptionHandler(Exception.class)
	public CommonResponse<Void> handleUnknown(Exception e) {

		// Unexpected failures are the only ones logged with the full stack trace. The client gets
		// a generic message with status 500 and no exception detail.
		log.error("Unexpected error", e);

		return CommonResponse.fail(
			ErrorResponse.of(
				"서버 내부 오류가 발생했습니다.",
				HttpStatus.INTERNAL_SERVER_ERROR.value()
			)
		);
	}
}
