/*
 * Sets up the process once: on start it starts the toolkit service and initializes the toolkit
 * with the application context. getTypeface loads the font from assets on the first request and
 * returns the cached instance after that.
 */
package com.ixvozo.wifiassist;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;

import com.ixvozo.toolkit.TKService;
import com.ixvozo.wifiassist.util.DebugLogger;

/**
 * Application class; provides the shared typeface.
 */
public class WiFiAssistantApplication extends Application {
	private Typeface typeface;

	public Typeface getTypeface(){
		if(typeface == null){
			typeface = Typeface.createFromAsset(getAssets(), "Gustan-Medium.otf");
		}
		return typeface;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DebugLogger.log("WiFiAssistantApplication", "WiFiAssistantApplication:onCreate()");
		this.startService(new Intent(this, TKService.class));
		
		com.ixvozo.toolkit.setup.ToolkitSetup.initialize(this.getApplicationContext());
	}
}
