/*
 * Holds no members; the private constructor prevents creating instances.
 */
package com.cyvolio.reader.net.parse;

/**
 * 读书相关数据解析工具类。
 */
public class ReaderParse {
	
	private ReaderParse(){
		
	}
	
}
