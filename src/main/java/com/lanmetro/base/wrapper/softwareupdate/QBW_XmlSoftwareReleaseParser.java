/*
 * Parses a software release XML through SAX callbacks and records, for the application and
 * platform configured through the setters, the latest version and its download URLs. The setters
 * and setOriVersion must be called before parsing, since startElement and endElement compare
 * against them. startDocument creates a fresh result in a static field, so getXMLData returns the
 * last parse run by any instance.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a software release list of the form
 * {@code <Release><Application name="..."><Platform name="Android"><Version>1.2.3</Version>
 * <DownloadURL>https://...</DownloadURL></Platform></Application></Release>} and keeps, for the application and
 * platform set, whether its version is newer than the installed one, with its download URLs.
 */
public class QBW_XmlSoftwareReleaseParser extends DefaultHandler {
    /**
     * Static, so it is shared by all parser instances and replaced at the start of each document.
     */
    private static QBW_XmlSoftwareReleaseResult xmlData;

    private String mApplicationName = "";
    private String mPlatformName = "";
    private String oriVersion = "";
    private boolean inApplication;
    private boolean inPlatform;
    private final StringBuilder text = new StringBuilder();

    public static QBW_XmlSoftwareReleaseResult getXMLData() {
        return xmlData;
    }

    public void setmApplicationName(String applicationName) {
        mApplicationName = applicationName;
    }

    public void setmPlatformName(String platformName) {
        mPlatformName = platformName;
    }

    public void setOriVersion(String version) {
        oriVersion = version;
    }

    @Override
    public void startDocument() {
        xmlData = new QBW_XmlSoftwareReleaseResult();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Without namespace awareness, SAX may report an empty localName, so the qualified name is
        // used instead.
        String name = localName.isEmpty() ? qName : localName;
        if (name.equals("Application")) {
            // The application name is compared ignoring case. An Application element without a
            // name attribute never matches, because equalsIgnoreCase(null) is false.
            inApplication = mApplicationName.equalsIgnoreCase(attributes.getValue("name"));
        } else if (name.equals("Platform")) {
            // A Platform element counts only inside a matching Application, so a same-named
            // platform under another application is ignored.
            inPlatform = inApplication && mPlatformName.equalsIgnoreCase(attributes.getValue("name"));
        }
        // Text is reset at every start tag, so at a leaf's end tag the buffer holds only that
        // leaf's text, even when SAX delivers it over several characters calls.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName.isEmpty() ? qName : localName;
        // Trimming drops whitespace and line breaks around the value, so a padded "  1.2.3\n" is
        // stored as "1.2.3".
        String value = text.toString().trim();
        if (inPlatform && name.equals("Version")) {
            xmlData.setNewVersion(value);
            // If several Version elements appear in the matching platform, the last one decides
            // both fields.
            xmlData.setHasNewVersion(compareVersion(value, oriVersion) > 0);
        } else if (inPlatform && name.equals("DownloadURL")) {
            // URLs accumulate in document order across the matching platform; none are removed or
            // deduplicated.
            xmlData.getDownloadUrlList().add(value);
        } else if (name.equals("Platform")) {
            inPlatform = false;
        } else if (name.equals("Application")) {
            inApplication = false;
        }
    }

    /** Compares dotted version numbers part by part: above 0 when a is newer than b. */
    static int compareVersion(String a, String b) {
        // Missing trailing parts count as 0, so "1.2" equals "1.2.0". For "1.10" against "1.9",
        // the second parts compare 10 > 9, giving 1, where a string comparison would say
        // otherwise.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            // Non-digits are stripped before parsing, so "3b" reads as 3. A part with no digits,
            // or too many digits for an int, throws NumberFormatException and counts as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
