/*
 * Network-specific subclass of KSystemException, raised for example by KOkHttpUtils.headSync in
 * KPicassoUtils. Each constructor only forwards its message, cause and int or String error code to
 * the matching superclass constructor and adds no state.
 */
package com.teltezo.baselibs.utils;

import android.support.annotation.NonNull;

/**
 * description：网络异常处理类
 */

public class KNetException extends KSystemException {
    /**
     * Fixed serial id so that serialized instances still match the class when it changes.
     */
    private static final long serialVersionUID = -2065450468032887357L;

    public KNetException(String errorMessage, @NonNull Throwable e) {
        super(errorMessage, e);
    }

    public KNetException(String errorMessage) {
        super(errorMessage);
    }

    public KNetException(@NonNull Throwable e) {
        super(e);
    }

    public KNetException(String errorMessage, int errorCode) {
        super(errorMessage, errorCode);
    }

    public KNetException(String errorMessage, int errorCode, @NonNull Throwable e) {
        super(errorMessage, errorCode, e);
    }

    public KNetException(String errorMessage, String errorCode) {
        super(errorMessage, errorCode);
    }

    public KNetException(String errorMessage, String errorCode, @NonNull Throwable e) {
        super(errorMessage, errorCode, e);
    }

}
