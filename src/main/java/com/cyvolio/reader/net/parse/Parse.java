package com.cyvolio.reader.net.parse;

/**
 * 数据解析基类。
 *
 * @param <T>
 */
public abstract class Parse<T> {
	
	/**
	 * 判断是否能进行解析。
	 * @return
	 */
	public abstract boolean canParse();
	/**
	 * 返回解析后的对象
	 * @param content 解析的源数据
	 * @return 解析后的对象
	 */
	public abstract T parse(String content);
}
