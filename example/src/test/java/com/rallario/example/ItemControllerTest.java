/*
 * Runs the full Spring context through MockMvc and checks that each failure path, from the
 * controller's own exceptions to Spring's binding, parsing and routing errors, ends as HTTP 200
 * with a JSON body of null data plus an error message and status. The last test calls
 * GlobalExceptionHandler directly to cover validation errors that name no field.
 */
package com.rallario.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.rallario.common.exception.GlobalExceptionHandler;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;

@SpringBootTest
@AutoConfigureMockMvc
class ItemControllerTest {

	@Autowired
	MockMvc mockMvc;

	/**
	 * HTTP status is always 200; the real code sits in the body. The strict JSON match fails on
	 * extra or missing fields, and the message is spliced in raw, so it must hold no quotes or
	 * backslashes.
	 */
	private void expectError(MockHttpServletRequestBuilder request, int status, String message) throws Exception {
		mockMvc.perform(request).andExpect(status().isOk()).andExpect(content().json(
			"{\"data\":null,\"error\":{\"message\":\"" + message + "\",\"status\":" + status + "}}", true));
	}

	private MockHttpServletRequestBuilder postJson(String body) {
		return post("/items").contentType(MediaType.APPLICATION_JSON).content(body);
	}

	@Test
	void businessException() throws Exception {
		expectError(get("/items/999"), 404, "상품을 찾을 수 없습니다.");
	}

	@Test
	void invalidBodyAndDuplicateName() throws Exception {
		// The empty name trips @NotBlank, showing field errors rendered as field: message; the
		// third post repeats the name the second stored, reaching the duplicate branch.
		expectError(postJson("{\"name\":\"\"}"), 400, "name: 이름은 필수입니다.");
		mockMvc.perform(postJson("{\"name\":\"pen\"}")).andExpect(status().isOk());
		expectError(postJson("{\"name\":\"pen\"}"), 400, "name: 이미 등록된 이름입니다.");
	}

	@Test
	void badParameters() throws Exception {
		// "abc" cannot convert to the Long id; the second request omits the required name
		// parameter of search.
		expectError(get("/items/abc"), 400, "요청 파라미터 'id'의 타입이 잘못되었습니다. 입력값: abc");
		expectError(get("/items"), 400, "필수 파라미터 'name'가 누락되었습니다.");
	}

	@Test
	void unreadableBodies() throws Exception {
		// A truncated body cannot be parsed as JSON, and text/plain has no reader for the record
		// body, giving 415.
		expectError(postJson("{"), 400, "요청 JSON이 올바르지 않습니다.");
		expectError(post("/items").contentType(MediaType.TEXT_PLAIN).content("pen"), 415,
			"지원하지 않는 요청 Content-Type입니다.");
	}

	@Test
	void unmatchedRequests() throws Exception {
		expectError(get("/items").param("name", "pen").accept(MediaType.APPLICATION_JSON), 406,
			"지원하지 않는 응답 타입입니다.");
		// PATCH /items/1 hits a mapped path with no PATCH handler, hence 405 rather than 404.
		expectError(patch("/items/1"), 405, "지원하지 않는 HTTP 메서드입니다.");
		expectError(get("/nothing"), 404, "요청한 리소스를 찾을 수 없습니다.");
	}

	@Test
	void accessDeniedAndUnexpectedErrors() throws Exception {
		expectError(delete("/items/1"), 403, "접근 권한이 없습니다.");
		expectError(put("/items/1"), 500, "서버 내부 오류가 발생했습니다.");
	}

	@Test
	void objectErrorsFallBackToFixedMessage() {
		GlobalExceptionHandler handler = new GlobalExceptionHandler();
		// reject adds an error with no field, so the handler is expected to use its fixed fallback
		// text instead of field: message.
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(new Object(), "item");
		result.reject("invalid", "object error");
		assertThat(handler.handleBind(new BindException(result)).getError().getMessage())
			.isEqualTo("입력값이 올바르지 않습니다.");
		assertThat(handler.handleValidation(new MethodArgumentNotValidException(null, result))
			.getError().getMessage())
			.isEqualTo("입력값이 올바르지 않습니다.");
	}
}
