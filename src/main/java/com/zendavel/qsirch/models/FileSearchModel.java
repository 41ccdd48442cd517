package com.zendavel.qsirch.models;

import com.lanmetro.common.library.datastruct.QCL_Session;

import java.io.Serializable;
import java.util.Date;

/**
 * A downloaded file in the offline list: its local path, size, modification date, the app it opens with
 * ("com.zendavel.qsirch" = this app) and the session it came from. The type is the path's extension.
 */
public class FileSearchModel implements Serializable {
    private String filePath;
    private long fileSize;
    private Date fileModifiedDate;
    private String fileApp;
    private transient QCL_Session qclSession;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public Date getFileModifiedDate() {
        return fileModifiedDate;
    }

    public void setFileModifiedDate(Date fileModifiedDate) {
        this.fileModifiedDate = fileModifiedDate;
    }

    public String getFileApp() {
        return fileApp;
    }

    public void setFileApp(String fileApp) {
        this.fileApp = fileApp;
    }

    public String getFileType() {
        return filePath.substring(filePath.lastIndexOf('.') + 1);
    }

    public QCL_Session getQclSession() {
        return qclSession;
    }

    public void setQclSession(QCL_Session qclSession) {
        this.qclSession = qclSession;
    }
}
