package openintent.filemanager.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * Extension to MIME type table (filled by MimeTypeParser from R.xml.mimetypes).
 */
public class MimeTypes {

    private final HashMap<String, String> mMimeTypes = new HashMap<>();

    /** extension with its dot, e.g. ".jpg". */
    public void put(String extension, String mimeType) {
        mMimeTypes.put(extension.toLowerCase(Locale.ENGLISH), mimeType);
    }

    // MIME type of a file name by its extension; the any-type pattern when unknown.
    public String getMimeType(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String type = dot < 0 ? null : mMimeTypes.get(filename.substring(dot).toLowerCase(Locale.ENGLISH));
        return type != null ? type : "*/*";
    }
}
