/*
 * Carries a NAS's id, firmware version and two model names through plain getters and setters.
 */
package com.lanmetro.common.library.login;

/** What a login learnt about the NAS itself. */
public class QCL_NASRelatedInfo {

    /**
     * Each field starts as "", so a getter returns an empty string rather than null until a setter
     * stores something else, null included.
     */
    private String cuid = "";
    private String fwVersion = "";
    private String modelname = "";
    private String displayModelname = "";

    public String getCuid() { return cuid; }
    public void setCuid(String cuid) { this.cuid = cuid; }
    public String getFwVersion() { return fwVersion; }
    public void setFwVersion(String fwVersion) { this.fwVersion = fwVersion; }
    public String getModelname() { return modelname; }
    public void setModelname(String modelname) { this.modelname = modelname; }
    public String getDisplayModelname() { return displayModelname; }
    public void setDisplayModelname(String displayModelname) { this.displayModelname = displayModelname; }
}
