/*
 * Serializable state for one selectable tool value: display text, an optional custom value and
 * CustomSize, a key, an is_i18n flag, and checked and enabled flags changed through plain setters.
 */
package com.zendavel.qsirch.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * renaming fields makes previously serialized instances fail to deserialize.
 */
public class ToolValue implements Serializable {
    private String display;
    private String customValue;
    private boolean is_i18n;
    /**
     * A non-null customSize can be serialized only if CustomSize itself implements Serializable;
     * otherwise writing the object throws NotSerializableException.
     */
    private CustomSize customSize;
    private boolean isChecked;
    private boolean isEnabled;
    private String key;



    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean is_i18n() {
        return is_i18n;
    }

    public void setIs_i18n(boolean is_i18n) {
        this.is_i18n = is_i18n;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getCustomValue() {
        return customValue;
    }

    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }

    public CustomSize getCustomSize() {
        return customSize;
    }

    public void setCustomSize(CustomSize customSize) {
        this.customSize = customSize;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
