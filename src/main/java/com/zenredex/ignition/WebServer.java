package com.zenredex.ignition;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * The capture server: answers a GET with a screen capture of the game in the foreground.
 */
class WebServer implements HttpRequestHandler {
	/** Port the capture server listens on. */
	static final int PORT = 8765;

	/** Parent service, whose game monitor takes the captures. */
	final IgnitionService service;

	/** Handles the requests of each connection. */
	final HttpService httpService;

	/** Context shared by the requests. */
	final HttpContext httpContext = new BasicHttpContext();

	/** Accepts the connections. */
	private final WebServerThread thread;

	/**
	 * Opens the port and starts accepting connections.
	 *
	 * @param service Parent service.
	 */
	WebServer (IgnitionService service) {
		this.service = service;

		UriHttpRequestHandlerMapper handlers = new UriHttpRequestHandlerMapper();
		handlers.register("*", this);
		httpService = new HttpService(HttpProcessorBuilder.create()
			.add(new ResponseDate())
			.add(new ResponseContent())
			.add(new ResponseConnControl())
			.build(), handlers);

		thread = new WebServerThread(this);
		thread.start();
	}

	boolean isRunning () {
		return thread.isRunning();
	}

	void stop () {
		thread.close();
	}

	@Override
	public void handle (HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
		if (!"GET".equals(request.getRequestLine().getMethod())) {
			response.setStatusCode(HttpStatus.SC_METHOD_NOT_ALLOWED);
			return;
		}

		String game = service.server.getReadyClientName();
		String path = (game != null) ? service.server.captureScreen(game) : null;
		if (path == null || !new File(path).isFile()) {
			// No game in the foreground, or it sent no capture.
			response.setStatusCode(HttpStatus.SC_SERVICE_UNAVAILABLE);
			return;
		}
		response.setStatusCode(HttpStatus.SC_OK);
		response.setEntity(new FileEntity(new File(path), ContentType.create("image/png")));
	}
}
