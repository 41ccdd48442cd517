package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;

import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;
import java.util.UUID;

/** The app's saved servers (most recently used first) and the servers to log in at launch. */
public class QBW_ServerController {

    private final QCL_ServerListDatabaseManager mDatabase;
    private ArrayList<QCL_Server> mServerList = new ArrayList<>();
    private String mLatestServerUniqueID = "";

    public QBW_ServerController(Context context) {
        mDatabase = new QCL_ServerListDatabaseManager(context.getApplicationContext());
    }

    public synchronized ArrayList<QCL_Server> getServerList() {
        mServerList = mDatabase.getServerList();
        return new ArrayList<>(mServerList);
    }

    /** The servers that came from the given cloud account. */
    public ArrayList<QCL_Server> getServerList(String qid) {
        ArrayList<QCL_Server> list = new ArrayList<>();
        for (QCL_Server server : getServerList()) {
            if (server.getQid().equals(qid)) list.add(server);
        }
        return list;
    }

    public int getSeverListCount() {
        return getServerList().size();
    }

    /** A copy of the saved server, or null. */
    public QCL_Server getServer(String uniqueID) {
        for (QCL_Server server : getServerList()) {
            if (server.getUniqueID().equals(uniqueID)) return server;
        }
        return null;
    }

    public QCL_Server getServerByUniqueID(String uniqueID) {
        return getServer(uniqueID);
    }

    /** The TV box's own storage server, or null. */
    public QCL_Server getTVRemoteServer() {
        for (QCL_Server server : getServerList()) {
            if (server.isTVRemoteServer()) return server;
        }
        return null;
    }

    /** Saves a new server; one without unique id gets one (see getLatestServerUniqueID). */
    public synchronized void newServer(QCL_Server server) {
        QCL_Server copy = new QCL_Server(server);
        if (copy.getUniqueID().isEmpty()) {
            copy.setUniqueID(UUID.randomUUID().toString());
        }
        mDatabase.insert(copy);
        mLatestServerUniqueID = copy.getUniqueID();
    }

    public String getLatestServerUniqueID() {
        return mLatestServerUniqueID;
    }

    /** Saves the server and makes it the most recently used one. */
    public void updateServer(String uniqueID, QCL_Server server) {
        server.updateModifiedTime();
        mDatabase.update(uniqueID, server);
    }

    public void updateServerNoChangeOrderToDB(String uniqueID, QCL_Server server) {
        mDatabase.update(uniqueID, server);
    }

    /** Writes the list last read back to the database, keeping its order. */
    public synchronized void updateServerList() {
        for (QCL_Server server : mServerList) {
            mDatabase.update(server.getUniqueID(), server);
        }
    }

    public void deleteServer(String uniqueID) {
        mDatabase.delete(uniqueID);
    }

    public void deleteServerByQid(String qid) {
        for (QCL_Server server : getServerList(qid)) {
            deleteServer(server.getUniqueID());
        }
    }

    public ArrayList<String> getAutoLoginServerIdsFromDB() {
        return mDatabase.getAutoLoginServerIds();
    }

    public void setAutoLoginServerByServerID(String uniqueID) {
        mDatabase.addAutoLoginServerId(uniqueID);
    }

    public void deleteAutoLoginTableFromDB() {
        mDatabase.deleteAutoLoginTable();
    }
}
