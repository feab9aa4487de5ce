/*
 * Parses survey indicators through GenericWS and, for each one, builds its nested "choices" list,
 * with every choice stamped with its parent's indicator id.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyWS extends GenericWS<SurveyIndicator>{
	public static final String LOG_PREFIX_CONFPAL = "SurveyWS";

	public SurveyWS(String url, String root, Class<SurveyIndicator> classType,
			int tsId) {
		super(url, root, classType, tsId);
	}
	
	public SurveyWS(JSONObject dataObj, String root,
			Class<SurveyIndicator> classType) {
		super(dataObj, root, classType);
	}

	@Override
	protected void postProcessOneBean(JSONObject sObjParam, SurveyIndicator beanParam) {
		// A missing "choices" array leaves annArr null, and the indicator then gets no choices
		// set.
		JSONArray annArr = null;
		try {
			annArr = sObjParam.getJSONArray("choices");
		} catch (Exception e) {}
		
		try {					
			if (annArr!=null) {
				List<SurveyIndicatorChoice> list = new ArrayList<SurveyIndicatorChoice>();
				for (int i=0; i<annArr.length(); i++) {
					SurveyIndicatorChoice bean = new SurveyIndicatorChoice();
					JSONObject sObj = annArr.getJSONObject(i);
					JSONUtil.setMethodsValue(bean, sObj);
					// Relies on GenericWS having filled the indicator with setMethodsValue before
					// calling this hook.
					bean.setIndicatorId(beanParam.getIndicatorId());						
					list.add(bean);
				}
				beanParam.setChoices(list);
			}
		} catch (Exception ex) {
			// A bad choice element drops the whole choices list for that indicator, and the
			// indicator itself is still kept.
			Log.e(LOG_PREFIX_CONFPAL, "Error for postProcessOneBean obj: SurveyIndicator", ex);
		}							
	}

}
