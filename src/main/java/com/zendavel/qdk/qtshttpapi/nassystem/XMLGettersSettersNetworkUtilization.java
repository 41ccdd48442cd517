/*
 * SAX callbacks that turn each element whose name starts with "eth" into a BandwidthInfo. rx and
 * tx values seen while such an entry is open are set on it. When its end tag arrives the entry is
 * appended to ethList. eth_count is stored as the text of its element, not counted from the
 * entries.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.zendavel.qdk.qtshttp.system.BandwidthInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersNetworkUtilization implements QCL_BaseSaxXMLParser {

	/**
	 * True from an eth start tag until the matching end tag adds the entry. It gates which rx and
	 * tx values are kept.
	 */
	private boolean inEth = false; 
	private String eth_count = ""; 
	/**
	 * Stays null until the first eth start tag, so getEthList returns null for a response without
	 * one.
	 */
	private ArrayList<BandwidthInfo> ethList = null; 
	private BandwidthInfo ethInfo = null;  
	
	
	public XMLGettersSettersNetworkUtilization() { }
	
	
	/********************************************************************
	 * 
	 * @see com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser#parserStartElement(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 * 
	 ********************************************************************/
	@Override
	public void parserStartElement(String uri, String localName, String qName, String value) {
		// Events with null text or name are skipped entirely, including eth start tags.
		if (null == value || null == localName) { return; }
		
		// The prefix test is case-sensitive, unlike the equalsIgnoreCase matches at the end tag.
		// "eth_count" also has this prefix, so its start tag opens a fresh entry, while its end
		// tag is handled by the first branch below and is never appended.
		if(localName.startsWith("eth")) {
			inEth = true;
			if (null == ethList) {
				ethList = new ArrayList<BandwidthInfo>(); 
			}
			ethInfo = new BandwidthInfo(); 
		}
		
		
	}

	/********************************************************************
	 * 
	 * @see com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser#parserEndElement(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 * 
	 ********************************************************************/
	@Override
	public void parserEndElement(String uri, String localName, String qName, String value) {
		if (null == value || null == localName) { return; }
		
		if (localName.equalsIgnoreCase("eth_count")) {
			setEth_count(value); 
		}else if (localName.equalsIgnoreCase("rx")) {
			// rx or tx outside an open eth entry is dropped.
			if (inEth) { 
				ethInfo.setRx(value);
			}
		} else if(localName.equalsIgnoreCase("tx")) {
			if (inEth) {
				ethInfo.setTx(value);
			}
		} else if(localName.startsWith("eth")) {
			// The flag stops a second end tag from appending the same entry again.
			if (inEth) {  
				ethList.add(ethInfo); // added current eth
				inEth = false;
			} 
		}
		
	}	
	
	
	
	/**********************************************************************
	 *	Getters/Setters definition
	 */
	
	// inEth
	public boolean isInEth() {
		return inEth;
	}
	public void setInEth(boolean inEth) {
		this.inEth = inEth;
	}
	
	// eth_count
	public String getEth_count() {
		return eth_count;
	}
	public void setEth_count(String eth_count) {
		this.eth_count = eth_count;
	}
	
	// ethList
	public ArrayList<BandwidthInfo> getEthList() {
		return ethList;
	}
	public void setEthList(ArrayList<BandwidthInfo> ethList) {
		this.ethList = ethList;
	}
	
	// ethInfo
	public BandwidthInfo getEthInfo() {
		return ethInfo;
	}
	public void setEthInfo(BandwidthInfo ethInfo) {
		this.ethInfo = ethInfo;
	}
	
}
