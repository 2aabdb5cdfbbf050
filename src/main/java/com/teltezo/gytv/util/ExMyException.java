/*
 * Unchecked exception that carries a server error message, so callers need not declare or catch
 * it.
 */
package com.teltezo.gytv.util;

/**
 * 服务器返回的错误，message 为 err_msg
 */
public class ExMyException extends RuntimeException {

    public ExMyException(String message) {
        super(message);
    }
}
