/*
 * Adds an int index to the base result; MGResultResolver never sets it.
 */
package com.zenvotia.data;

public class MGResultData extends MGBaseData{
	public int mIndex;
}
