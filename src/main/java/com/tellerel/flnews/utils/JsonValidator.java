/*
 * Reports whether a string parses as JSON with fastjson, accepting any text that starts with '['
 * and ends with ']' unparsed.
 */
package com.tellerel.flnews.utils;

public class JsonValidator {
	/**
	 * 判断是否是正确的json
	 */
	public static boolean isJsonValid(String arg) {
		try {
			if(arg.startsWith("[") && arg.endsWith("]")){
				return true;
			}else{
				com.alibaba.fastjson.JSON.parseObject(arg);
			}
		} catch (com.alibaba.fastjson.JSONException ex) {
			return false;
		}
		return true;
	}

}
