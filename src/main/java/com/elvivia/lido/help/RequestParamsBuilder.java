/*
 * Builds the parameter set for one HTTP request in one of two shapes. In the flat shape, device
 * fields, values from the one-argument add, the token and the resident id share a single string
 * map. end() sends that map with an empty hash field. In the JSON shape, flagged values go into a
 * separate data map. An end variant nests that map under "data" next to a second copy of the
 * device fields and sends the serialized text as the single "params" field.
 */
package com.elvivia.lido.help;

import android.preference.PreferenceManager;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.base.App;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数生成器
 */
public class RequestParamsBuilder
{
    /**
     * Flat-shape map that end() sends as is.
     */
    HashMap<String, String> paramMap          = new HashMap<>();
    /**
     * Contents of the JSON shape's "data" object, filled by every method that takes a flag.
     */
    HashMap<String, Object> paramMap2         = new HashMap<>();
    /**
     * Envelope for the JSON shape: the device fields, plus "data" once a JSON end variant runs.
     */
    HashMap<String, Object> paramMap3         = new HashMap<>();
    /**
     * Holds only "params", the serialized envelope.
     */
    HashMap<String, String> paramMap_json     = new HashMap<>();


    /**
     * The timestamp is fetched separately for each map, so the two copies come from two calls.
     */
    private RequestParamsBuilder()
    {
        paramMap.put("timestamp", RequestParamsUtil.getTimeStamp());
        paramMap.put("deviceImei", RequestParamsUtil.getImei());
        paramMap.put("devicePhoneNo", RequestParamsUtil.getPhoneNo());
        paramMap.put("deviceOsType", "02");
        paramMap.put("deviceOsVersion", RequestParamsUtil.getOsVersion());

        paramMap3.put("timestamp", RequestParamsUtil.getTimeStamp());
        paramMap3.put("deviceImei", RequestParamsUtil.getImei());
        paramMap3.put("devicePhoneNo", RequestParamsUtil.getPhoneNo());
        paramMap3.put("deviceOsType", "02");
        paramMap3.put("deviceOsVersion", RequestParamsUtil.getOsVersion());

    }


    public static RequestParamsBuilder begin()
    {
        return new RequestParamsBuilder();
    }

    /**
     * Null values are skipped; others are stored as their toString text, so 5 becomes "5".
     */
    public RequestParamsBuilder add(String name, Object value)
    {
        if (value != null)
        {
            paramMap.put(name, value.toString());
        }
        return this;
    }

    /**
     * The flag's value is never read; calling this overload is what routes the text into the data
     * map.
     */
    public RequestParamsBuilder add(String name, Object value,boolean json)
    {
        if (value != null)
        {
            paramMap2.put(name, value.toString());
        }
        return this;
    }

    /**
     * Stores the object itself, not its text, and leaves its conversion to the JSON step.
     */
    public RequestParamsBuilder add(String name, Object value,boolean json,boolean josn)
    {
        if (value != null)
        {
            paramMap2.put(name, value);
        }
        return this;
    }

    /**
     * When the in-memory token is empty, it is read from the default shared preferences and cached
     * in app data so later calls skip the lookup. If the preference is missing too, null is cached
     * and put.
     */
    public RequestParamsBuilder addToken(boolean json)
    {
        String token = App.getInstance().appData.getToken();
        if (StringUtil.isEmpty(token))
        {
            LogUtil.i("RequestParamsBuilder", "token is null");
            token = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("token", null);
            App.getInstance().appData.setToken(token);
        }
        paramMap2.put("token", token);
        return this;
    }
    /**
     * The same lookup as the flagged overload, but the token lands in the flat map.
     */
    public RequestParamsBuilder addToken()
    {
        String token = App.getInstance().appData.getToken();
        if (StringUtil.isEmpty(token))
        {
            LogUtil.i("RequestParamsBuilder", "token is null");
            token = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("token", null);
            App.getInstance().appData.setToken(token);
        }
        paramMap.put("token", token);
        return this;
    }

    /**
     * The resident id uses the same fallback as the token: preferences first, then cached in app
     * data.
     */
    public RequestParamsBuilder addUserInfo()
    {
        String resident_id = App.getInstance().appData.getResident_id();
        if (StringUtil.isEmpty(resident_id))
        {
            resident_id = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("resident_id", null);
            App.getInstance().appData.setResident_id(resident_id);
        }
        paramMap.put("resident_id", resident_id);
        return this;
    }

    public RequestParamsBuilder addUserInfo(boolean json)
    {
        String resident_id = App.getInstance().appData.getResident_id();
        if (StringUtil.isEmpty(resident_id))
        {
            resident_id = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("resident_id", null);
            App.getInstance().appData.setResident_id(resident_id);
        }
        paramMap2.put("resident_id", resident_id);
        return this;
    }

    /**
     * Read from preferences on every call and not cached, so the value may be null.
     */
    public RequestParamsBuilder addCommunity(boolean json)
    {
        String community_id = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("community_id", null);
        paramMap2.put("community_id", community_id);
        return this;
    }



    /**
     * Affects only the flat map, so JSON-shape entries stay.
     */
    public RequestParamsBuilder remove(String name)
    {
        paramMap.remove(name);
        return this;
    }

    public RequestParams end()
    {
        paramMap.put("hash", "");
        return new RequestParams(paramMap);
    }
    /**
     * On JSONException the trace is printed and "params" is sent as null.
     */
    public RequestParams end(boolean json)
    {

        paramMap3.put("data", paramMap2);
         String paramsValue = null;

        try
        {
           paramsValue = JSONUtil.getJSONObject(paramMap3).toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        paramMap_json.put("params", paramsValue);
        return new RequestParams(paramMap_json);
    }
    /**
     * The map must not be null, since its key set is read. Its entries are written after the data
     * map's, so on an equal key the later write is the one applied.
     */
    public RequestParams end2(Map<String, Object> map)
    {
        JSONObject jo = new JSONObject();
        JSONObject dataJO = new JSONObject();
        Iterator<String> dataIterator = paramMap2.keySet().iterator();
        Iterator<String> mapIterator = map.keySet().iterator();
        String key;
        while (dataIterator.hasNext())
        {
            key = dataIterator.next();
            JSONUtil.putJsonObject(dataJO,key,paramMap2.get(key));
        }
        while (mapIterator.hasNext())
        {
            key = mapIterator.next();
            JSONUtil.putJsonObject(dataJO,key,map.get(key));
        }

        JSONUtil.putJsonObject(jo,"data",dataJO);
        paramMap3.put("data", dataJO);
        String paramsValue = null;

        try
        {
            paramsValue = JSONUtil.getJSONObject(paramMap3).toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        paramMap_json.put("params", paramsValue);
        return new RequestParams(paramMap_json);
    }
    /**
     * A null or empty map adds no "bussiness_data" entry. Otherwise the whole map nests inside
     * data.
     */
    public RequestParams end(HashMap<String, String> map)
    {
        if(null!=map&&!map.isEmpty())
        {
            paramMap2.put("bussiness_data",map);
        }
        paramMap3.put("data", paramMap2);
        String paramsValue = null;

        try
        {
            paramsValue = JSONUtil.getJSONObject(paramMap3).toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        paramMap_json.put("params", paramsValue);
        return new RequestParams(paramMap_json);
    }
}
