/*
 * Maps numeric zone ids to string resource ids through a fixed static table, falling back to the
 * _0_unknown resource for null or unlisted ids.
 */
package com.lanvifen.app.core.utils;

import com.lanvifen.app.R;

import java.util.HashMap;

public class Zone {
	
	/**
	 * The double-brace initializer fills an anonymous HashMap subclass once, when the class loads.
	 */
	private static HashMap<Long, Integer> zoneNames = new HashMap<Long, Integer>(){{
		put(0L, R.string._0_unknown);
		put(72L, R.string._72_unknown);
		put(73L, R.string._73_unknown);
		put(74L, R.string._74_unknown);
		put(75L, R.string._75_unknown);
		put(76L, R.string._76_unknown);
		put(77L, R.string._77_unknown);
		put(78L, R.string._78_unknown);
		put(79L, R.string._79_unknown);
		put(80L, R.string._80_unknown);
		put(81L, R.string._81_unknown);
		put(82L, R.string._82_unknown);
		put(83L, R.string._83_unknown);
		put(84L, R.string._84_unknown);
		put(85L, R.string._85_unknown);
	}};
	
	
	public static int getZoneName(Long zone)
	{
		// For example, getZoneName(90L) and getZoneName(null) both return R.string._0_unknown.
		return zone != null && zoneNames.containsKey(zone) ? zoneNames.get(zone) : R.string._0_unknown;
	}
}
