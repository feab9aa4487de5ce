package com.solnovik.confpal.c;

import com.solnovik.confpal.c.model.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data kept in memory between screens.
 */
public class CachedDatas {

	/**
	 * Session lists of a day by "trackId_date" (date as TimeUtil.getDateStr gives it); each map
	 * holds the sessions by StringUtil.getTimeKey(start, end) of their time period.
	 */
	public static Map<String, Map<Integer, List<Session>>> sessionListMapss = new HashMap<String, Map<Integer, List<Session>>>();
}
