package com.zendavel.login.common;

import com.lanmetro.common.library.datastruct.QCL_DomainIPList;

/** The addresses a NAS reported for itself, kept for building links to it. */
public class NasDomainInfo {

    private QCL_DomainIPList nasInfo;

    public void setNasInfo(QCL_DomainIPList nasInfo) { this.nasInfo = nasInfo; }
    public QCL_DomainIPList getNasInfo() { return nasInfo; }
}
