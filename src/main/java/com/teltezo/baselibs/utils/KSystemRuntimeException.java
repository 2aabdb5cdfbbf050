/*
 * Unchecked exception used to carry checked failures, such as the KNetException and IOException
 * thrown inside Rx map functions in KPicassoUtils, with an optional String error code.
 * isSystemRuntimeException lets callers reach the underlying cause.
 */
package com.teltezo.baselibs.utils;

import android.support.annotation.NonNull;
import android.util.AndroidRuntimeException;

/**
 * description：继承系统异常类的运行异常类
 */

public class KSystemRuntimeException extends AndroidRuntimeException {

    private static final long serialVersionUID = -2200558572878931135L;

    private String errorCode;

    /**
     * For this type it returns the cause, which is null when a message-only constructor was used;
     * any other throwable comes back as is. Only one wrapper layer is removed.
     */
    public static Throwable isSystemRuntimeException(Throwable throwable) {
        if (throwable instanceof KSystemRuntimeException) {
            return throwable.getCause();
        } else {
            return throwable;
        }
    }

    public KSystemRuntimeException(String errorMessage, @NonNull Throwable e) {
        super(errorMessage, e);
    }

    public KSystemRuntimeException(String errorMessage) {
        super(errorMessage);
    }

    public KSystemRuntimeException(@NonNull Throwable e) {
        // The message is copied from the cause and is null when the cause has none.
        super(e.getMessage(), e);
    }

    public KSystemRuntimeException(String errorMessage, String errorCode) {
        super(errorMessage);
        // The error code stays null unless a constructor with a code or setErrorCode sets it.
        this.errorCode = errorCode;
    }

    public KSystemRuntimeException(String errorMessage, String errorCode, @NonNull Throwable e) {
        super(errorMessage, e);
        this.errorCode = errorCode;
    }

    /**
     * 返回当前系统异常码
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 设置当前系统异常码
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
