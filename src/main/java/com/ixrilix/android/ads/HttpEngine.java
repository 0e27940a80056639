package com.ixrilix.android.ads;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Makes the controllers' HTTP requests.
 */
public class HttpEngine {

	/**
	 * Resolves an address of the ad server's reply, which may be relative, against the ad server's
	 * address; one that can't be resolved is returned as it is.
	 */
	public static String absoluteUrl(String url) {
		try {
			return new URL(new URL(AdManager.getAdserverUrl()), url).toString();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	/**
	 * Makes a GET request.
	 * 
	 * @return the body of the reply.
	 * @throws RuntimeException holding the IOException when the request fails or the reply is an error.
	 */
	public InputStream requestGet(String url) {
		try {
			return new URL(absoluteUrl(url)).openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Asks the ad server for an ad of the ad space; url ends in a query, to which the id is added.
	 */
	public InputStream requestGet(String url, String adspaceId) {
		return requestGet(Utils.concatString(url, "&adspaceid=", adspaceId));
	}

	/**
	 * Sends a report: a GET request whose reply is dropped.
	 */
	public void requestSend(String url) {
		closeStream(requestGet(url));
	}

	public void closeStream(InputStream istream) {
		Utils.closeStream(istream);
	}
}
