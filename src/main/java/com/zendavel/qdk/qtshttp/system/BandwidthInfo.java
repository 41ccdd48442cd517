package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

/** The traffic of one network interface (rx/tx as the NAS reports them), with the ids and names it goes by. */
public class BandwidthInfo {

    private final ArrayList<String> idList = new ArrayList<>();
    private final ArrayList<String> nameList = new ArrayList<>();
    private String rx = "";
    private String tx = "";

    public ArrayList<String> getIdList() {
        return idList;
    }

    public ArrayList<String> getNameList() {
        return nameList;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }
}
