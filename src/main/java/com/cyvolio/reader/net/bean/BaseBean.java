/*
 * Common base for response beans: each subclass inherits an int result and a String message.
 */
package com.cyvolio.reader.net.bean;

import java.io.Serializable;

public class BaseBean  implements Serializable{
	private static final long serialVersionUID = 1L;
	public int result;
	public String message;
}
