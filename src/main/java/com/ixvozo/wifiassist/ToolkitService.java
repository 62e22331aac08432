/*
 * Extends the toolkit's event logger service by adding a ServiceExtension after the base class has
 * configured itself with the license and the app properties.
 */
package com.ixvozo.wifiassist;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.toolkit.extensions.ServiceExtension;

import java.util.Properties;

public class ToolkitService extends ActivityEventLogger{
  
    @Override
    protected void onConfigure(com.ixvozo.toolkit.license.License license, Properties appConfig) {
        super.onConfigure(license, appConfig);
        // register service extensions
        addExtension(new ServiceExtension());
        
    }
	
}
