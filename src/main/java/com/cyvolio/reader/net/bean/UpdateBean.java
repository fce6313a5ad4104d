/*
 * Response carrying one UpdateInfo in data.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.UpdateInfo;

public class UpdateBean extends BaseBean
{
	public UpdateInfo data;
}
