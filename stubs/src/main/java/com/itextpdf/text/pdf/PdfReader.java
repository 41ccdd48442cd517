package com.itextpdf.text.pdf;

import java.io.IOException;
import java.util.HashMap;

/**
 * Stand-in for the PDF reader of an AGPL PDF library that is not used here: the members the app
 * calls, handed on to OpenPDF's reader (com.github.librepdf:openpdf).
 */
public class PdfReader {

    private final HashMap<String, String> mInfo;

    /** Reads the PDF's info dictionary (Author, Title, ...); throws IOException if unreadable. */
    public PdfReader(String filename) throws IOException {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(filename);
        try {
            mInfo = new HashMap<>(reader.getInfo());
        } finally {
            reader.close();
        }
    }

    public HashMap<String, String> getInfo() {
        return mInfo;
    }
}
