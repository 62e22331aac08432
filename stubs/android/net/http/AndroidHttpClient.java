// Stand-in for android.net.http.AndroidHttpClient (gone from the platform): hands every call on to
// an Apache HttpClient 4.5 client that sends the given User-Agent. Plain http only: the platform's
// own older org.apache.http.conn.ssl classes come first on the class path and break the 4.5 SSL
// socket factory.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient implements HttpClient {
	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		client = HttpClientBuilder.create().setUserAgent(userAgent)
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	/** Releases the connections; a response body not yet read is lost. */
	public void close() {
		try {
			client.close();
		} catch (IOException e) {
		}
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public ClientConnectionManager getConnectionManager() {
		return client.getConnectionManager();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		return client.execute(request);
	}

	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
		return client.execute(request, context);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
		return client.execute(target, request);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException {
		return client.execute(target, request, context);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
		return client.execute(request, handler);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
		return client.execute(request, handler, context);
	}

	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
		return client.execute(target, request, handler);
	}

	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
		return client.execute(target, request, handler, context);
	}
}
