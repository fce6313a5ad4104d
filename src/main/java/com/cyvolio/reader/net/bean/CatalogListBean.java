/*
 * Serializable list of Catalog entries; it does not extend BaseBean, so it carries no result or
 * message.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.Catalog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 所有分类列表的返回的实体类
 */
public class CatalogListBean  implements Serializable{

	public ArrayList<Catalog> sort_field;
	
	
}
