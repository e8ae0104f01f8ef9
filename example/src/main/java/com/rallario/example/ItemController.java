/*
 * Serves an in-memory store of item names keyed by generated ids under /items. A lookup that
 * misses throws BusinessException with a local error code, and a duplicate name on create throws a
 * hand-built BindException after the @Valid check has passed. Delete and update always throw. The
 * map and counter live in the controller bean, so every request shares them and they are lost on
 * restart.
 */
package com.rallario.example;

import com.rallario.common.exception.BusinessException;
import com.rallario.common.response.ErrorCode;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/items")
public class ItemController {

	/**
	 * Supplies the status and message that BusinessException carries; ITEM_NOT_FOUND pairs 404
	 * with the not-found text the tests assert.
	 */
	enum ItemErrorCode implements ErrorCode {
		ITEM_NOT_FOUND(404, "상품을 찾을 수 없습니다.");

		private final int status;
		private final String message;

		ItemErrorCode(int status, String message) {
			this.status = status;
			this.message = message;
		}

		public int getStatus() {
			return status;
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * A blank or missing name fails validation before create runs, giving a field error on name.
	 */
	record ItemRequest(@NotBlank(message = "이름은 필수입니다.") String name) {
	}

	/**
	 * Thread-safe map from id to name; ids are never reused because sequence only grows.
	 */
	private final Map<Long, String> items = new ConcurrentHashMap<>();
	private final AtomicLong sequence = new AtomicLong();

	@GetMapping("/{id}")
	public String get(@PathVariable Long id) {
		String name = items.get(id);
		if (name == null) {
			throw new BusinessException(ItemErrorCode.ITEM_NOT_FOUND);
		}
		return name;
	}

	/**
	 * synchronized makes the duplicate check and the put one atomic step; without it two
	 * concurrent posts with the same name could both pass containsValue.
	 */
	@PostMapping
	public synchronized Long create(@Valid @RequestBody ItemRequest request) throws BindException {
		// containsValue scans every stored name, so the check grows with the store; the error is
		// shaped as a field error on name so it is reported like the @NotBlank failure.
		if (items.containsValue(request.name())) {
			BindException e = new BindException(request, "itemRequest");
			e.addError(new FieldError("itemRequest", "name", "이미 등록된 이름입니다."));
			throw e;
		}
		// Ids start at 1: after two creates the ids are 1 and 2.
		Long id = sequence.incrementAndGet();
		items.put(id, request.name());
		return id;
	}

	/**
	 * Matches only requests that accept text/csv, so an Accept of JSON gets 406 in the tests.
	 * Names containing the parameter are joined by newlines; an empty parameter matches every
	 * item, and no matches gives an empty body.
	 */
	@GetMapping(produces = "text/csv")
	public String search(@RequestParam String name) {
		return String.join("\n",
			items.values().stream().filter(itemName -> itemName.contains(name)).toList());
	}

	/**
	 * Always throws AccessDeniedException, which the tests expect to surface as 403.
	 */
	@DeleteMapping("/{id}")
	public void delete() {
		throw new AccessDeniedException("삭제 권한이 없습니다.");
	}

	/**
	 * Always throws; the tests expect this unmapped exception to surface as 500.
	 */
	@PutMapping("/{id}")
	public void update() {
		throw new UnsupportedOperationException("수정은 아직 구현되지 않았습니다.");
	}
}
