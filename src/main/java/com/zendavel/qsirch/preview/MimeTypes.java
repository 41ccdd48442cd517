/*
 * Answers three questions about a file name or extension: its MIME type, whether the app's own
 * viewer or player takes it, and which icon to draw. A lookup lower-cases the extension, then
 * tries SUPPORTED_MEDIA, then OTHERS, then the platform's MimeTypeMap, so the two tables override
 * the platform for the extensions they hold. The file-based helpers take the text after the last
 * dot of the name and send it down the same path. Only SUPPORTED_MEDIA decides what is supported;
 * OTHERS only supplies types and icons.
 */
package com.zendavel.qsirch.preview;

import android.webkit.MimeTypeMap;

import com.zendavel.qsirch.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Maps file extensions to MIME types and icons. "Supported media" are the image, video and audio formats the built-in
 * viewer and player open; their media type is 2 image, 1 video, 0 audio (-1 for anything else).
 */
public class MimeTypes {
    /**
     * Extension to MIME type for the supported formats; its keys decide support by extension and
     * its values decide support by MIME type.
     */
    private static final HashMap<String, String> SUPPORTED_MEDIA = new HashMap<>();
    /**
     * Types known here but never counted as supported media, even image ones such as tiff and
     * heic.
     */
    private static final HashMap<String, String> OTHERS = new HashMap<>();

    static {
        for (String e : new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp"}) {
            // jpg maps to image/jpeg rather than image/jpg, so both jpg and jpeg give image/jpeg.
            SUPPORTED_MEDIA.put(e, "image/" + (e.equals("jpg") ? "jpeg" : e));
        }
        for (String e : new String[]{"mp4", "m4v", "mkv", "webm", "3gp", "avi", "mov", "wmv", "flv", "mpg", "mpeg", "ts"}) {
            SUPPORTED_MEDIA.put(e, "video/" + e);
        }
        for (String e : new String[]{"mp3", "m4a", "aac", "wav", "flac", "ogg", "wma"}) {
            SUPPORTED_MEDIA.put(e, "audio/" + e);
        }
        // Replaces the audio/mp3 the loop above wrote, so isSupportedMediaByMimeType("audio/mp3")
        // is false and isSupportedMediaByMimeType("audio/mpeg") is true.
        SUPPORTED_MEDIA.put("mp3", "audio/mpeg");
        SUPPORTED_MEDIA.put("mp4", "video/mp4");
        OTHERS.put("txt", "text/plain");
        OTHERS.put("htm", "text/html");
        OTHERS.put("html", "text/html");
        OTHERS.put("pdf", "application/pdf");
        OTHERS.put("eml", "message/rfc822");
        OTHERS.put("doc", "application/msword");
        OTHERS.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        OTHERS.put("xls", "application/vnd.ms-excel");
        OTHERS.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        OTHERS.put("ppt", "application/vnd.ms-powerpoint");
        OTHERS.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        OTHERS.put("tif", "image/tiff");
        OTHERS.put("tiff", "image/tiff");
        OTHERS.put("heic", "image/heic");
    }

    public static String getMimeTypeByExtension(String ext) {
        if (ext == null) {
            return null;
        }
        // Locale.ENGLISH makes the lower-casing the same in every device language, so "JPG"
        // becomes "jpg" and matches the tables.
        ext = ext.toLowerCase(Locale.ENGLISH);
        String mime = SUPPORTED_MEDIA.containsKey(ext) ? SUPPORTED_MEDIA.get(ext) : OTHERS.get(ext);
        // The platform map is asked only when neither table knows the extension, and it may itself
        // give null.
        return mime != null ? mime : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static String getMimeTypeByFile(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts: "clip.final.MP4" gives "MP4", and "README"
        // gives null.
        return dot < 0 ? null : getMimeTypeByExtension(name.substring(dot + 1));
    }

    public static boolean isMediaByMimeType(String mimeType) {
        return mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/") || mimeType.startsWith("audio/"));
    }

    public static boolean isSupportedMediaByMimeType(String mimeType) {
        // containsValue scans every table value and compares whole type strings; "image/tiff" is
        // false because tiff lives in OTHERS.
        return mimeType != null && SUPPORTED_MEDIA.containsValue(mimeType);
    }

    public static boolean isSupportedMediaByExtension(String ext) {
        return ext != null && SUPPORTED_MEDIA.containsKey(ext.toLowerCase(Locale.ENGLISH));
    }

    public static boolean isSupportedMediaByFile(File file) {
        return isSupportedMediaByMimeType(getMimeTypeByFile(file));
    }

    public static int getMediaType(String ext) {
        // An unsupported extension becomes "", so the chain below returns -1 without a null check;
        // "PNG" gives image/png and 2, while "pdf" gives -1.
        String mime = isSupportedMediaByExtension(ext) ? getMimeTypeByExtension(ext) : "";
        return mime.startsWith("image/") ? 2 : mime.startsWith("video/") ? 1 : mime.startsWith("audio/") ? 0 : -1;
    }

    public static boolean isPictureByFile(File file) {
        String mime = getMimeTypeByFile(file);
        return mime != null && mime.startsWith("image/");
    }

    public static boolean isVideoByFile(File file) {
        String mime = getMimeTypeByFile(file);
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isAudioByFile(File file) {
        String mime = getMimeTypeByFile(file);
        return mime != null && mime.startsWith("audio/");
    }

    public static int getMediaIconForMimeType(String mimeType) {
        if (mimeType.startsWith("image/")) {
            return R.drawable.ic_filetype_image;
        }
        return mimeType.startsWith("video/") ? R.drawable.ic_filetype_video : R.drawable.ic_filetype_audio;
    }

    public static int getIconForExt(String ext) {
        String mime = getMimeTypeByExtension(ext);
        // Media types are checked before the switch, so "heic" or "tif", typed as images in
        // OTHERS, get the image icon although they are not supported media.
        if (isMediaByMimeType(mime)) {
            return getMediaIconForMimeType(mime);
        }
        // msg has no entry in either table, so its email icon comes only from this switch, unless
        // the platform map types it as media.
        switch (ext == null ? "" : ext.toLowerCase(Locale.ENGLISH)) {
            case "pdf": return R.drawable.ic_filetype_pdf;
            case "doc": case "docx": return R.drawable.ic_filetype_word;
            case "xls": case "xlsx": return R.drawable.ic_filetype_excel;
            case "ppt": case "pptx": return R.drawable.ic_filetype_ppt;
            case "eml": case "msg": return R.drawable.ic_filetype_email;
            case "txt": return R.drawable.ic_filetype_doc;
            default: return R.drawable.ic_filetype_unknown;
        }
    }
}
