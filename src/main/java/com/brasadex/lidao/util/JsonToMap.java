/*
 * Flattens the top level of a JSON object into a String map, returning null instead of throwing
 * when parsing fails.
 */
package com.brasadex.lidao.util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json转换成Map
 */

public class JsonToMap
{
    /**
     * 将<b>Json</b>转化成<b>Map</b>键值对的形式
     * 
     * @param strJson
     *            对象的json表达式
     * @return
     */
    public static HashMap<String, String> ConvertJsonToMap(String strJson)
    {
        HashMap<String, String> keyValueMap = new HashMap<String, String>();
        try
        {
            JSONObject keyValuePair = new JSONObject(strJson);

            // On Android, names() returns null for an empty object, so "{}" ends in the catch and
            // the method returns null.
            JSONArray keyList = keyValuePair.names();

            for (int i = 0; i < keyList.length(); i++)
            {
                // getString renders any value as text; JSON null and the string "null" both become
                // a Java null, and nested objects keep their JSON text.
                if (keyValuePair.getString(keyList.getString(i)) == null || keyValuePair.getString(keyList.getString(i)).equals("null"))
                {
                    keyValueMap.put(keyList.getString(i), null);
                }
                else
                {
                    keyValueMap.put(keyList.getString(i), keyValuePair.getString(keyList.getString(i)));
                }

            }
        }
        catch (Exception e)
        {
            keyValueMap = null;
        }

        return keyValueMap;
    }
}
