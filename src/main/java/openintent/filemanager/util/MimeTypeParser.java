/*
 * Walks a pull parser from its current event to the end of the document and copies the extension
 * and mimetype attributes of each type element into a new MimeTypes table. Elements lacking either
 * attribute are skipped. Because MimeTypes keys on the lowercased extension, a later entry for the
 * same extension replaces an earlier one.
 */
package openintent.filemanager.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a MimeTypes xml resource: &lt;type extension=".jpg" mimetype="image/jpeg"/&gt; entries.
 */
public class MimeTypeParser {

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        for (int event = in.getEventType(); event != XmlPullParser.END_DOCUMENT; event = in.next()) {
            if (event == XmlPullParser.START_TAG && "type".equals(in.getName())) {
                String extension = in.getAttributeValue(null, "extension");
                String mimeType = in.getAttributeValue(null, "mimetype");
                if (extension != null && mimeType != null)
                    mimeTypes.put(extension, mimeType);
            }
        }
        return mimeTypes;
    }
}
