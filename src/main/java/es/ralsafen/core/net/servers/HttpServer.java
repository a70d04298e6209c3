package es.ralsafen.core.net.servers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * HTTP server of the shared content, on a fixed port of every address. Its handler registry
 * outlives stop and start, so handlers can be added while the server is stopped.
 */
public class HttpServer {

	private static final String TAG = HttpServer.class.getSimpleName();

	/**
	 * Content URLs are built on this port even before the HTTP service is bound.
	 */
	public static final int HTTP_SERVER_PORT = 8895;

	private final int mPort;
	private final UriHttpRequestHandlerMapper mHandlerRegistry = new UriHttpRequestHandlerMapper();
	private org.apache.http.impl.bootstrap.HttpServer mServer = null;

	public HttpServer(Context context, int port) {
		mPort = port;
	}

	public UriHttpRequestHandlerMapper getHandlerRegistry() {
		return mHandlerRegistry;
	}

	/**
	 * Listens on background threads; a running server is left as it is.
	 */
	public synchronized void startServer() {
		if (mServer != null) {
			return;
		}
		final ResponseContent responseContent = new ResponseContent();
		org.apache.http.impl.bootstrap.HttpServer server = ServerBootstrap.bootstrap()
				.setListenerPort(mPort)
				// A restart soon after serving binds the port again while old connections linger.
				.setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
				.setHttpProcessor(HttpProcessorBuilder.create()
						.add(new ResponseDate())
						.add(new HttpResponseInterceptor() {
							@Override
							public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
								// A HEAD answer keeps the Content-Length of the body that a GET would send.
								if (!"HEAD".equals(HttpCoreContext.adapt(context).getRequest().getRequestLine().getMethod())) {
									responseContent.process(response, context);
								}
							}
						})
						.add(new ResponseConnControl())
						.build())
				.setHandlerMapper(mHandlerRegistry)
				.create();
		try {
			server.start();
			// Assigned only once listening. A failed start is logged, not thrown, and leaves
			// mServer null, so the next call tries again.
			mServer = server;
		} catch (IOException e) {
			Log.e(TAG, "Cannot listen on port " + mPort, e);
		}
	}

	public synchronized void stopServer() {
		if (mServer != null) {
			// Gives running requests up to one second to end.
			mServer.shutdown(1, TimeUnit.SECONDS);
			mServer = null;
		}
	}

	/**
	 * The configured port, also while stopped, not read back from a socket.
	 */
	public int getLocalPort() {
		return mPort;
	}
}
