/*
 * Runs one HTTP request on a background thread and hands a successful response to its callback on
 * the main thread. Any exception, including the one getInputStream throws for error statuses,
 * yields null, and then no callback runs.
 */
package com.welbelia.common;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class GSHttpRequest extends AsyncTask<GSHttpParams, Void, GSHttpResult>
{
	private GSHttpParams	_params = null;

	@Override
	protected GSHttpResult doInBackground(GSHttpParams... params)
	{
		// Kept in a field so onPostExecute can reach the callback.
		_params = params[0];
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(_params.url).openConnection();
			connection.setRequestMethod(_params.method);
			GSHttpResult result = new GSHttpResult();
			result.status = connection.getResponseCode();
			result.body = new String(connection.getInputStream().readAllBytes(), "UTF-8");
			return result;
		}
		catch(Exception ex)
		{
			// a failed request hands the callback nothing to save
			return null;
		}
	}

	@Override
	protected void onPostExecute(GSHttpResult result)
	{
		if(result != null)
			_params.callback.callback(result);
	}
}
