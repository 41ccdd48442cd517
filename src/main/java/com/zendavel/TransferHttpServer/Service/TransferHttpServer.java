/*
 * Runs a blocking HttpCore server on a loopback port the system picks. startHttpServer builds the
 * handler mapping and an accept thread, and each accepted socket gets its own daemon thread that
 * serves that connection's requests one by one. After every request, whether it succeeded or
 * threw, serve notifies any OnClientDisconnectedListener and closes any InputStream that handlers
 * stored in the request's HttpContext. stopHttpServer closes the socket, which ends the accept
 * loop and lets client loops stop after their current request; it then releases the handler.
 */
package com.zendavel.TransferHttpServer.Service;

import android.content.Context;

import com.zendavel.TransferHttpServer.Common.CommFunc;
import com.zendavel.TransferHttpServer.Database.CacheFileDatabaseManager;
import com.zendavel.TransferHttpServer.RequestHandler.TransferRequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * The app's local HTTP server on loopback, through which players reach NAS media over https:
 * getTransferUrl turns a NAS URL into http://127.0.0.1:port/transfer?original-url=..., and the
 * TransferRequestHandler fetches the original (with the NAS's certificate trust) and streams it
 * back. After each request the server tells the handler's download thread that the client is gone
 * and closes the stream it read from.
 */
public class TransferHttpServer {
    /** Told when the client of a request has gone. */
    public interface OnClientDisconnectedListener {
        void onClientDisconnected();
    }

    /**
     * Static so BaseHttpRequestHandler can reach a context for its SSL setup; each new server
     * overwrites it.
     */
    private static Context sContext;
    private ServerSocket mServerSocket;
    private TransferRequestHandler mHandler;

    public TransferHttpServer(Context context) {
        sContext = context.getApplicationContext();
        // init creates the shared database manager only once, so later servers reuse it.
        CacheFileDatabaseManager.init(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    /** Listens on a free loopback port (once); requests go to the NAS of serverId. */
    public synchronized boolean startHttpServer(String serverId) {
        if (mHandler == null)
            mHandler = new TransferRequestHandler();
        // The server id is set on every call, even when the server is already listening, so a call
        // with another id switches the NAS without reopening the socket.
        mHandler.setServerId(serverId);
        if (isHttpServerListening())
            return true;
        try {
            // Port 0 lets the system pick a free port, with a backlog of 50; binding to loopback
            // keeps other hosts from connecting.
            mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        UriHttpRequestHandlerMapper mapper = new UriHttpRequestHandlerMapper();
        // Every path starting with PATTERN goes to the handler; * is HttpCore's wildcard.
        mapper.register(TransferRequestHandler.PATTERN + "*", mHandler);
        final HttpService service = new HttpService(HttpProcessorBuilder.create().add(new ResponseDate())
                .add(new ResponseContent()).add(new ResponseConnControl()).build(), mapper);
        // A local copy, so the thread keeps its socket after stopHttpServer nulls the field.
        final ServerSocket serverSocket = mServerSocket;
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    // Once the socket is closed, accept throws; the loop logs it, then exits at
                    // its isClosed check.
                    Socket socket = serverSocket.accept();
                    Thread t = new Thread(() -> serve(service, socket), "TransferHttpServer-client");
                    // Daemon threads don't keep the process alive.
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    CommFunc.log("accept ended: " + e);
                }
            }
        }, "TransferHttpServer");
        accept.setDaemon(true);
        accept.start();
        return true;
    }

    private void serve(HttpService service, Socket socket) {
        DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8 * 1024);
        try {
            conn.bind(socket);
            // Keep-alive loop with one HttpContext per request; it stops once the connection
            // closes or the server stops listening.
            while (conn.isOpen() && isHttpServerListening()) {
                HttpContext context = new BasicHttpContext();
                try {
                    service.handleRequest(conn, context);
                } finally {
                    // Handlers set both attributes. Running this in finally lets the download
                    // thread learn the client is gone, and the file stream close, even when
                    // sending failed.
                    Object listener = context.getAttribute("ClientDisconnectedListenerAttrName");
                    if (listener instanceof OnClientDisconnectedListener)
                        ((OnClientDisconnectedListener) listener).onClientDisconnected();
                    Object in = context.getAttribute("ClientInputStreamAttrName");
                    if (in instanceof InputStream)
                        ((InputStream) in).close();
                }
            }
        } catch (IOException | HttpException e) {
            CommFunc.log("client gone: " + e);
        } finally {
            try {
                // shutdown closes the socket at once without flushing buffered output.
                conn.shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stopHttpServer() {
        try {
            if (mServerSocket != null)
                mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mServerSocket = null;
        // The handler is released and dropped, so a later start makes a new one.
        if (mHandler != null)
            mHandler.release();
        mHandler = null;
    }

    public synchronized boolean isHttpServerListening() {
        return mServerSocket != null && !mServerSocket.isClosed();
    }

    /** The loopback URL that streams url; null if the server isn't listening. */
    public String getTransferUrl(String url) {
        ServerSocket serverSocket;
        synchronized (this) {
            if (!isHttpServerListening())
                return null;
            // The socket is taken under the lock; its port is read outside it.
            serverSocket = mServerSocket;
        }
        String params = TransferRequestHandler.makeTransferUrlParams(url);
        return params == null ? null : "http://127.0.0.1:" + serverSocket.getLocalPort() + params;
    }
}
