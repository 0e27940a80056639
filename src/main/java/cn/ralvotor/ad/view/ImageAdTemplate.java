package cn.ralvotor.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.ralvotor.ad.util.AdCache;
import cn.ralvotor.ad.util.AdLogger;
import cn.ralvotor.ad.net.AdDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * This class is responsible for creating ad of type image.
 *
 */
public final class ImageAdTemplate  extends AdTemplate {
	/**
	 * The last path segment of the "s" URL. It stays null if configure found none, and then
	 * createView returns null.
	 */
	private String imageName;
	
	/**
	 * copy from input stream to output stream.
	 * 
	 * @param src the src input stream.
	 * @param target the target output stream.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
    private void copyStream(InputStream src, OutputStream target) throws IOException{
		// A null stream is skipped, leaving the target empty. Reading goes 256 bytes at a time and
		// stops when read returns zero or -1.
		if(src != null && target != null){
			byte[] buffer = new byte[256];
			int count = 0;
			while((count = src.read(buffer)) > 0) target.write(buffer, 0, count);
		}
    }
    
    @Override
    public View createView(Context context) {
		ImageView imageView = null;
		if(imageName!=null){
			// If the cached file cannot be decoded, no view is built and null is returned.
			Bitmap bitmap = BitmapFactory.decodeStream(AdCache.getInstance().open(context, imageName));
			if(bitmap != null){
				imageView = new ImageView(context);
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
		return imageView;			
    }
    
    @Override
    public void configure(Context context, Map args) {
        AdCache cache = AdCache.getInstance();
    	String url = (String)args.get("s");
    	if(url != null) {
	    	// For example, ".../img/banner.png" gives "banner.png". URLs ending in the same file
	    	// name share one cache entry, and a URL ending in "/" gives an empty name.
	    	int index = url.lastIndexOf("/");
	    	if(index != -1) {
	        	imageName = url.substring(index+1);
	        	// Downloads happen only on a cache miss. Empty downloads are not saved, so the
	        	// next configure tries again. Failures are logged, not thrown.
	        	if(!cache.contains(context, imageName)){	
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try{
						copyStream(AdDownloader.getInstance().download(url), baos);
						byte image[] = baos.toByteArray();
						if(image.length > 0) cache.save(context, imageName, new ByteArrayInputStream(image));
					}catch(Exception e){
						AdLogger.logWarning(e.toString());
					}finally{
						if(baos != null){
							try{baos.close();}catch(IOException ex){AdLogger.logWarning(ex.toString());}
						}
					}
	        	}
	    	}
    	}
    }
}
