/*
 * Holds six string values, one per app folder, each with a plain getter and setter that neither
 * checks nor converts its input. The fields are package-private, so other classes in this package
 * can read or write them without the accessors. Each one stays null until it is set.
 */
package com.zendavel.qsirch.util;

public class QnapAppFolder {
    String Qfile;

    String Qvideo;

    String Qphoto;

    String Qmusic;

    String Qmail;

    String QNote;

    public String getQfile() {
        return Qfile;
    }

    public void setQfile(String Qfile) {
        this.Qfile = Qfile;
    }

    public String getQvideo() {
        return Qvideo;
    }

    public void setQvideo(String Qvideo) {
        this.Qvideo = Qvideo;
    }

    public String getQphoto() {
        return Qphoto;
    }

    public void setQphoto(String Qphoto) {
        this.Qphoto = Qphoto;
    }

    public String getQmusic() {
        return Qmusic;
    }

    public void setQmusic(String Qmusic) {
        this.Qmusic = Qmusic;
    }

    public String getQmail() {
        return Qmail;
    }

    public void setQmail(String Qmail) {
        this.Qmail = Qmail;
    }

    public String getQNote() {
        return QNote;
    }

    public void setQNote(String QNote) {
        this.QNote = QNote;
    }
}
