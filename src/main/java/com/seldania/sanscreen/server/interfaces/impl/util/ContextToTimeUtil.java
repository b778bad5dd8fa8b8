/*
 * Turns a Context into a long time: the current clock for a CurrentContext, the stored time for a
 * TimeContext, and an IllegalArgumentException for any other class.
 */
package com.seldania.sanscreen.server.interfaces.impl.util;

import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.CurrentContext;
import com.seldania.sanscreen.server.interfaces.data.TimeContext;

public class ContextToTimeUtil {
	
	public static long convert(Context context) {
		if (context instanceof CurrentContext) {
			return System.currentTimeMillis();
		} else if (context instanceof TimeContext) {
			return ((TimeContext) context).getTime().getTime();
		} else {
			// A null context also reaches this branch and throws NullPointerException from
			// getClass().
			throw new IllegalArgumentException("Context class " + context.getClass() + " is not supported");
		}
	}

}
