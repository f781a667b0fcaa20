/*
 * Holds the three strings that MGNotifyResolver reads from result.data on success.
 */
package com.zenvotia.data;

public class MGNotifyData extends MGBaseData{
	public String mTitle;
	public String mContent;
	public String mUri;
}
