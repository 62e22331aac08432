/*
 * Abstract base for tasks. Subclasses supply execution, data processing, message handling, result
 * creation, type and readiness. Optional hooks default to no skipping, priority -1, no cleanup,
 * foreground, no error text and no retry. Public fields carry each run's arguments, extras, file
 * and request/response JSON.
 */
package com.ixvozo.toolkit.comm;

import android.content.Context;
import android.os.Message;

import com.ixvozo.toolkit.license.License;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseTask
{
	protected License license = null;
	
	public abstract boolean execute(Context context);

	public boolean canSkip(Context context)
	{
		return false;
	}
	
	public abstract boolean process(Context context, Object data);
	
	public boolean processArray(Context context, JSONArray array)
	{
		return true;
	}
	
	public abstract boolean handleMessage(Context context, Message msg);
	
	public abstract JobResult createResult();
	
	@Deprecated
	public abstract String getTag();

	public abstract int getType();

	public abstract boolean isReady(Context context);
	
	public int getPriority()
	{
		return -1;
	}

	public void cleanup(Context context)
	{
	}
	
	public boolean isBackground()
	{
		return false;
	}
	
	public String getErrorMessage()
	{
		return null;
	}

	public boolean isRetryable()
	{
		return false;
	}
	
	/**
	 * Sets the protected field that subclasses read; it stays null until this is called.
	 */
	public void setLicense(License license)
	{
		this.license = license;
	}

	public Object[] args = null;
	public HashMap extras = null;
	
	public File file = null;
	public JSONObject requestJson = null;
	public JSONObject responseJson = null;
	
	// clears the arguments, extras and JSON data; the file is kept
	public void reset()
	{
		this.args = null;
		this.extras = null;
		this.requestJson = null;
		this.responseJson = null;
	}
	
	/**
	 * Recycling only calls reset, so the file field also survives a recycle.
	 */
	public void recycle()
	{
		reset();
	}
}
