/*
 * Defines an error as a numeric status paired with a message.
 */
package com.rallario.common.response;

public interface ErrorCode {
    int getStatus();
    String getMessage();
}
