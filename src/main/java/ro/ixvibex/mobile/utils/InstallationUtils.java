/*
 * Gives each installation one random UUID string. The string is created on first request, saved to
 * storage under a fixed name and then cached in a static field.
 */
package ro.ixvibex.mobile.utils;

import android.content.Context;

import java.util.UUID;

import ro.ixvibex.mobile.StorageUtils;

public class InstallationUtils {    
    /**
     * synchronized so two first callers cannot each generate and save a different UUID.
     */
    public synchronized static String getUUID(Context context) 
    {
        if (uuid == null) 
        {        	
        	uuid = (String) StorageUtils.readSerializable(context, UUID_FILE_NAME);
            if (uuid == null) 
            {
                uuid = UUID.randomUUID().toString();
                StorageUtils.saveSerializable(context, UUID_FILE_NAME, uuid);
            }
        }
        return uuid;
    }
     private static final String UUID_FILE_NAME = "UUID";       
     
     private static String uuid = null;
}
