/*
 * Converts rows of an Android Cursor into maps from column name to string value: one map for the
 * first row, or a list with one map per row.
 */
package com.pelvobex.tools.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUtil {
	/**
	 * 将一条数据的cursor对象转化为String的Map对象
	 * @param cursor cursor对象
	 * @return map对象<br>
	 * 			如果查询到内容为空，将返回一个空对象
	 */
	public static HashMap<String, String> cursorToMap(Cursor cursor){
		String [] colums;
		HashMap<String, String> map;
		// 判断查询到的内容是否为空
		if(cursor == null || !cursor.moveToFirst()){
			map = new HashMap<String, String>();
		}else{
			map = new HashMap<String, String>();
			// 获取查询的所有字段名
			colums = cursor.getColumnNames();
			// Every column is read through getString, so all values become strings.
			for(String p : colums){
				map.put(p, cursor.getString(cursor.getColumnIndex(p)));
			}
		}
		return map;
	}

	/**
	 * 将多条数据的cursor对象转化为String的Map对象的List<br>
	 * 适用于数据库查询时按照多条数据进行查询
	 * @param cursor cursor对象 
	 * @return List<Map<String, String>>对象<br>
	 * 			如果查询到内容为空，将返回一个空对象
	 */
	public static List<Map<String, String>> cursorToList(Cursor cursor){
		List<Map<String, String>> list;
		String [] colums;
		// 判断查询到内容的合法性
		if(cursor == null || !cursor.moveToFirst()){
			list = new ArrayList<Map<String, String>>();
		}else{
			list = new ArrayList<Map<String, String>>();
			// 获取列名
			colums = cursor.getColumnNames();
			// A do-while is used because moveToFirst has already placed the cursor on the first
			// row; moveToNext returns false after the last row.
			do{
				Map<String, String> map = new HashMap<String, String>();
				for(String p : colums){
					map.put(p, cursor.getString(cursor.getColumnIndex(p)));
				}
				list.add(map);
			}while(cursor.moveToNext());
		}
		return list;
	}
}
