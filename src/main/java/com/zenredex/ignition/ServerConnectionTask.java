/*
 * Serves one HTTP request on an accepted socket, on whichever thread runs this task. It binds an
 * HTTP server connection to the socket and passes it to the owning server's shared request service
 * and context. Every failure is logged or printed, and the socket is closed at the end in all
 * cases.
 */
package com.zenredex.ignition;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;

class ServerConnectionTask implements Runnable {
    final WebServerThread server;
    final Socket socket;

    ServerConnectionTask(WebServerThread server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
            serverConnection.bind(this.socket, new BasicHttpParams());
            // Only one request is handled on each connection, and then the connection is shut
            // down.
            server.server.httpService.handleRequest(serverConnection, server.server.httpContext);
            serverConnection.shutdown();
        } catch (SocketException e) {
            Log.e("WebServer", "Request socket broken");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (Throwable x) {
            Log.e("WebServer", "Unexpected request exception: " + x);
        } finally {
            try {
                // This also runs after shutdown. Errors while closing are ignored.
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
