package com.zendavel.qsirch.models;

import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

/**
 * A group row of the drawer's NAS list: its title and the servers under it.
 */
public class ConnectedNAS {
    private String name;
    private ArrayList<QCL_Server> qcl_servers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<QCL_Server> getQcl_servers() {
        return qcl_servers;
    }

    public void setQcl_servers(ArrayList<QCL_Server> qcl_servers) {
        this.qcl_servers = qcl_servers;
    }
}
