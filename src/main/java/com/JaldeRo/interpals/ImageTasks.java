/*
 * Loads bitmaps through a file cache in an images folder under variableBase.cacheDir.
 * downloadWebImage checks the cache under the name splitName derives from the link, downloads only
 * on a miss, and writes the decoded bitmap back when asked. getCacheImage and cacheImage read and
 * write that same folder by that name.
 */
package com.JaldeRo.interpals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageTasks {
	public static Bitmap downloadWebImage(String link, boolean save){
		// A cached file is used even if the remote image has changed since.
		Bitmap myBitmap = lookUpFile(splitName(link));
		if(myBitmap == null){
		    try {
				URL url = new URL(link);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// With image_loading set, connect and read each give up after 3000 ms; otherwise
				// the connection keeps its default timeouts.
				if(variableBase.getSharedValuesBoolean("image_loading")){
					connection.setConnectTimeout(3000);
					connection.setReadTimeout(3000);
				}
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inScaled=true;
				myBitmap = BitmapFactory.decodeStream(input, null, options);
				input.close();
				connection.disconnect();
				// Content that is no image decodes to null and is not cached.
				if(save && myBitmap != null){
					cacheImage(myBitmap, splitName(link));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	
	    }
	    return myBitmap;
	}
	
	public static String splitName(String link){
		StringBuffer name = new StringBuffer();
		// Takes the part after the last slash and drops its last four characters, a dot and a
		// three-letter extension, then adds a size tag and an extension. Example:
		// .../100x100/abc.jpg gives abc, then _100x100, then .jpg, so abc_100x100.jpg.
		name.append(link.substring(link.lastIndexOf("/") + 1, link.length() - 4));
		if(link.indexOf("50x50") != -1){
			name.append("_50x50");
		} else if(link.indexOf("100x100") != -1){
			name.append("_100x100");
		} else if(link.indexOf("180x180") != -1){
			name.append("_180x180");
		}
		// Any link containing jpg anywhere is named .jpg; every other link is named .png.
		if(link.indexOf("jpg") != -1){
			name.append(".jpg");
		} else {
			name.append(".png");
		}
		return name.toString();
	}
	public static Bitmap lookUpFile(String name){
		return getCacheImage(name);
	}
	public static boolean cacheImage(Bitmap image, String name){
		boolean saved = false;
		File folder = new File(variableBase.cacheDir, "images");
		folder.mkdir();
		File f = new File(folder, name);
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);
			// The format follows the name: PNG for names containing .png, JPEG at quality 100 for
			// all others.
			if(name.indexOf(".png") == -1){
		        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} else {
			    image.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		    out.flush();
		    out.close();
		    saved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saved;
	}
	private static Bitmap getCacheImage(String name){
		File folder = new File(variableBase.cacheDir, "images");
		folder.mkdir();
		File f = new File(folder, name);
		Bitmap image=null;
		// A missing file, or one that fails to decode, gives null, which downloadWebImage treats
		// as a cache miss.
		if(f.exists()){

			try {
				FileInputStream fIS = new FileInputStream(f);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				image = BitmapFactory.decodeStream(fIS, null, options);
				fIS.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}
}
