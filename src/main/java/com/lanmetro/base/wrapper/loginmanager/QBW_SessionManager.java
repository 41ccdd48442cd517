package com.lanmetro.base.wrapper.loginmanager;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.HashMap;

/** The sessions of the app, one for each logged-in server (keyed by the server's unique id). */
public class QBW_SessionManager {

    private static final QBW_SessionManager sInstance = new QBW_SessionManager();
    private final HashMap<String, QCL_Session> mSessions = new HashMap<>();

    public static QBW_SessionManager getSingletonObject() {
        return sInstance;
    }

    /** Keeps the session a login produced for its server. */
    public synchronized void addSession(QCL_Session session) {
        mSessions.put(session.getServer().getUniqueID(), session);
    }

    /** The server's session; a session without sid when the server is not logged in. */
    public synchronized QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController controller) {
        QCL_Session session = mSessions.get(server.getUniqueID());
        if (session == null) {
            session = new QCL_Session();
            session.setServer(server);
        }
        return session;
    }

    public synchronized void removeSession(QCL_Session session) {
        if (session != null && session.getServer() != null) {
            mSessions.remove(session.getServer().getUniqueID());
        }
    }

    public synchronized void releaseAllSessions(QCL_Server server, QBW_CommandResultController controller) {
        if (server != null) {
            mSessions.remove(server.getUniqueID());
        }
    }
}
