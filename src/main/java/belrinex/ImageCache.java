/*
 * Loads images from application resources and keeps each successful result in a shared map keyed
 * by resource name, so later calls for the same name return the same Image object. A path-based
 * Image.createImage is tried first; if it fails, the resource bytes are read and decoded. A failed
 * load returns null and is not stored, so the next call for that name tries again.
 */
package belrinex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    public static final ImageCache INSTANCE = new ImageCache();

    private final Hashtable cache = new Hashtable();

    public final Image loadImage(String resName) {
        if (resName == null || resName.length() == 0) {
            return null;
        }
        // Only non-null images are put, so a hit never returns null.
        if (cache.containsKey(resName)) {
            return (Image) cache.get(resName);
        }
        Image p = null;

    	try
    	{
    	    // An IOException is swallowed and leaves p null, which triggers the byte fallback.
    	    p = Image.createImage(resName);
    	}
    	catch(IOException ex)
    	{
    		
    	}
    	
    	// Fallback decodes the raw resource bytes, read until end of stream. Any error leaves p null.
    	try {
	        if (p == null) {
	            InputStream is = getClass().getResourceAsStream(resName);
	            if (is != null) {
	                try {
	                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                    byte buffer[] = new byte[1024];
	                    int n;
	                    while ((n = is.read(buffer, 0, buffer.length)) != -1) {
	                        bos.write(buffer, 0, n);
	                    }
	                    buffer = bos.toByteArray();
	                    p = Image.createImage(buffer, 0, buffer.length);
	                } finally {
	                    is.close();
	                }
	            }
	        }
    	}catch(Throwable ex)
    	{}
    	
        if (p != null) {
            cache.put(resName, p);
        } else {
            System.err.println((new StringBuffer()).append("Error loading : ").append(resName).toString());
        }
        return p;
    }
}
