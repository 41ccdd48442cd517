package com.lanmetro.base.wrapper.loginmanager.datastruct;

/** State of a login approved from another device (no app here uses it yet). */
public class QBW_SecurityLoginInfo {
}
