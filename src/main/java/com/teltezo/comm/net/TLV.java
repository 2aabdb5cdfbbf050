/*
 * Sends one tagged, length-prefixed message over a new TCP socket and reads back a single reply in
 * the same framing. Each frame is an 8-byte big-endian header, tag then payload length, followed
 * by the payload bytes. sendMsg opens the socket and starts a watchdog thread that closes the
 * socket after about ten seconds unless cancelled, then writes the request frame and reads the
 * reply frame. Any exception, including one caused by the watchdog closing the socket, is logged
 * and turned into an empty result.
 */
package com.teltezo.comm.net;

import com.teltezo.comm.ULogger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV {
    /**
     * Two 4-byte ints: the tag and then the payload length in bytes.
     */
    private final static int HEADER_LEN = 8;

    private int mTag;
    private int mLen;

    private TLV() {
        mTag = 0;
        mLen = 0;
    }

    public static String sendMsg(String ip, int port, int msgid, String msg) {
        String result;
        try {
            Socket sock = new Socket(ip, port);
            InputStream ins = sock.getInputStream();
            OutputStream outs = sock.getOutputStream();
            TLV tlv = new TLV();
            // The watchdog starts inside its own constructor, so the ten-second limit covers both
            // the write and the read; if it fires, the blocked read fails and the catch returns
            // "".
            TimeoutThread tthread = new TimeoutThread(sock);
            tlv.mTag = msgid;
            tlv.write(outs, msg);
            // read overwrites mTag with the tag of the reply frame.
            result = tlv.read(ins);
            tthread.cancel();
            ins.close();
            outs.close();
            sock.close();
        } catch (Exception ex) {
            ULogger.e(ex);
            result = "";
        }
        return result;
    }

    private String read(InputStream ins) throws Exception {
        byte[] hbuf = new byte[HEADER_LEN];
        // The whole header must come back from this one read call; if it returns fewer than 8
        // bytes, the body is not read and "" is returned.
        if (ins.read(hbuf) == HEADER_LEN) {
            ByteBuffer buf = ByteBuffer.wrap(hbuf).order(ByteOrder.BIG_ENDIAN);
            mTag = buf.getInt();
            mLen = buf.getInt();
            // A length of zero or less yields "".
            if (mLen > 0) {
                byte[] recvbuf = new byte[1024 * 10];
                ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(mLen, recvbuf.length));
                int recv_cnt = 0;
                while (recv_cnt < mLen) {
                    // Reads in chunks of up to 10 KB without going past the declared length; for
                    // example, with mLen 25000 the reads are capped at 10240, 10240 and then 4520
                    // bytes.
                    int cnt = ins.read(recvbuf, 0, Math.min(recvbuf.length, mLen - recv_cnt));
                    if (cnt < 0) {
                        throw new EOFException();
                    }
                    bos.write(recvbuf, 0, cnt);
                    recv_cnt += cnt;
                }
                // The body is decoded as UTF-8, with surrounding whitespace trimmed.
                return new String(bos.toByteArray(), "utf-8").trim();
            }
        }
        return "";
    }

    private void write(OutputStream outs, String msg) throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(HEADER_LEN);
        byte[] data;
        if (msg != null) {
            // Encoded with the platform default charset.
            data = msg.getBytes();
        } else {
            // A null message is sent as a header with length 0 and no payload.
            data = new byte[0];
        }
        mLen = data.length;
        buf.order(ByteOrder.BIG_ENDIAN).putInt(mTag).putInt(mLen);
        outs.write(buf.array());
        outs.write(data);
    }

    // Closes the socket after about 10 seconds unless cancelled first
    private static class TimeoutThread extends Thread {
        private Socket mSock;
        private boolean mRunning;

        public TimeoutThread(Socket sock) {
            mSock = sock;
            mRunning = false;
            start();
        }

        public void cancel() {
            mRunning = false;
        }

        public void run() {
            mRunning = true;
            try {
                for (int i = 0; i < 10; i++) {
                    // The flag is checked once per second, so a cancel ends the thread within
                    // about a second without closing the socket.
                    if (!mRunning) return;
                    Thread.sleep(1000);
                }
                mSock.close();
            } catch (Exception ex) {
            }
        }
    }
}
