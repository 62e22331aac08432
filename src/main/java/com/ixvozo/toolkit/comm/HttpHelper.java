/*
 * Sends one HTTP request with the Apache client and returns the raw response. executeRequest
 * builds a fresh client with a 10 s connect timeout and a 15 s read timeout, and picks the request
 * class from the method. When the caller passes headers, it appends a User-Agent that
 * buildUserAgent assembles from device, package, process, license and UID data. Failures while
 * sending yield null instead of an exception.
 */
package com.ixvozo.toolkit.comm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ixvozo.toolkit.process.ProcessInfo;
import com.ixvozo.toolkit.process.ProcessInfoHolder;
import com.ixvozo.toolkit.license.License;
import com.ixvozo.toolkit.license.LicenseManager;
import com.ixvozo.toolkit.uid.UidProvider;
import com.ixvozo.toolkit.zen.http.HttpMethod;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper
{
	private static String buildUserAgent(Context context, String triggerName)
	{
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The version is the name followed by the code, so versionName "2.1" and versionCode 7
			// give "2.1.7".
			String packageVersion = pInfo.versionName + ".";
			packageVersion += pInfo.versionCode;

			String pidID = "";

			License license = LicenseManager.getLicense();

			ProcessInfo processInfo = ProcessInfoHolder.getProcessInfo();
			if (processInfo != null)
			{
				pidID = String.valueOf(processInfo.getPid());
			}

			// If getLicense returns null, reading vc throws, the catch returns null, and the
			// request goes out without a User-Agent.
			String vc = "" + license.vc;

			UidProvider uidProvider = new UidProvider(context);
			String uid = uidProvider.getUid();
			if (uid == null)
			{
				uid = "NA";
			}

			return String.format("Mozilla/5.0 (Linux; U; Android %s; en-us; %s) pid/%s vc/%s (KHTML, like Gecko) Version/%s UUID %s trigger %s", Build.VERSION.RELEASE, Build.DEVICE, pidID, vc, packageVersion, uid, triggerName);
		} 
		catch (Exception e)
		{
			return null;
		}
	}

	public static HttpResponse executeRequest(Context context, String url, HttpMethod method, AbstractHttpEntity entity, Header[] headers, String triggerName)
	{
		HttpRequestBase requestBase = null;
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);

		HttpClient client = new DefaultHttpClient(httpParams);

		// Entities are attached only for POST and PUT; GET and DELETE ignore any entity that is
		// passed.
		switch (method)
		{
		case GET:
			requestBase = new HttpGet(url);
			break;
		case POST:
			requestBase = new HttpPost(url);
			if (entity != null)
			{
				((HttpPost) requestBase).setEntity(entity);
			}
			break;
		case PUT:
			requestBase = new HttpPut(url);
			if (entity != null)
			{
				((HttpPut) requestBase).setEntity(entity);
			}
			break;
		case DELETE:
			requestBase = new HttpDelete(url);
			break;
		default:
			break;
		}

		// A User-Agent is added only when the caller passes a header array, even an empty one;
		// with null headers none is set.
		if (headers != null)
		{
			String userAgent = buildUserAgent(context, triggerName);
			if (userAgent != null)
			{
				// Copies into an array one slot longer so the User-Agent goes last; for example,
				// two caller headers become three.
				Header[] tHeaders = new Header[headers.length + 1];
				for (int i = 0; i < headers.length; i++)
				{
					tHeaders[i] = headers[i];
				}
				tHeaders[tHeaders.length - 1] = new BasicHeader("User-Agent", userAgent);
				headers = tHeaders;
			}

			// setHeaders replaces every header already on the request with this array.
			requestBase.setHeaders(headers);
		}

		// This is set after setHeaders so that the replacement above does not drop it.
		requestBase.setHeader("Connection", "close");

		HttpResponse response = null;

		try
		{
			response = client.execute(requestBase);
		} 
		catch (Exception e)
		{
			response = null;
		}

		return response;
	}
}
