/*
 * Pairs an overall health status string with a list of SysHealthEntry items. The list starts empty
 * rather than null, so entries can be added at once.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SysHealthInfo {
	String sysHealthStatus = "";
	ArrayList<SysHealthEntry> sysHealthEntryArrayList = new ArrayList<SysHealthEntry>();

	public String getSysHealthStatus() {
		return sysHealthStatus;
	}

	public void setSysHealthStatus(String sysHealthStatus) {
		this.sysHealthStatus = sysHealthStatus;
	}

	public ArrayList<SysHealthEntry> getSysHealthEntryArrayList() {
		return sysHealthEntryArrayList;
	}

	public void setSysHealthEntryArrayList(ArrayList<SysHealthEntry> sysHealthEntryArrayList) {
		this.sysHealthEntryArrayList = sysHealthEntryArrayList;
	}

	/**
	 * If setSysHealthEntryArrayList stored null, the entry is dropped and only a debug line is
	 * logged. Nothing is thrown.
	 */
	public void addSysHealthEntry(SysHealthEntry entry) {
		if (sysHealthEntryArrayList != null) {
			sysHealthEntryArrayList.add(entry);
		} else {
			DebugLog.log("sysHealthEntryArrayList is null");
		}

	}
}
