package app.game;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a URL whole over HTTP. Every failure answers an empty array.
 */
public final class HttpClient {
	private GameMenuCanvas canvas;

	public HttpClient(GameMenuCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * GETs the URL, trying up to tries times, each within timeout seconds, and reports the
	 * progress to the canvas as a share of done.
	 */
	public final byte[] download(String url, int tries, int timeout, int done) {
		byte[] body = new byte[0];
		for (int i = 0; i < tries && body.length == 0; i++) {
			body = request(url, null, timeout, done);
		}
		return body;
	}

	/**
	 * Sends a GET, or a form POST when post is not null, and reads the answer. done 0 reports no
	 * progress.
	 */
	final byte[] request(String url, String post, int timeout, int done) {
		HttpConnection connection = null;
		InputStream in = null;
		long end = System.currentTimeMillis() + timeout * 1000L;
		try {
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			if (post != null) {
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.openOutputStream();
				out.write(post.getBytes());
				out.close();
			}
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				return new byte[0];
			}
			in = connection.openInputStream();
			int length = (int) connection.getLength();
			byte[] body = new byte[length > 0 ? length : 4096];
			int read = 0;
			int n;
			while ((n = in.read(body, read, body.length - read)) > 0) {
				read += n;
				if (System.currentTimeMillis() > end) {
					return new byte[0];
				}
				if (read == body.length) {
					if (length > 0) {
						break;
					}
					byte[] larger = new byte[body.length << 1];
					System.arraycopy(body, 0, larger, 0, read);
					body = larger;
				}
				if (done > 0 && length > 0) {
					canvas.onProgress(1, read * done / length);
				}
			}
			if (read < body.length) {
				byte[] whole = new byte[read];
				System.arraycopy(body, 0, whole, 0, read);
				body = whole;
			}
			if (done > 0) {
				canvas.onProgress(1, done);
			}
			return body;
		} catch (Exception e) {
			return new byte[0];
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
