/*
 * Parses a category response into two lists of id/name pairs: rootCategory fills mListTypes and
 * discount fills mListDiscounts.
 */
package com.zenvotia.api;

import com.zenvotia.data.MGBaseData;
import com.zenvotia.data.MGCategoryData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MGCategoryResolver extends MGBaseResolver {
    @Override
    public MGBaseData parseData(String str) throws Exception {
        MGCategoryData data = new MGCategoryData();
        JSONObject  jObj = new JSONObject(str);
        if (isSuccess(jObj, data)){
           JSONObject result = jObj.optJSONObject("result");
           JSONArray arrayCategory = result.optJSONArray("rootCategory");
           parseItem(data.mListTypes, arrayCategory);
           JSONArray arrayDiscount = result.optJSONArray("discount");
           parseItem(data.mListDiscounts, arrayDiscount);
        }
        return data;
    }
    
    /**
     * Appends to the given list rather than replacing it. optString means an item missing id or
     * name does not throw.
     */
    private void parseItem(ArrayList<MGCategoryData.CategoryData> list , JSONArray array){
        for (int i=0; i<array.length(); i++){
            MGCategoryData.CategoryData itemData = new MGCategoryData.CategoryData();
            JSONObject objItem = array.optJSONObject(i);
            itemData.mId = objItem.optString("id");
            itemData.mName = objItem.optString("name");
            list.add(itemData);
        }
    }
}
