/*
 * Base for response holders, with the code and message strings that subclasses inherit.
 */
package com.zenvotia.data;

public class MGBaseData {
	public String mCode;
	public String mMsg;
}
