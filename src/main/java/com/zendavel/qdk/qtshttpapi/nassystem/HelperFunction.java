/*
 * Runs commands against a device's HTTP interface and reads values out of parsed XML or JSON
 * responses. Each Command_Execution overload builds a Command_SSL when withcode is true and a
 * plain Command otherwise, then returns what that object's execute gives for a "GET" call with the
 * supplied result controller. Most overloads log the command string first, cut off at the first
 * "&id=", so nothing from that marker onward reaches the log. The overloads differ in argument
 * order, in whether a QCL_Server or an isPost flag is passed through, and in whether they log
 * through DebugLog or android.util.Log.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import android.content.Context;
import android.util.Log;

import com.zendavel.qdk.qtshttpapi.util.Command;
import com.zendavel.qdk.qtshttpapi.util.Command_SSL;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HelperFunction {
	/**
	 * Returns 0 when getElementsByTagName yields null, otherwise the number of matching elements
	 * anywhere in the document.
	 */
	private int xmlNodeCount(Document doc, String TagName) {
		int count = 0;
		NodeList nlist = doc.getElementsByTagName(TagName);
		if (nlist != null) {
			count = nlist.getLength();
		}
		return count;
	}

	/**
	 * Scans every node in the list, so when several share the name, the last one with non-empty
	 * first-child text wins. The emptiness check runs before trimming, so whitespace-only text
	 * gives "" after trim. Returns "" when nothing matches.
	 */
	public static String getNodeValuebyName(NodeList nodeList, String name) {
		String innerValue = "";
		for (int j = 0; j < nodeList.getLength(); j++) {
			Node node = nodeList.item(j);
			if (node.getNodeName().equals(name)) {
				if (node.hasChildNodes() && node.getFirstChild().getNodeValue() != null
						&& node.getFirstChild().getNodeValue().length() != 0) {
					innerValue = node.getFirstChild().getNodeValue().trim();
				}
			}
		}
		return innerValue;
	}

	/**
	 * Yields "" both when the key is absent and when getString throws, so callers cannot tell a
	 * missing key from an empty value.
	 */
	private String jsonParser(JSONObject json, String name) {
		String value = "";
		try {
			if (json.has(name)) {
				value = json.getString(name);
			}
		} catch (JSONException e) {
			value = "";
		}
		return value;
	}

	public String[] Command_Execution(String url, QBW_CommandResultController comdReturn, boolean withcode, Context context, int timeout) {
		if (withcode) {
			Command_SSL comd_SSL = new Command_SSL(context, url, timeout);
			String value = comd_SSL.getCommand();
			String log_value = value;
			// For a command "a.cgi?x=1&id=abc&y=2" the log shows only "a.cgi?x=1".
			if (value.contains("&id=")) {
				log_value = value.substring(0, value.indexOf("&id="));
			}
			DebugLog.log("command-ssl result:" + log_value);
			return comd_SSL.execute("GET", comdReturn);
		} else {
			Command comd = new Command(context, url, timeout);
			String value = comd.getCommand();
			String log_value = value;
			if (value.contains("&id=")) {
				log_value = value.substring(0, value.indexOf("&id="));
			}
			DebugLog.log("command result:" + log_value);
			return comd.execute("GET", comdReturn);
		}
	}

	/**
	 * Same steps as the instance overload above, with timeout moved to second place, so it can be
	 * called without an instance.
	 */
	public static String[] Command_Execution(String url, int timeout, QBW_CommandResultController comdReturn, boolean withcode, Context context) {
		if (withcode) {
			Command_SSL comd_SSL = new Command_SSL(context, url, timeout);
			String value = comd_SSL.getCommand();
			String log_value = value;
			if (value.contains("&id=")) {
				log_value = value.substring(0, value.indexOf("&id="));
			}
			DebugLog.log("command-ssl result:" + log_value);
			return comd_SSL.execute("GET", comdReturn);
		} else {
			Command comd = new Command(context, url, timeout);
			String value = comd.getCommand();
			String log_value = value;
			if (value.contains("&id=")) {
				log_value = value.substring(0, value.indexOf("&id="));
			}
			DebugLog.log("command result:" + log_value);
			return comd.execute("GET", comdReturn);
		}

	}

	/**
	 * Passes server only to the SSL command. The plain Command ignores it, and neither branch logs
	 * the command.
	 */
	public static String[] Command_Execution(String url, boolean withcode, Context context, int timeout, QBW_CommandResultController comdReturn, QCL_Server server) {
		if (withcode) {
			Command_SSL comd_SSL = new Command_SSL(context, url, timeout, server);
			return comd_SSL.execute("GET", comdReturn);
		} else {
			Command comd = new Command(context, url, timeout);
			return comd.execute("GET", comdReturn);
		}
	}

	public static String[] Command_Execution(String url, boolean withcode, Context context, int timeout, QBW_CommandResultController comdReturn, QCL_Server server, boolean isPost) {
		if (withcode) {
			Command_SSL comd_SSL = new Command_SSL(context, url, timeout, server);
			String value = comd_SSL.getCommand();
			String log_value = value;
			if (value.contains("&id=")) {
				log_value = value.substring(0, value.indexOf("&id="));
			}
			Log.i("command-ssl", "result:" + log_value);
			// isPost is passed to execute along with "GET". The choice it makes is left to
			// Command_SSL and Command.
			return comd_SSL.execute("GET", isPost, comdReturn);
		} else {
			Command comd = new Command(context, url, timeout);
			String value = comd.getCommand();
			String log_value = value;
			if (value.contains("&id=")) {
				log_value = value.substring(0, value.indexOf("&id="));
			}
			Log.i("command", "result:" + log_value);
			return comd.execute("GET", isPost, comdReturn);
		}
	}
	/**
	 * Same as the overload at the top, but logs through android.util.Log with tag "command-ssl" or
	 * "command".
	 */
	public static String[] Command_Execution(String url, boolean withcode, Context context, int timeout, QBW_CommandResultController comdReturn) {
		if (withcode) {
			Command_SSL comd_SSL = new Command_SSL(context, url, timeout);
			String value = comd_SSL.getCommand();
			String log_value = value;
			if (value.contains("&id=")) {
				log_value = value.substring(0, value.indexOf("&id="));
			}
			Log.i("command-ssl", "result:" + log_value);
			return comd_SSL.execute("GET", comdReturn);
		} else {
			Command comd = new Command(context, url, timeout);
			String value = comd.getCommand();
			String log_value = value;
			if (value.contains("&id=")) {
				log_value = value.substring(0, value.indexOf("&id="));
			}
			Log.i("command", "result:" + log_value);
			return comd.execute("GET", comdReturn);
		}
	}

}
