/*
 * Parses the "notes" array under "response" into Note beans, marking each one as already sent. The
 * raw text is kept by the base constructor and parsed again here. On failure the list is null or
 * only partly filled.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "NoteWS";	
	
	private List<Note> list = null;
	
	public List<Note> getList() {
		return list;
	}

	public NoteWS(String json) {
		super(json);

		JSONObject obj =JSONUtil.getJSONObject(json);
		if (obj!=null) {			
			try {									
				JSONObject respObj = obj.getJSONObject("response");				
				JSONArray annArr = respObj.getJSONArray("notes");
				list = new ArrayList<Note>();				
				for (int i=0; i<annArr.length(); i++) {
					JSONObject sObj = annArr.getJSONObject(i);
					Note bean = new Note();
					JSONUtil.setMethodsValue(bean, sObj);
					// A note that came from the server is given sent value 1 regardless of its
					// JSON.
					bean.setSent(1);
					list.add(bean);
				}				
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + LOG_PREFIX_CONFPAL + " json parsing: " + json);
			}
		}
		else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to "+LOG_PREFIX_CONFPAL+" obj: "+json);
		}
	}
}
