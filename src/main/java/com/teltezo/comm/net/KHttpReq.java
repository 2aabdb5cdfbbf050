/*
 * Sends HTTP requests over HttpURLConnection: text GETs, file downloads with an optional
 * If-Modified-Since check, raw chunk uploads, text POSTs and multipart form uploads. Every request
 * except pureGet is opened with cookies from one static CookieManager. After the reply status
 * arrives, the reply's cookies are stored back, so a login session carries across all instances
 * until clearCookie. Bodies are read whole through readAll, which funnels into copy. multipart
 * works out every part header first so the exact body length is known before anything is sent.
 * Failures are logged and surface as "", code -1 or errmsg instead of exceptions.
 */
package com.teltezo.comm.net;

import com.teltezo.comm.ULogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * KHttpReq.java
 * HTTP客户端：GET、POST、下载、分块上传和multipart表单上传（HttpURLConnection）。
 * 会话Cookie在所有实例间共享，用户注销时由clearCookie清除。
 */
public class KHttpReq {
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * Read timeout in milliseconds (120 s) that upload and multipart set in place of READ_TIMEOUT.
     */
    private static final int UPLOAD_READ_TIMEOUT = 120 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Every part and the closing line are delimited by "--" plus this string, so it must not
     * appear inside field values or file contents.
     */
    private static final String BOUNDARY = "----KHttpReqBoundary7MA4YWxkTrZu0gW";
    private static final String CRLF = "\r\n";

    /**
     * Shared by every instance; a null store makes CookieManager use its default in-memory store,
     * and ACCEPT_ALL keeps cookies from any domain.
     */
    private static final CookieManager mCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * 下载请求的应答，连接保持打开，由调用者读取conn的输入流后close
     */
    public static class HttpRsp {
        /**
         * Stays -1 when the request threw before a status was received.
         */
        public int code = -1;
        public HttpURLConnection conn = null;
        public long lastModified = 0;       // 服务端Last-Modified（毫秒），没有时为0
        public long contentLength = -1;     // 服务端Content-Length，没有时为-1

        public boolean isOK() {
            return code == HttpURLConnection.HTTP_OK;
        }

        /**
         * 内容相对于本地保存的时间time已经改变（304或相同的Last-Modified都视为未改变）
         */
        public boolean isModified(long time) {
            // With time 0 (no local copy), a 200 that has a Last-Modified header counts as
            // modified. A 200 without the header has lastModified 0 and so counts as unchanged.
            return isOK() && lastModified != time;
        }

        /**
         * Releases the connection left open by download; call it after reading conn's stream, and
         * also when the code is not 200.
         */
        public void close() {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 完整读取应答内容的结果
     */
    public static class HttpRspEx {
        public int code = -1;
        /**
         * Empty after a 200; otherwise the reply's reason phrase or the exception's message.
         */
        public String errmsg = "";
        /**
         * Holds the 200 body, or the error stream's body for other codes. It stays null when a
         * non-200 reply has no error stream, or when the request threw before a reply.
         */
        public byte[] bin = null;

        public boolean isOK() {
            return code == HttpURLConnection.HTTP_OK;
        }
    }

    /**
     * 上传进度回调：run之前currentSize、totalSize被设为已发送的字节数和总字节数
     */
    public static abstract class UpdateProgressRunnable implements Runnable {
        /**
         * Set by copy to the cumulative bytes sent, counted from the currentSize passed in.
         */
        public long currentSize = 0;
        public long totalSize = 0;
    }

    /** 清除会话Cookie */
    public static void clearCookie() {
        mCookies.getCookieStore().removeAll();
    }

    /**
     * 不带Cookie的简单GET，失败时返回""
     */
    public static String pureGet(String url) {
        HttpURLConnection conn = null;
        try {
            // Opened without the shared cookies, and its reply cookies are never stored, so it
            // neither uses nor changes the session.
            conn = open(url, false);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return new String(readAll(conn.getInputStream()), "UTF-8");
            }
        } catch (Exception ex) {
            ULogger.e(ex);
        } finally {
            if (conn != null) conn.disconnect();
        }
        return "";
    }

    /**
     * GET请求，返回UTF-8的应答文本，失败时返回""
     */
    public String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, true);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Cookies are stored before the status check, so they are kept even from a non-200
            // reply.
            storeCookies(conn);
            if (code == HttpURLConnection.HTTP_OK) {
                return new String(readAll(conn.getInputStream()), "UTF-8");
            }
        } catch (Exception ex) {
            ULogger.e(ex);
        } finally {
            if (conn != null) conn.disconnect();
        }
        return "";
    }

    public HttpRsp download(String url) {
        // Time 0 skips If-Modified-Since, so the server answers with the full content.
        return download(url, 0);
    }

    /**
     * 开始下载：time>0时带If-Modified-Since，未改变时code为304。
     * 返回的conn保持打开，读完后调用close。
     */
    public HttpRsp download(String url, long time) {
        HttpRsp rsp = new HttpRsp();
        try {
            HttpURLConnection conn = open(url, true);
            // Assigned before anything that can throw, so the caller's close still disconnects a
            // connection that failed midway.
            rsp.conn = conn;
            conn.setRequestMethod("GET");
            if (time > 0) {
                // An unchanged resource then answers 304, which isOK treats as not OK.
                conn.setIfModifiedSince(time);
            }
            // getResponseCode sends the request and waits for the status line; the header reads
            // below depend on it.
            rsp.code = conn.getResponseCode();
            storeCookies(conn);
            // getLastModified gives 0 and getContentLength gives -1 when the header is absent,
            // matching the defaults documented on HttpRsp.
            rsp.lastModified = conn.getLastModified();
            rsp.contentLength = conn.getContentLength();
        } catch (Exception ex) {
            ULogger.e(ex);
        }
        return rsp;
    }

    /**
     * 下载到本地文件，成功返回true；失败时不留下不完整的文件
     */
    public boolean download(String url, String localfile) {
        boolean ret = false;
        HttpRsp rsp = download(url, 0);
        if (rsp.isOK()) {
            File file = new File(localfile);
            // The body goes to localfile.tmp first, so a failed copy never truncates or replaces
            // an existing localfile.
            File tmp = new File(localfile + ".tmp");
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream ins = rsp.conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(tmp);
                try {
                    copy(ins, fos, null, 0, 0);
                } finally {
                    fos.close();
                    ins.close();
                }
                // Any existing target is removed before renameTo, which on some platforms does not
                // overwrite an existing file.
                file.delete();
                ret = tmp.renameTo(file);
            } catch (Exception ex) {
                ULogger.e(ex);
            } finally {
                // Runs on every path: after a successful rename tmp no longer exists, otherwise
                // this removes the partial download.
                tmp.delete();
            }
        }
        // Runs for non-200 replies too, releasing the connection opened by download(url, 0).
        rsp.close();
        return ret;
    }

    /**
     * 分块上传：请求体为控制行ctrl后接data的前len个字节，返回应答文本，失败时返回""
     */
    public String upload(String url, byte[] ctrl, byte[] data, int len) {
        HttpURLConnection conn = null;
        try {
            // A negative len sends ctrl alone.
            if (len < 0) len = 0;
            conn = open(url, true);
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length mode streams the body without buffering it, and the declared size must
            // equal the bytes written. For example, a 16-byte ctrl with len 4096 declares 4112.
            conn.setFixedLengthStreamingMode(ctrl.length + len);
            OutputStream outs = conn.getOutputStream();
            outs.write(ctrl);
            outs.write(data, 0, len);
            outs.flush();
            outs.close();

            int code = conn.getResponseCode();
            storeCookies(conn);
            if (code == HttpURLConnection.HTTP_OK) {
                return new String(readAll(conn.getInputStream()), "UTF-8");
            }
            // A non-200 reply is logged with its code and reason, then falls through to return "".
            ULogger.e("KHttpReq.upload: " + code + " " + conn.getResponseMessage());
        } catch (Exception ex) {
            ULogger.e(ex);
        } finally {
            if (conn != null) conn.disconnect();
        }
        return "";
    }

    /**
     * POST XML文本
     */
    public HttpRspEx postBinEx(String url, String data) {
        return postBinEx(url, data, null, "xml");
    }

    /**
     * POST文本，format为"json"时按JSON提交，否则按XML；headers为附加的请求头，可为null
     */
    public HttpRspEx postBinEx(String url, String data, Map<String, String> headers, String format) {
        HttpRspEx rsp = new HttpRspEx();
        HttpURLConnection conn = null;
        try {
            // A null data posts an empty body; the length below counts UTF-8 bytes, not
            // characters.
            byte[] body = (data == null ? "" : data).getBytes("UTF-8");
            conn = open(url, true);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Any format other than "json" (ignoring case), including null, is sent as XML.
            if ("json".equalsIgnoreCase(format)) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            } else {
                conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            }
            // These are set after Content-Type, so a Content-Type key in headers replaces the one
            // chosen above.
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream outs = conn.getOutputStream();
            outs.write(body);
            outs.flush();
            outs.close();

            readRsp(conn, rsp);
        } catch (Exception ex) {
            ULogger.e(ex);
            // String.valueOf keeps errmsg non-null when the exception has no message.
            rsp.errmsg = String.valueOf(ex.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
        return rsp;
    }

    /**
     * multipart表单上传一个文件（请求体由HttpURLConnection缓存后一次发送）
     */
    public HttpRspEx http_upload(String url, Map<String, String> params, File file,
                                 long currentSize, long totalSize, UpdateProgressRunnable progress) {
        Map<String, File> files = new HashMap<String, File>();
        // The single file is posted under the form field name "file".
        files.put("file", file);
        // With streaming false the connection holds the whole body in memory before sending.
        // Progress callbacks then follow the copy into that buffer, not the network transfer.
        return multipart(url, params, files, currentSize, totalSize, progress, false);
    }

    /**
     * multipart表单上传多个文件，键为表单字段名
     */
    public HttpRspEx http_upload(String url, Map<String, String> params, Map<String, File> files) {
        return multipart(url, params, files, 0, 0, null, false);
    }

    /**
     * multipart表单上传一个文件，边读边发，进度按实际发送的字节数回调。
     * currentSize为此前已上传的字节数，totalSize为全部的字节数（0时取本文件大小）。
     */
    public HttpRspEx http_upload2(String url, Map<String, String> params, File file,
                                  long currentSize, long totalSize, UpdateProgressRunnable progress) {
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        return multipart(url, params, files, currentSize, totalSize, progress, true);
    }

    /**
     * Writes text fields, then each file as its own part, then the closing delimiter. sent is
     * carried from one copy call to the next, so progress adds up across all files.
     */
    private HttpRspEx multipart(String url, Map<String, String> params, Map<String, File> files,
                                long currentSize, long totalSize, UpdateProgressRunnable progress,
                                boolean streaming) {
        HttpRspEx rsp = new HttpRspEx();
        HttpURLConnection conn = null;
        try {
            // 表单字段
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    sb.append("--").append(BOUNDARY).append(CRLF);
                    // Each text field is a part of its own: boundary line, disposition with the
                    // field name, content type, a blank line, then the value and CRLF.
                    sb.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"").append(CRLF);
                    sb.append("Content-Type: text/plain; charset=utf-8").append(CRLF);
                    sb.append(CRLF);
                    sb.append(e.getValue()).append(CRLF);
                }
            }
            byte[] head = sb.toString().getBytes("UTF-8");

            // 文件部分的头
            List<File> fileList = new ArrayList<File>();
            List<byte[]> fileHeads = new ArrayList<byte[]>();
            // length counts every byte the body will hold: the field block, each file's header,
            // the file's size plus its trailing CRLF, and the closing delimiter. In streaming mode
            // it becomes the fixed length and must match what is written.
            long length = head.length;
            long fileBytes = 0;
            if (files != null) {
                for (Map.Entry<String, File> e : files.entrySet()) {
                    File f = e.getValue();
                    StringBuilder fh = new StringBuilder();
                    fh.append("--").append(BOUNDARY).append(CRLF);
                    fh.append("Content-Disposition: form-data; name=\"").append(e.getKey())
                            .append("\"; filename=\"").append(f.getName()).append("\"").append(CRLF);
                    fh.append("Content-Type: application/octet-stream").append(CRLF);
                    fh.append(CRLF);
                    byte[] b = fh.toString().getBytes("UTF-8");
                    fileList.add(f);
                    fileHeads.add(b);
                    // Example: a 120-byte header and a 1000-byte file add 120 + 1000 + 2 = 1122
                    // bytes.
                    length += b.length + f.length() + CRLF.length();
                    fileBytes += f.length();
                }
            }
            // The closing delimiter carries a trailing "--" after the boundary.
            byte[] tail = ("--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8");
            length += tail.length;

            // A totalSize of 0 or less falls back to currentSize plus this request's file bytes.
            // For example, currentSize 0 with one 5000-byte file gives 5000, so progress ends at
            // 100 percent.
            if (totalSize <= 0) {
                totalSize = currentSize + fileBytes;
            }

            conn = open(url, true);
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // 不设定长流模式时，HttpURLConnection先缓存整个请求体再发送
            if (streaming) {
                conn.setFixedLengthStreamingMode(length);
            }
            OutputStream outs = conn.getOutputStream();

            outs.write(head);
            // Counting starts from currentSize, so a file sent over several requests reports
            // overall progress, not per-request progress.
            long sent = currentSize;
            for (int i = 0; i < fileList.size(); i++) {
                outs.write(fileHeads.get(i));
                FileInputStream fis = new FileInputStream(fileList.get(i));
                try {
                    sent = copy(fis, outs, progress, sent, totalSize);
                } finally {
                    fis.close();
                }
                // Ends the file's content before the next boundary; these two bytes are included
                // in length above.
                outs.write(CRLF.getBytes("UTF-8"));
            }
            outs.write(tail);
            outs.flush();
            outs.close();

            readRsp(conn, rsp);
        } catch (Exception ex) {
            ULogger.e(ex);
            rsp.errmsg = String.valueOf(ex.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
        return rsp;
    }

    ////////////////////////////////////////////////////////////////////////////

    private static HttpURLConnection open(String url, boolean withCookie) throws IOException {
        // Every connection gets the default timeouts, no caches and automatic redirects; uploads
        // raise the read timeout afterwards.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        if (withCookie) {
            try {
                // get returns request headers, such as Cookie, for the stored cookies that match
                // this URI. Each value is added rather than set, so several values under one key
                // all reach the request.
                Map<String, List<String>> cookies = mCookies.get(conn.getURL().toURI(),
                        new HashMap<String, List<String>>());
                for (Map.Entry<String, List<String>> e : cookies.entrySet()) {
                    for (String v : e.getValue()) {
                        conn.addRequestProperty(e.getKey(), v);
                    }
                }
            } catch (Exception ex) {
                // Cookie errors are only logged at debug level, and the request goes on without
                // cookies.
                ULogger.d(ex);
            }
        }
        return conn;
    }

    private static void storeCookies(HttpURLConnection conn) {
        try {
            URI uri = conn.getURL().toURI();
            // The manager picks the Set-Cookie headers out of all reply headers. This needs the
            // reply to have arrived, which is why callers run it after getResponseCode.
            mCookies.put(uri, conn.getHeaderFields());
        } catch (Exception ex) {
            ULogger.d(ex);
        }
    }

    private static void readRsp(HttpURLConnection conn, HttpRspEx rsp) throws IOException {
        rsp.code = conn.getResponseCode();
        storeCookies(conn);
        if (rsp.code == HttpURLConnection.HTTP_OK) {
            rsp.bin = readAll(conn.getInputStream());
            rsp.errmsg = "";
        } else {
            // String.valueOf turns a missing reason phrase into "null" rather than leaving errmsg
            // null.
            rsp.errmsg = String.valueOf(conn.getResponseMessage());
            // getErrorStream can return null when the error reply has no body; bin then stays
            // null.
            InputStream err = conn.getErrorStream();
            if (err != null) {
                rsp.bin = readAll(err);
            }
        }
    }

    private static byte[] readAll(InputStream ins) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            copy(ins, bos, null, 0, 0);
        } finally {
            // Closes the input on every path, so callers never close the streams they pass in.
            ins.close();
        }
        return bos.toByteArray();
    }

    /**
     * 复制数据流，每当整体进度的百分比变化时回调progress，返回累计的字节数
     */
    private static long copy(InputStream ins, OutputStream outs, UpdateProgressRunnable progress,
                             long sent, long total) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        // Reset on each call, so each new file reports progress on its first chunk.
        int lastPercent = -1;
        int cnt;
        while ((cnt = ins.read(buffer)) > 0) {
            outs.write(buffer, 0, cnt);
            sent += cnt;
            if (progress != null && total > 0) {
                // The product is computed in long, so sent * 100 does not overflow for large
                // files. Example: sent 40960 of total 100000 gives 40, and run is called only when
                // that differs from the last reported percent within this copy.
                int percent = (int) (sent * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress.currentSize = sent;
                    progress.totalSize = total;
                    progress.run();
                }
            }
        }
        return sent;
    }
}
