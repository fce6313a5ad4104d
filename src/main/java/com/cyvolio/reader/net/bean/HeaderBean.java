/*
 * Holds two public Strings, VERIFY_KEY and VERIFY_TYPE, with getters and setters.
 */
package com.cyvolio.reader.net.bean;

public class HeaderBean extends BaseBean
{
	public String VERIFY_KEY;
	
	public String getVERIFY_KEY()
	{
		return VERIFY_KEY;
	}

	public void setVERIFY_KEY(String pVERIFY_KEY)
	{
		this.VERIFY_KEY = pVERIFY_KEY;
	}

	public String getVERIFY_TYPE()
	{
		return VERIFY_TYPE;
	}

	public HeaderBean(String VERIFY_KEY, String VERIFY_TYPE)
	{
		super();
		this.VERIFY_KEY = VERIFY_KEY;
		this.VERIFY_TYPE = VERIFY_TYPE;
	}

	/**
	 * Leaves both fields null until the setters run.
	 */
	public HeaderBean()
	{
		super();
	}

	public void setVERIFY_TYPE(String pVERIFY_TYPE)
	{
		this.VERIFY_TYPE = pVERIFY_TYPE;
	}

	/**
	 * Declared last but visible to every method above.
	 */
	public String VERIFY_TYPE;

}
