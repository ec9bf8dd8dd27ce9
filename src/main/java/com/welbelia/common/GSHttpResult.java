/*
 * Holds a response's status code and body, plus the callback type.
 */
package com.welbelia.common;

public class GSHttpResult
{
	public interface GSHttpResultCallback
	{
		void callback(GSHttpResult result);
	}

	public int		status;
	public String	body;
}
