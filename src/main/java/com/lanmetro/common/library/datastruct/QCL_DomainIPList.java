/*
 * Holds the addresses and ports one NAS reports and turns them into the shapes other classes use:
 * a flat array of every non-empty address, and an address-to-itself map like the one QCL_Server
 * keeps for local IPs. Fields start as empty strings and lists, not null, so the getters work
 * before any setter runs.
 */
package com.lanmetro.common.library.datastruct;

import java.util.ArrayList;
import java.util.HashMap;

/** The addresses and ports a NAS reports for itself (get_domain_ip_list). */
public class QCL_DomainIPList {

    private ArrayList<String> lanIPs = new ArrayList<>();
    private String myCloudNas = "";
    private String extIP = "";
    private ArrayList<String> ddnsList = new ArrayList<>();
    private String innerPort = "";
    private String innerPortSsl = "";
    private String externalPort = "";
    private String externalPortSsl = "";

    /**
     * Copies references, not contents, so afterwards both objects share the same LAN and DDNS
     * lists and a change to either list shows in both.
     */
    public void setDomainIPList(QCL_DomainIPList list) {
        lanIPs = list.lanIPs;
        myCloudNas = list.myCloudNas;
        extIP = list.extIP;
        ddnsList = list.ddnsList;
        innerPort = list.innerPort;
        innerPortSsl = list.innerPortSsl;
        externalPort = list.externalPort;
        externalPortSsl = list.externalPortSsl;
    }

    /** Every non-empty address: LAN IPs, cloud name, external IP, DDNS names. */
    public String[] getDomainIPList() {
        // The result keeps this order: LAN IPs, cloud name, external IP, then DDNS names. For
        // example, LAN [a], cloud "", external b and DDNS [c] give [a, b, c]. Duplicates are kept.
        ArrayList<String> all = new ArrayList<>(lanIPs);
        all.add(myCloudNas);
        all.add(extIP);
        all.addAll(ddnsList);
        all.removeIf(s -> s == null || s.isEmpty());
        return all.toArray(new String[0]);
    }

    public ArrayList<String> getLanIPs() { return lanIPs; }
    public void setLanIPs(ArrayList<String> lanIPs) { this.lanIPs = lanIPs; }

    public HashMap<String, String> getLanIPsHashMap() {
        HashMap<String, String> map = new HashMap<>();
        // Each address maps to itself, so a repeated LAN IP leaves a single entry; this is the
        // same shape QCL_Server.setLocalIP takes.
        for (String ip : lanIPs) map.put(ip, ip);
        return map;
    }

    public String getMyCloudNas() { return myCloudNas; }
    public void setMyCloudNas(String myCloudNas) { this.myCloudNas = myCloudNas; }
    public String getExtIP() { return extIP; }
    public void setExtIP(String extIP) { this.extIP = extIP; }
    public ArrayList<String> getDdnsList() { return ddnsList; }
    public void setDdnsList(ArrayList<String> ddnsList) { this.ddnsList = ddnsList; }
    public String getInnerPort() { return innerPort; }
    public void setInnerPort(String port) { innerPort = port; }
    public String getInnerPortSsl() { return innerPortSsl; }
    public void setInnerPortSsl(String port) { innerPortSsl = port; }
    public String getExternalPort() { return externalPort; }
    public void setExternalPort(String port) { externalPort = port; }
    public String getExternalPortSsl() { return externalPortSsl; }
    public void setExternalPortSsl(String port) { externalPortSsl = port; }
}
