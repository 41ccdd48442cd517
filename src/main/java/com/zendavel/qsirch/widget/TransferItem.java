/*
 * Holds the state of one entry in a transfer list. This covers a status code from the constants
 * below, a list type that separates task rows from the incomplete and completed section headers,
 * and file, path, time, image and collection strings. It is a plain mutable holder with only
 * getters and setters, except that the status lives in the public field mTransferStatus.
 */
package com.zendavel.qsirch.widget;

import com.lanmetro.common.library.datastruct.QCL_Session;

public class TransferItem {
    /**
     * Status codes stored in mTransferStatus. The numbers do not follow the stages of a transfer
     * (DOWNLOADING is 4, after DONE_FAILED at 3), so compare statuses by equality, not by range.
     * Codes 7 to 11 name specific failure causes, kept apart from the general DONE_FAILED.
     */
    public static final int WAITING = 0;
    public static final int UPLOADING = 1;
    public static final int DONE_SUCCESS = 2;
    public static final int DONE_FAILED = 3;
    public static final int DOWNLOADING = 4;
    public static final int STOPPED = 5;
    public static final int SKIPPED = 6;
    public static final int DONE_FAILED_WIFI_ONLY = 7;
    public static final int DONE_FAILED_PERMISSION_DENIED = 8;
    public static final int DONE_FAILED_AUTHENTICATION_FAILURE = 9;
    public static final int DONE_FAILED_SSLCERTIFICATE_FAILURE = 10;
    public static final int DONE_FAILED_INSUFFICIENTSPACE_FAILURE = 11;

    /**
     * Values for listType: a task row, or the header of the incomplete or completed section.
     * Because listType starts at 0, an item counts as a task row unless setListType says
     * otherwise.
     */
    public static final int LIST_TYPE_TASK = 0;
    public static final int LIST_TYPE_INCOMPLETE_HEADER = 1;
    public static final int LIST_TYPE_COMPLETED_HEADER = 2;

    private int mediaType = 0;
    /**
     * Public and without accessors, so callers read and write the status directly; a new item
     * starts as WAITING.
     */
    public int mTransferStatus = WAITING;
    /**
     * String fields start as empty strings, so their getters return non-null values unless a
     * setter was passed null.
     */
    private String extention = "";
    private String mDownloadDestPath = "";
    private String insertTime = "";
    private String completeTime = "";
    private String mImageUrl = "";
    private String mImageloader_FileID = "";
    private String originalPath="";
    private String fileId="";
    private String time="";
    private String path = "";
    private String destName = "";
    private String mTargetPath  = "";
    /**
     * These flags start false. convertFileExist and hasSubFolder are changed only through their
     * setters below.
     */
    private boolean convertFileExist = false;
    private boolean isLocalFile = false;
    private boolean hasSubFolder = false;
    private String collectionName = "";
    private String collectionId = "";

    private String displayUploadTargetPath = "";
    private String Filename = "";
    /**
     * Stays null until setQclSession is called; getQclSession returns it as stored.
     */
    private QCL_Session qclSession =null;
    private String prefix = "";
    /**
     * Kept as a long so sizes beyond the int range fit; starts at 0.
     */
    private long fileSize = 0;
    private int listType = 0;
    private String mUserPolicy = "0";

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        this.Filename = filename;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public void setDownloadDestPath(String destPath)
    {
        mDownloadDestPath = destPath;
    }

    /**
     * Maps a stored null to an empty string, so after setDownloadDestPath(null) this returns "".
     * getTargetPath does the same, while the other string getters return whatever was stored.
     */
    public String getDownloadDestPath()
    {
        return (mDownloadDestPath == null) ? "" : mDownloadDestPath;
    }

    public String getUserPolicy() {
        return mUserPolicy;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getImageloader_FileID() {
        return mImageloader_FileID;
    }

    public void setImageloader_FileID(String mImageloader_FileID) {
        this.mImageloader_FileID = mImageloader_FileID;
    }

    public void setOriginalPath(String OriginalPath)  {
        originalPath = OriginalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDestFileName(String destName)
    {
        this.destName = destName;
    }

    public String getDestFileName()
    {
        return destName;
    }

    /**
     * Expects one of the LIST_TYPE_ constants; the value is stored without any check.
     */
    public void setListType(int listType)
    {
        this.listType = listType;
    }

    public int getListType()
    {
        return listType;
    }

    public void setTargetPath(String mTargetPath ) {
        this.mTargetPath = mTargetPath ;
    }

    public String getTargetPath() {
        return (mTargetPath  == null) ? "" : mTargetPath ;
    }

    public void setConvertFileExist(boolean convertFileExist)
    {
        this.convertFileExist = convertFileExist;
    }

    public boolean isConvertFileExist()
    {
        return convertFileExist;
    }
    public void setHasSubFolder(boolean hasSubFolder)
    {
        this.hasSubFolder = hasSubFolder;
    }

    public boolean hasSubFolder()
    {
        return hasSubFolder;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getDisplayUploadTargetPath() {
        return displayUploadTargetPath;
    }

    public void setDisplayUploadTargetPath(String displayUploadTargetPath) {
        this.displayUploadTargetPath = displayUploadTargetPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public QCL_Session getQclSession() {
        return qclSession;
    }

    public void setQclSession(QCL_Session qclSession) {
        this.qclSession = qclSession;
    }
}
