package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in servers: reads the XML requests the app builds with XmlSerializer (elements with
 * attributes only) into a flat list of elements in document order.
 */
public class XmlReader {

    public static class Element {
        public final String tag;
        public final Map<String, String> attrs = new LinkedHashMap<String, String>();

        Element(String tag) {
            this.tag = tag;
        }
    }

    private static final Pattern TAG = Pattern.compile("<([A-Za-z_][\\w.:-]*)((?:\\s+[\\w.:-]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*/?>");
    private static final Pattern ATTR = Pattern.compile("([\\w.:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    /**
     * Keeps only start and empty-element tags with their attributes, in document order, unlike a
     * full XML parser, which also reports end tags, text and nesting. Here those are skipped.
     */
    public static List<Element> read(String xml) {
        List<Element> out = new ArrayList<Element>();
        Matcher m = TAG.matcher(xml);
        while (m.find()) {
            Element e = new Element(m.group(1));
            Matcher a = ATTR.matcher(m.group(2));
            while (a.find()) {
                e.attrs.put(a.group(1), unescape(a.group(2) != null ? a.group(2) : a.group(3)));
            }
            out.add(e);
        }
        return out;
    }

    static String unescape(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuilder sb = new StringBuilder();
        int n = 0;
        while (n < s.length()) {
            char c = s.charAt(n);
            int semi = c == '&' ? s.indexOf(';', n) : -1;
            if (semi > n) {
                String ent = s.substring(n + 1, semi);
                String rep = null;
                if (ent.equals("amp")) rep = "&";
                else if (ent.equals("lt")) rep = "<";
                else if (ent.equals("gt")) rep = ">";
                else if (ent.equals("quot")) rep = "\"";
                else if (ent.equals("apos")) rep = "'";
                else if (ent.startsWith("#x")) rep = String.valueOf((char) Integer.parseInt(ent.substring(2), 16));
                else if (ent.startsWith("#")) rep = String.valueOf((char) Integer.parseInt(ent.substring(1)));
                if (rep != null) {
                    sb.append(rep);
                    n = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            n++;
        }
        return sb.toString();
    }
}
