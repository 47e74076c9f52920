/*
 * Converts between maps, org.json objects, indented JSON text and URL query strings through static
 * methods that share no state. getPretty reformats text one character at a time.
 * getJsonObjectFromMap builds JSON objects recursively. getHttpMethodGetParamsFromMap encodes a
 * map as a query string. getJsonString reads one field and falls back to "".
 */
package com.library.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Tracks nesting depth in sp and indents four spaces per level. "{" and "[" end the line and
	 * go one level deeper, "}" and "]" come back one level on a new line, and "," starts a new
	 * line at the current depth. For {"a":[1]} this gives the lines "{", "    \"a\":[", "
	 * 1", "    ]" and "}". Every other character, including existing spaces, is copied as is.
	 */
	public static String getPretty(String json) {
		StringBuffer sb = new StringBuffer();
		String ch = "";
		int sp = 0;

		for (int i = 0; i < json.length(); i++) {
			int idx = i + 1;
			ch = json.substring(i, idx);

			if (ch.equals("{") || ch.equals("[")) {
				sb.append(ch);
				sb.append("\n");
				sp++;
				for (int idx3 = 0; idx3 < sp; idx3++) {
					sb.append("    ");
				}
			} else if (ch.equals("}") || ch.equals("]")) {
				sb.append("\n");
				sp--;
				for (int idx3 = 0; idx3 < sp; idx3++) {
					sb.append("    ");
				}
				sb.append(ch);
			} else if (ch.equals(",")){
				sb.append(ch);
				sb.append("\n");
				for (int idx3 = 0; idx3 < sp; idx3++) {
					sb.append("    ");
				}
			} else {
				sb.append(ch);
			}
		}

		return sb.toString();
	}
	
	/**
	 * Each key is cast, so keys must be Strings. A List value becomes a JSONArray, and its HashMap
	 * elements are converted by recursion. Other elements, and every non-List value, go to put
	 * unchanged.
	 */
	public static JSONObject getJsonObjectFromMap(Map params) throws JSONException {
		Iterator entries	= params.entrySet().iterator();
		JSONObject jsonData	= new JSONObject();
		
		while (entries.hasNext()) {
			Map.Entry entry		= (Map.Entry) entries.next();
		    Object value		= entry.getValue();
		    
		    if(value instanceof List) {
		    	JSONArray jsonListData	= new JSONArray();
		    	List list				= (List)value;
		    	
		    	for (int i = 0; i < list.size(); i++) {
		    		Object obj		= list.get(i);
		    		if(obj instanceof HashMap) {
		    			HashMap hashMap			= (HashMap)obj;
		    			JSONObject itemData		= getJsonObjectFromMap(hashMap);
		    			jsonListData.put(i, itemData);
		    		} else {
		    			jsonListData.put(i, list.get(i));
		    		}
		    	}
		    	
		    	jsonData.put((String)entry.getKey(), jsonListData);
		    } else {
		    	jsonData.put((String)entry.getKey(), entry.getValue());
		    }
		}
		
		return jsonData;
	}
	
	/**
	 * A List value repeats its key once per element, so {tag=[a b, c]} gives "?tag=a+b&tag=c", and
	 * its elements must be Strings. An Integer is written in decimal. Any other value is cast to
	 * String and URL-encoded as UTF-8. An empty map gives "" with no "?".
	 */
	public static String getHttpMethodGetParamsFromMap(Map params) {
		String param = "";
		
		for(Object key : params.keySet()) {
			if(params.get(key) instanceof List) {
				Iterator entries	= ((List)params.get(key)).iterator();

				while (entries.hasNext()) {
					String listValue = (String)entries.next();
					try {
						listValue	= URLEncoder.encode(listValue, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// "&" goes before every pair except the first.
					param	+= ( param.length() > 0 ? "&" : "")
							+ (String)key + "="
							+ listValue;
				}
			} else {
				param	+= ( param.length() > 0 ? "&" : "")
						+ (String)key + "=";
				
				if(params.get(key) instanceof Integer) {
					param	+= String.valueOf(params.get(key));
				} else {
					try {
						param	+= URLEncoder.encode((String) params.get(key), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return param.length() > 0 ? String.format("?%s", param) : param;
	}
	
	/**
	 * Gives "" when the key is missing or can't be read as a string; the exception is only
	 * printed.
	 */
	public static String getJsonString(JSONObject jObject, String name) {
		String strValue		= "";
		
		try {
			strValue	= jObject.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return strValue;
	}

}
