/*
 * SAX callbacks that build one BandwidthInfo per item element. While an item is open, every id and
 * name is appended to that entry's lists, so one item may carry several of each, and rx and tx are
 * set on it. At the item end tag the entry joins ethList and eth_count goes up, so the count
 * tracks completed items instead of being read from the XML.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.zendavel.qdk.qtshttp.system.BandwidthInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersQSM40NetworkUtilization implements QCL_BaseSaxXMLParser {

	private boolean inItem = false; 
	/**
	 * Counts items added. It equals the size of ethList unless a setter has changed either one.
	 */
	private int eth_count = 0; 
	/**
	 * Null until the first item start tag, so getEthList returns null when the response has no
	 * items.
	 */
	private ArrayList<BandwidthInfo> ethList = null; 
	private BandwidthInfo ethInfo = null;  
	
	
	public XMLGettersSettersQSM40NetworkUtilization() { }
	
	
	/********************************************************************
	 * 
	 * @see com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser#parserStartElement(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 * 
	 ********************************************************************/
	@Override
	public void parserStartElement(String uri, String localName, String qName, String value) {
		// A start tag with null text is skipped, so such an item opens no entry, and its id, name,
		// rx and tx are dropped.
		if (null == value || null == localName) { return; }
		
		if(localName.equalsIgnoreCase("item")) {
			inItem = true;
			if (null == ethList) {
				ethList = new ArrayList<BandwidthInfo>(); 
			}
			// A nested item start replaces ethInfo, and the outer entry is then never added.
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
		
		if (localName.equalsIgnoreCase("id")) {
			if (inItem) {
				// Appends rather than overwrites, so repeated id elements inside one item are all
				// kept in order.
				ethInfo.getIdList().add(value); // added current id
			}
		}
		
		else if (localName.equalsIgnoreCase("name")) {
			if (inItem) {
				ethInfo.getNameList().add(value); // added current name
			}
		} 		
		
		else if (localName.equalsIgnoreCase("rx")) {
			if (inItem) { 
				ethInfo.setRx(value);
			}
		} 
		
		else if(localName.equalsIgnoreCase("tx")) {
			if (inItem) {
				ethInfo.setTx(value);
			}
		} 
		
		else if(localName.equalsIgnoreCase("item")) {
			if (inItem) {  
				ethList.add(ethInfo); // added current eth
				inItem = false;
				// For a response with three item elements, eth_count ends at 3 and ethList holds
				// three entries.
				eth_count ++; 
			} 
		}
		
	}	
	
	
	
	/**********************************************************************
	 *	Getters/Setters definition
	 */
	
	// eth_count
	public int getEth_count() {
		return eth_count;
	}
	public void setEth_count(int eth_count) {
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
