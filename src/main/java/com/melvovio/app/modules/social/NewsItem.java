/*
 * Holds one feed entry as public string fields, built from a JSON object and turned back into a
 * JSON string for the detail screen. The key list filled in the no-argument constructor sets which
 * fields toJsonString writes and under which names. The JSON constructor reads the same names, so
 * an item survives a round trip.
 */
package com.melvovio.app.modules.social;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem {
	/**
	 * Field names written by toJsonString, in this order; imageUrl is stored under lowercase
	 * imageurl, the same name the JSON constructor reads.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	
	public String id;
	public String date;
	public String title;
	public String content;
	public String imageUrl;
	public String source;	
	public String subtype;	
	public String url;	
	public String authorName;	
	public String authorImage;	
	public String loggingPath;
	
	/**
	 * Leaves every value field null and fills only the key list, which is why the JSON constructor
	 * calls it first.
	 */
	public NewsItem(){
		keys.add("id");
		keys.add("date");
		keys.add("title");
		keys.add("content");
		keys.add("imageurl");
		keys.add("source");		
		keys.add("subtype");
		keys.add("url");
		keys.add("authorName");
		keys.add("authorImage");
		keys.add("loggingPath");
    }
	
	/**
	 * Maps each key to its field through the switch. Android's JSONObject.put removes the key when
	 * the value is null, so a null field is left out of the output rather than written as an empty
	 * string.
	 */
	public String toJsonString() {
		JSONObject o = new JSONObject();
		for(String col : keys){
			String val = "";

			try {
                switch (col) {
                    case "id":
                        val = this.id;
                        break;
                    case "date":
                        val = this.date;
                        break;
                    case "title":
                        val = this.title;
                        break;
                    case "content":
                        val = this.content;
                        break;
                    case "imageurl":
                        val = this.imageUrl;
                        break;
                    case "source":
                        val = this.source;
                        break;
                    case "subtype":
                        val = this.subtype;
                        break;
                    case "url":
                        val = this.url;
                        break;
                    case "authorName":
                        val = this.authorName;
                        break;
                    case "authorImage":
                        val = this.authorImage;
                        break;
                    case "loggingPath":
                        val = this.loggingPath;
                        break;
                }
				
				o.put(col, val);
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		
		return o.toString();
	}

	/**
	 * Each field defaults to an empty string when its key is absent, so items built here never
	 * hold null fields and checks such as source.equals need no null guard.
	 */
	public NewsItem(JSONObject i) {
		this();
		id = i.optString("id", "");
		date = i.optString("date", "");
		title = i.optString("title", "");
		content = i.optString("content", "");
		imageUrl = i.optString("imageurl", "");
		source = i.optString("source", "");
		subtype = i.optString("subtype", "");
		url = i.optString("url", "");
		authorName = i.optString("authorName", "");
		authorImage = i.optString("authorImage", "");
		loggingPath = i.optString("loggingPath", "");
	}
}
