/*
 * Login account of a TV box's built-in storage server, with a fixed username and password. The
 * name and host keep the box defaults, and nothing here changes them.
 */
package com.lanmetro.common.library.boxremoteserver;

/** The account of a TV box's own storage server. */
public class QCL_BoxServerInfo {

    private final String username;
    private final String password;
    /**
     * Defaults come from QCL_BoxServerUtil: the "TAS" module name and the loopback address.
     */
    private String name = QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME;
    private String host = QCL_BoxServerUtil.TAS_LOCAL_HOST;

    public QCL_BoxServerInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public String getName() { return name; }
    public String getHost() { return host; }
}
