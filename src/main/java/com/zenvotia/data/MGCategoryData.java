/*
 * Holds two lists of id and name pairs from a category response; both start empty, so callers can
 * add to them without null checks.
 */
package com.zenvotia.data;

import java.util.ArrayList;

public class MGCategoryData extends MGBaseData{
	public ArrayList<CategoryData> mListDiscounts; // 折扣列表
	public ArrayList<CategoryData> mListTypes; // 分类列表
	
	public MGCategoryData(){
		mListDiscounts = new ArrayList<MGCategoryData.CategoryData>();
		mListTypes = new ArrayList<MGCategoryData.CategoryData>();
	}
	public static class CategoryData{
		public String mId; // 分类id
		public String mName; // 分类name
	}
	
}
