/*
 * Holds the fields of both directions of the portal protocol: an outgoing request uses cmd,
 * sub_cmd, version, device and data, and a parsed response fills cmd, error, errmsg, version and
 * data. QNode is a generic element tree with a tag, text, string attributes and an ordered list of
 * children. error starts at -1 and is replaced only when a response is parsed; version defaults to
 * "1.0" and device to "phone".
 */
package com.teltezo.comm.portal;

import android.os.Bundle;

import com.teltezo.comm.util.KUtil;

import java.util.ArrayList;
import java.util.List;

public class ReqRsp {
    public static class QNode {
        public String tag;
        public String value;
        /**
         * Attributes are stored as strings keyed by attribute name.
         */
        public Bundle attr;
        public List<QNode> children;

        public QNode() {
            tag = "";
            value = "";
            attr = new Bundle();
            children = new ArrayList<QNode>();
        }

        public QNode(String tag) {
            this();
            this.tag = tag;
        }

        /**
         * Parsing and normalizing are delegated to KUtil, applied to the attribute's string value.
         */
        public int getInt(String key) {
            return KUtil.parseInt(attr.getString(key));
        }

        public int getInt(String key, int defvalue) {
            return KUtil.parseInt(attr.getString(key), defvalue);
        }

        public String getString(String key) {
            return KUtil.tweakString(attr.getString(key));
        }

        public String getString(String key, String defvalue) {
            String v = attr.getString(key);
            // The default is used only when the attribute is absent; a value that is present, even
            // an empty one, goes through tweakString.
            return v != null ? KUtil.tweakString(v) : defvalue;
        }
    }

    public String cmd;
    public String sub_cmd;
    public int error;
    public String errmsg;
    public String version;
    public String device;
    public QNode data;
    public List<QNode> datas;
    public int liked;

    public ReqRsp() {
        cmd = "";
        sub_cmd = "";
        error = -1;
        errmsg = "";
        version = "1.0";
        device = "phone";
        data = null;
        datas = new ArrayList<QNode>();
        liked = 0;
    }

    public void abort() {}
}
