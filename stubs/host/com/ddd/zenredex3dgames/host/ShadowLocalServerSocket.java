package com.ddd.zenredex3dgames.host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * STAND-IN for the host's local server sockets: Robolectric creates no socket for
 * {@link LocalServerSocket}. The abstract name maps to a JDK Unix-domain socket on a file in the
 * temp dir, as {@link ShadowLocalSocket} connects to it.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private ServerSocketChannel channel;
	private Path path;

	@Implementation
	protected void __constructor__(String name) throws IOException {
		path = ShadowLocalSocket.pathOf(name);
		Files.deleteIfExists(path);
		channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		channel.bind(UnixDomainSocketAddress.of(path));
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		LocalSocket socket = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(socket)).channel = channel.accept();
		return socket;
	}

	@Implementation
	protected void close() throws IOException {
		channel.close();
		Files.deleteIfExists(path);
	}
}
