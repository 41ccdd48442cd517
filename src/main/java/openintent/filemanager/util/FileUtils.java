package openintent.filemanager.util;

import android.media.MediaMetadataRetriever;

/**
 * File helpers of the file-manager library used by the transfer screen.
 */
public class FileUtils {

    /** Duration in ms of a local video or audio file; 0 when it can't be read. */
    public static long getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
