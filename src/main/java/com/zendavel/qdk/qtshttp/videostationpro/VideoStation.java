/*
 * Declares the video-service calls as one interface with no bodies: collection counts (overall or
 * within a shared folder path), collection removal and settings, per-video setters keyed by a
 * VSMediaEntry, trash clearing, transcoding, seek lookup, media info and the renderer list. Every
 * call takes a QtsHttpCancelController and declares a plain Exception, so callers have to catch
 * broadly.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;

import java.util.ArrayList;

/**
 * A NAS video service session: the calls that QtsSystemAPI's video methods make on it. This app opens no video
 * service (its login keeps only the system session), so nothing here implements it.
 */
public interface VideoStation {

    /** A count answer of the video service. */
    interface CollectionCount {
        /**
         * The only value a count answer exposes; both count calls return it.
         */
        int getCollectionCount();
    }

    QCL_DomainIPList getDomainIPList(QtsHttpCancelController cancel) throws Exception;

    CollectionCount getCollectionCount(int type, QtsHttpCancelController cancel) throws Exception;

    /**
     * Same count as getCollectionCount, narrowed by a shared folder and a path within it.
     */
    CollectionCount getSearchCollectionCount(int type, int shareFolder, String path, QtsHttpCancelController cancel) throws Exception;

    void removeCollection(String collectionId, QtsHttpCancelController cancel) throws Exception;

    void setTitle(VSMediaEntry entry, String title, QtsHttpCancelController cancel) throws Exception;

    void setClassification(VSMediaEntry entry, int type, QtsHttpCancelController cancel) throws Exception;

    void setRating(VSMediaEntry entry, String rating, QtsHttpCancelController cancel) throws Exception;

    void setColorLabel(VSMediaEntry entry, int label, QtsHttpCancelController cancel) throws Exception;

    void setKeyword(VSMediaEntry entry, String keyword, QtsHttpCancelController cancel) throws Exception;

    void setComment(VSMediaEntry entry, String comment, QtsHttpCancelController cancel) throws Exception;

    void cleanTrashCan(QtsHttpCancelController cancel) throws Exception;

    void upgradeCollectionSetting(String collectionId, VSCollectionConfig config, QtsHttpCancelController cancel) throws Exception;

    void addVideoTranscode(VSMediaEntry entry, int fileSize, int type, QtsHttpCancelController cancel) throws Exception;

    long getSeekStartTime(VSMediaEntry entry, long seek, QtsHttpCancelController cancel) throws Exception;

    VSMediaEntry getMediaInfo(VSMediaEntry entry, QtsHttpCancelController cancel) throws Exception;

    /**
     * Each listed renderer carries its playback state through getPlayerStatusEntry.
     */
    ArrayList<VSDMCEntry> getDMCRemoteDeviceList(QtsHttpCancelController cancel) throws Exception;
}
