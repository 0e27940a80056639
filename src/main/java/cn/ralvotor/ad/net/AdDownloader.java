package cn.ralvotor.ad.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads ad files over HTTP.
 *
 */
public final class AdDownloader{
	
	/** The only downloader. */
	private static final AdDownloader instance = new AdDownloader();
	
	public static AdDownloader getInstance(){
		return instance;
	}
	
	/**
	 * Makes an HTTP GET request.
	 * 
	 * @param url the address of the file.
	 * @return the body of the reply.
	 * @throws IOException when the request fails or the reply is an error.
	 */
	public InputStream download(String url) throws IOException{
		return new URL(url).openConnection().getInputStream();
	}
}
