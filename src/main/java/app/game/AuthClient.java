package app.game;

/**
 * Passes the operator's WAP portal: fetches its WML, follows its onenterforward and its go link
 * with the postfield until a page has neither.
 */
public final class AuthClient {
	private HttpClient client;

	public AuthClient(GameMenuCanvas canvas) {
		client = new HttpClient(canvas);
	}

	public final void authenticate(String url) {
		UrlParser parser = UrlParser.getInstance();
		String post = null;
		while (url != null) {
			String page = new String(client.request(parser.encodeSpaces(url), post, 60, 0));
			post = null;
			String next = parser.parseEnterForwardUrl(page);
			if (next == null) {
				String[] go = parser.parseGoLink(page);
				next = go[0];
				if (go[1] != null) {
					post = go[1] + "=" + go[2];
				}
			}
			if (next != null && !next.startsWith("http://")) {
				next = "http://" + parser.getHost(url) + (next.startsWith("/") ? "" : "/") + next;
			}
			url = next;
		}
	}
}
