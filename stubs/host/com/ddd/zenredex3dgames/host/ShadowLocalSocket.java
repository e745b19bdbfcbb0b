package com.ddd.zenredex3dgames.host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the host's local sockets: Robolectric creates no socket for {@link LocalSocket}.
 * Each abstract name maps to a JDK Unix-domain socket on a file in the temp dir.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	SocketChannel channel = null;

	/** The file of an abstract socket name, apart for each process. */
	static Path pathOf(String name) {
		return Paths.get(System.getProperty("java.io.tmpdir"), "localsocket-" + ProcessHandle.current().pid() + "-" + name);
	}

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		SocketChannel opened = SocketChannel.open(StandardProtocolFamily.UNIX);
		try {
			opened.connect(UnixDomainSocketAddress.of(pathOf(endpoint.getName())));
		} catch (IOException e) {
			opened.close();
			throw e;
		}
		channel = opened;
	}

	@Implementation
	protected InputStream getInputStream() throws IOException {
		return Channels.newInputStream(connected());
	}

	@Implementation
	protected OutputStream getOutputStream() throws IOException {
		return Channels.newOutputStream(connected());
	}

	@Implementation
	protected boolean isConnected() {
		return channel != null && channel.isConnected();
	}

	@Implementation
	protected void close() throws IOException {
		if (channel != null) {
			channel.close();
		}
	}

	private SocketChannel connected() throws IOException {
		if (channel == null) {
			throw new IOException("socket not connected");
		}
		return channel;
	}
}
