/*
 * Size filter made of three raw strings: compare, number and bytes. Nothing here parses or
 * validates them, so any numeric conversion is left to whoever reads them.
 */
package com.zendavel.qsirch.models;

public class CustomSize {
    private String compare;
    private String number;
    private String bytes;

    public String getCompare() {
        return compare;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBytes() {
        return bytes;
    }

    public void setBytes(String bytes) {
        this.bytes = bytes;
    }
}
