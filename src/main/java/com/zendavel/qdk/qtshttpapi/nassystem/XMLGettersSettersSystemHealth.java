/*
 * Collects a system-health XML response into a SysHealthInfo that holds one SysHealthEntry per
 * item element, driven by the start and end callbacks of a SAX-style parser. Opening sysHealth
 * creates a fresh SysHealthInfo, and opening item creates a fresh SysHealthEntry. Closing a child
 * element copies its text into whichever object the two flags say is open, and closing item
 * appends the entry to the info. The flags and the two current objects are shared between the
 * callbacks, so each callback relies on the state left by earlier ones and calls must arrive in
 * document order; after the parse, getSysHealthInfo returns the result.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

public class XMLGettersSettersSystemHealth implements QCL_BaseSaxXMLParser {
    /**
     * True from the start of sysHealth until the first status closes; it decides whether a status
     * belongs to the whole report or to an item.
     */
    boolean inSysHealth = false;
    /**
     * True between the start and end of an item; child values that close outside an item are
     * dropped.
     */
    boolean inItem = false;
    private String status = "";
    private String type = "";
    private String eventID = "";
    private String fanNO = "";
    private String hostNO = "";
    private String hddNO = "";
    private String volumeStat = "";
    private String volumeDisks = "";
    private String volumeValue = "";
    private String powerNO = "";
    private String poolID = "";
    private String raidID = "";
    /**
     * Result of the parse: null until a sysHealth element opens, and replaced by a new object each
     * time one opens.
     */
    SysHealthInfo sysHealthInfo = null;
    /**
     * Entry currently being filled; a new item start replaces it, and the previous entry is added
     * to the report only if its item closed first.
     */
    SysHealthEntry sysHealthEntry = null;

    @Override
    public void parserStartElement(String uri, String localName, String qName, String value) {
        // Elements are acted on only when the parser passes a non-null value, and names are
        // matched ignoring case, so SYSHEALTH and sysHealth both count.
        if (value != null) {
            if (localName != null) {
                if (localName.equalsIgnoreCase("sysHealth")){
                    inSysHealth = true;
                    sysHealthInfo = new SysHealthInfo();
                } else if(localName.equalsIgnoreCase("item")){
                    inItem = true;
                    sysHealthEntry = new SysHealthEntry();
                }
            }
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        if (value != null) {
            if (localName != null) {
                // The first status after sysHealth opens is the overall status and clears
                // inSysHealth. For example, sysHealth, status OK, item, status Warning gives the
                // report OK and the item Warning. A status that closes before that clear goes to
                // the report even inside an item.
                if(localName.equalsIgnoreCase("status")){
                    if(inSysHealth){
                        sysHealthInfo.setSysHealthStatus(value);
                        inSysHealth = false;
                    } else if(inItem){
                        sysHealthEntry.setStatus(value);
                    }
                } else if(localName.equalsIgnoreCase("type")){
                    if(inItem){
                        sysHealthEntry.setType(value);
                    }
                } else if(localName.equalsIgnoreCase("eventID")){
                    if(inItem){
                        sysHealthEntry.setEventID(value);
                    }
                } else if(localName.equalsIgnoreCase("fanNO")){
                    if(inItem){
                        sysHealthEntry.setFanNO(value);
                    }
                } else if(localName.equalsIgnoreCase("hostNO")){
                    if(inItem){
                        sysHealthEntry.setHostNO(value);
                    }
                } else if(localName.equalsIgnoreCase("hddNO")){
                    if(inItem){
                        sysHealthEntry.setHddNO(value);
                    }
                } else if(localName.equalsIgnoreCase("volumeStat")){
                    if(inItem){
                        sysHealthEntry.setVolumeStat(value);
                    }
                } else if(localName.equalsIgnoreCase("volumeDisks")){
                    if(inItem){
                        sysHealthEntry.setVolumeDisks(value);
                    }
                } else if(localName.equalsIgnoreCase("volumeValue")){
                    if(inItem){
                        sysHealthEntry.setVolumeValue(value);
                    }
                } else if(localName.equalsIgnoreCase("powerNO")){
                    if(inItem){
                        sysHealthEntry.setPowerNO(value);
                    }
                } else if(localName.equalsIgnoreCase("poolID")){
                    if(inItem){
                        sysHealthEntry.setPoolID(value);
                    }
                } else if(localName.equalsIgnoreCase("raidID")){
                    if(inItem){
                        sysHealthEntry.setRaidID(value);
                    }
                } else if(localName.equalsIgnoreCase("interfaceMember")){
                    if(inItem){
                        sysHealthEntry.setInterfaceMember(value);
                    }
                } else if(localName.equalsIgnoreCase("item")){
                    if(inItem){
                        // Closing item appends the entry and clears inItem, so later fields are
                        // ignored until the next item opens; sysHealth must have opened first,
                        // since sysHealthInfo is used here.
                        sysHealthInfo.addSysHealthEntry(sysHealthEntry);
                        inItem = false;
                    }
                }
            }
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getFanNO() {
        return fanNO;
    }

    public void setFanNO(String fanNO) {
        this.fanNO = fanNO;
    }

    public String getHostNO() {
        return hostNO;
    }

    public void setHostNO(String hostNO) {
        this.hostNO = hostNO;
    }

    public String getHddNO() {
        return hddNO;
    }

    public void setHddNO(String hddNO) {
        this.hddNO = hddNO;
    }

    public String getVolumeStat() {
        return volumeStat;
    }

    public void setVolumeStat(String volumeStat) {
        this.volumeStat = volumeStat;
    }

    public String getVolumeDisks() {
        return volumeDisks;
    }

    public void setVolumeDisks(String volumeDisks) {
        this.volumeDisks = volumeDisks;
    }

    public String getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(String volumeValue) {
        this.volumeValue = volumeValue;
    }

    public String getPowerNO() {
        return powerNO;
    }

    public void setPowerNO(String powerNO) {
        this.powerNO = powerNO;
    }

    public String getPoolID() {
        return poolID;
    }

    public void setPoolID(String poolID) {
        this.poolID = poolID;
    }

    public String getRaidID() {
        return raidID;
    }

    public void setRaidID(String raidID) {
        this.raidID = raidID;
    }

    /**
     * Entries reach the report only when each item closes, so this is complete only after the end
     * callbacks for the whole document have run.
     */
    public SysHealthInfo getSysHealthInfo() {
        return sysHealthInfo;
    }

    /**
     * A value set here before parsing is replaced as soon as a sysHealth element opens.
     */
    public void setSysHealthInfo(SysHealthInfo sysHealthInfo) {
        this.sysHealthInfo = sysHealthInfo;
    }

    /**
     * After a full parse this is the last entry opened, which is also the last one added if its
     * item closed.
     */
    public SysHealthEntry getSysHealthEntry() {
        return sysHealthEntry;
    }

    /**
     * A value set here is replaced when the next item element opens.
     */
    public void setSysHealthEntry(SysHealthEntry sysHealthEntry) {
        this.sysHealthEntry = sysHealthEntry;
    }
}
