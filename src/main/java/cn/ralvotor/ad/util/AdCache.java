package cn.ralvotor.ad.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps downloaded ad files in the app's private files, by name.
 *
 */
public final class AdCache{
	
	/** The only cache. */
	private static final AdCache instance = new AdCache();
	
	/** Suffix of a file while it is being saved. */
	private static final String PART = ".part";
	
	public static AdCache getInstance(){
		return instance;
	}
	
	/**
	 * Whether a file of this name has been saved completely.
	 * 
	 * @param context the context of ad.
	 * @param name the file name.
	 * @return true when the file is in the cache.
	 */
	public boolean contains(Context context, String name){
		return context.getFileStreamPath(name).isFile();
	}
	
	/**
	 * Opens a cached file.
	 * 
	 * @param context the context of ad.
	 * @param name the file name.
	 * @return the stream of the file, or null when it is not cached.
	 */
	public InputStream open(Context context, String name){
		try{
			return context.openFileInput(name);
		}catch(FileNotFoundException e){
			return null;
		}
	}
	
	/**
	 * Saves a file into the cache; it is seen by {@link #contains} only once it is complete.
	 * 
	 * @param context the context of ad.
	 * @param name the file name.
	 * @param src the content of the file.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void save(Context context, String name, InputStream src) throws IOException{
		OutputStream out = context.openFileOutput(name + PART, Context.MODE_PRIVATE);
		try{
			byte[] buffer = new byte[256];
			int count = 0;
			while((count = src.read(buffer)) > 0) out.write(buffer, 0, count);
		}finally{
			out.close();
		}
		if(!context.getFileStreamPath(name + PART).renameTo(context.getFileStreamPath(name)))
			throw new IOException("cannot save " + name);
	}
}
