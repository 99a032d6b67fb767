/*
 * Loads a classpath resource into a Properties object, returning null instead of throwing when
 * reading fails.
 */
package com.sytanix.app.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	   public Properties loadConfig(String filePath) {
	        Properties properties = null;
	        InputStream stream = null;
	        try {
	            properties = new Properties();
	            // Without a leading slash the path resolves against this class's package; a
	            // missing resource yields null, so load throws and the method returns null.
	            stream = getClass().getResourceAsStream(filePath);
	            properties.load(stream);
	        } catch (Exception e) {
	        	properties=null;
	            e.printStackTrace();
	        } finally {
	            try {
	                if (stream != null) stream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return properties;
	    }
}
