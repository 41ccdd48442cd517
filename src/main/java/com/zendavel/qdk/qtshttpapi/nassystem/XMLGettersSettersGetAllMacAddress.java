/*
 * SAX callbacks that gather MAC addresses from a response. Every macAddress element is appended to
 * macAddressList, and the first non-empty one is kept in macAddress. Elements named eth0, eth1 and
 * so on, seen while inside AllMacAddress, go to allMacAddressList. Only indexes below
 * NetworkNumber count, so NetworkNumber must end before those elements do.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersGetAllMacAddress implements QCL_BaseSaxXMLParser {
	private int networkNumber = 0;
	private ArrayList<String> macAddressList = new ArrayList<String>();
	private ArrayList<String> allMacAddressList = new ArrayList<String>();
	private String macAddress = "";
	private boolean inItem = false;

	@Override
	public void parserStartElement(String uri, String localName, String qName, String value) {
		if (localName.equalsIgnoreCase("AllMacAddress")) {
			// Each AllMacAddress start replaces the list, so only the last such block survives one
			// parse.
			allMacAddressList = new ArrayList<String>();
			inItem = true;

		}

	}

	@Override
	public void parserEndElement(String uri, String localName, String qName, String value) {
		if (localName.equalsIgnoreCase("NetworkNumber")) {
			// Integer.parseInt throws NumberFormatException when the element text is not a plain
			// integer.
			setNetworkNumber(Integer.parseInt(value));
		} else if (localName.equalsIgnoreCase("macAddress")) {
			// An empty value leaves the slot open, so the next macAddress can still fill it. The
			// empty value is still appended to the list.
			if (getMacAddress() == null || getMacAddress().length() == 0) {
				setMacAddress(value);
			}
			macAddressList.add(value);
		} else if (localName.equalsIgnoreCase("AllMacAddress")) {
			inItem = false;
		}
		if (getNetworkNumber() > 0) {
			for (int index = 0; index < getNetworkNumber(); index++) {
				// With NetworkNumber 2, eth0 and eth1 are collected and eth2 is ignored. The match
				// is case-insensitive.
				if (localName.equalsIgnoreCase("eth" + String.valueOf(index)) && inItem) {
					allMacAddressList.add(value);
				}
			}
		}
	}

	public int getNetworkNumber() {
		return networkNumber;
	}

	public void setNetworkNumber(int networkNumber) {
		this.networkNumber = networkNumber;
	}

	public ArrayList<String> getAllMacAddressList() {
		return allMacAddressList;
	}

	public void setAllMacAddressList(ArrayList<String> allMacAddressList) {
		this.allMacAddressList = allMacAddressList;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public ArrayList<String> getMacAddressList() {
		return macAddressList;
	}

	public void setMacAddressList(ArrayList<String> macAddressList) {
		this.macAddressList = macAddressList;
	}
}
