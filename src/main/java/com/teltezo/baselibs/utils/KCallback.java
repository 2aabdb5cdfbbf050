/*
 * Callback contract for an asynchronous operation, with hooks before and after it runs, for its
 * result or error, and at the end. EmptyKCallback gives every method an empty body so users
 * override only what they need. LogEmptyKCallback builds on it and logs results and errors under a
 * tag.
 */
package com.teltezo.baselibs.utils;

/**
 * description：异步操作回调。顺序：onPreExecute → (onPostExecute → onSuccess | onError) → onFinish
 */
public interface KCallback<T> {

    /**
     * 操作开始前（UI线程）
     */
    void onPreExecute();

    /**
     * 操作结束后，结果分发前（UI线程）
     */
    void onPostExecute();

    void onSuccess(T t);

    void onError(KSystemException e);

    /**
     * 结果分发之后
     */
    void onFinish();

    /**
     * 空实现，按需复写
     */
    class EmptyKCallback<T> implements KCallback<T> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute() {
        }

        @Override
        public void onSuccess(T t) {
        }

        @Override
        public void onError(KSystemException e) {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * 只打印日志的实现
     */
    class LogEmptyKCallback<T> extends EmptyKCallback<T> {
        private final String TAG;

        /**
         * The default tag is this class's simple name.
         */
        public LogEmptyKCallback() {
            this(LogEmptyKCallback.class.getSimpleName());
        }

        /**
         * @param TAG 日志标签
         */
        public LogEmptyKCallback(String TAG) {
            this.TAG = TAG;
        }

        @Override
        public void onSuccess(T t) {
            // The result is formatted with %s, so its toString appears in the log.
            L.Log.d(TAG, "onSuccess : %s", t);
        }

        @Override
        public void onError(KSystemException e) {
            // A null exception is ignored rather than logged.
            if (e != null) {
                L.Log.w(TAG, e);
            }
        }
    }
}
