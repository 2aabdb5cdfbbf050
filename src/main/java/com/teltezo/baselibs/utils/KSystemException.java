/*
 * Checked exception carrying a message, an optional cause and an optional string error code;
 * integer codes are stored as decimal text. isNetException lets callers tell network failures
 * apart by walking the cause chain.
 */
package com.teltezo.baselibs.utils;

import android.support.annotation.NonNull;

/**
 * description：系统异常类
 */
public class KSystemException extends Exception {

    private static final long serialVersionUID = -4522436434385404467L;

    /**
     * Null unless set by a constructor that takes a code or by setErrorCode; e.g. code 404 is
     * stored as "404".
     */
    private String errorCode;

    public KSystemException(String errorMessage, @NonNull Throwable e) {
        super(errorMessage, e);
    }

    public KSystemException(String errorMessage) {
        super(errorMessage);
    }

    public KSystemException(@NonNull Throwable e) {
        // The message is copied from the cause, so it is null when the cause has none.
        super(e.getMessage(), e);
    }

    public KSystemException(String errorMessage, int errorCode) {
        this(errorMessage, String.valueOf(errorCode));
    }

    public KSystemException(String errorMessage, int errorCode, @NonNull Throwable e) {
        this(errorMessage, String.valueOf(errorCode), e);
    }

    public KSystemException(String errorMessage, String errorCode) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public KSystemException(String errorMessage, String errorCode, @NonNull Throwable e) {
        super(errorMessage, e);
        this.errorCode = errorCode;
    }

    /**
     * 是否为网络异常：本身是KNetException，或由KNetException引起
     */
    public boolean isNetException() {
        if (this instanceof KNetException) {
            return true;
        }
        Throwable cause = getCause();
        // Walks every cause in turn, so a KNetException wrapped several levels deep still counts.
        while (cause != null) {
            if (cause instanceof KNetException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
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
