package com.lanmetro.common.library.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads values out of a NAS's XML reply. */
public class QCL_CommonFunctions {

    private final String mXml;

    public QCL_CommonFunctions(String xml) {
        mXml = xml == null ? "" : xml;
    }

    /** The text of the first &lt;tag&gt;, CDATA unwrapped; "" if the tag is missing. */
    public String getTagValue(String tag) {
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(?:\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(mXml);
        if (!m.find()) return "";
        String value = m.group(1).trim();
        if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
            value = value.substring(9, value.length() - 3);
        }
        return value;
    }
}
