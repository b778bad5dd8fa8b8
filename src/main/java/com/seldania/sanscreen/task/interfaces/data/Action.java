/*
 * Holds one task action as a UI type id and state inherited from ActionData, plus a parameter map
 * whose typed accessors store every value as a string and parse it back on read. getDescription
 * turns the action into text by filling a resource-bundle template, replacing each {name}
 * placeholder with a parameter, a shortened WWN or a bundle default; toString calls it without a
 * bundle.
 */
package com.seldania.sanscreen.task.interfaces.data;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.types.ObjectType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class Action extends ActionData {
	private static final long serialVersionUID = 1L;
	static final Logger logger = Logger.getLogger("com.seldania.sanscreen.task.actions");
	public static final transient String RESOURCE_ACTION = "action.";
	/**
	 * All typed getters and setters read and write this one map, so every value lives here as a
	 * string.
	 */
	private Map<String, String> actionParameters;

	/**
	 * New actions start with -1 numeric fields, null owner and comments, state NOT_DONE and an
	 * empty parameter map.
	 */
	public Action(ActionUIType actionUIType) {
		super(-1l, -1l, actionUIType.getTypeId(), null, null, -1, ActionStateType.NOT_DONE, 0);
		actionParameters = new HashMap<String, String>(4);
	}

	public Action(String owner, String comments, ActionUIType actionUIType) {
		super(-1l, -1l, actionUIType.getTypeId(), owner, comments, -1, ActionStateType.NOT_DONE, 0);
		actionParameters = new HashMap<String, String>(4);
	}

	/**
	 * Keeps the given map itself rather than a copy, so changes through this action and through
	 * the caller's reference hit the same map.
	 */
	public Action(ActionData otherData, Map<String, String> actionParameters) {
		super(otherData);
		this.actionParameters = actionParameters;
	}

	public Map<String, String> getActionParameters() {
		return actionParameters;
	}

	/**
	 * Only the exact text "true" reads as true; an absent or empty value gives defaultVal, and any
	 * other text, such as "TRUE" or "1", gives false.
	 */
	public boolean getActionParameter(String name, boolean defaultVal) {
		String val = actionParameters.get(name);
		if (val == null || val.length() == 0) {
			return defaultVal;
		}
		return String.valueOf(true).equals(val);
	}

	public void setActionParameter(String name, boolean defaultVal) {
		actionParameters.put(name, String.valueOf(defaultVal));
	}

	public int getActionParameter(String name, int defaultVal) {
		String val = actionParameters.get(name);

		if (val == null || val.length() == 0) {
			return defaultVal;
		}
		// Non-numeric stored text makes Integer.parseInt throw NumberFormatException instead of
		// falling back to defaultVal; the long form below behaves the same way.
		return Integer.parseInt(val);
	}

	public void setActionParameter(String name, int value) {
		actionParameters.put(name, String.valueOf(value));
	}

	public long getActionParameter(String name, long defaultVal) {
		String val = actionParameters.get(name);
		if (val == null || val.length() == 0) {
			return defaultVal;
		}
		return Long.parseLong(val);
	}

	public void setActionParameter(String name, long value) {
		actionParameters.put(name, String.valueOf(value));
	}

	/**
	 * Unlike the numeric and boolean getters, an empty string counts as present and is returned;
	 * only a missing key gives defaultVal.
	 */
	public String getActionParameter(String name, String defaultVal) {
		String val = actionParameters.get(name);
		if (val == null) {
			return defaultVal;
		} else {
			return val;
		}
	}

	public String getActionParameter(String name) {
		return actionParameters.get(name);
	}

	public void setActionParameter(String name, String value) {
		actionParameters.put(name, value);
	}

	/**
	 * Removing through the key-set iterator avoids a ConcurrentModificationException while
	 * scanning; an empty prefix removes every parameter.
	 */
	public void removeActionParameters(String prefix) {
		Iterator<String> itr = actionParameters.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			if (key.startsWith(prefix)) {
				itr.remove();
			}
		}
	}

	public void removeActionParameter(String param) {
		actionParameters.remove(param);
	}

	public void addActionParameter(String param, String value) {
		actionParameters.put(param, value);
	}

	/**
	 * Without a bundle or a "action.<type name>.desc" entry, returns the type name and the raw
	 * map; otherwise wraps the filled template in the general.action.prefix and suffix entries
	 * when present.
	 */
	public String getDescription(ResourceBundle resourceBundle) {
		ActionUIType type = getActionUITypeEnum();
		Map<String, String> actionParameters = getActionParameters();
		String formatStr = null;
		if (resourceBundle != null) {
			try {
				StringBuilder key = new StringBuilder();
				key.append(RESOURCE_ACTION).append(type.getName()).append(".desc");
				formatStr = resourceBundle.getString(key.toString());
			} catch (MissingResourceException e) {
				// ignore, formatStr will be null
			}
		}
		if (formatStr == null) {
			return type.getName() + ": " + actionParameters;
		}
		StringBuilder desc = new StringBuilder();
		try {
			desc.append(resourceBundle.getString("general.action.prefix"));
		} catch (MissingResourceException e) {
			logger.warn("missing resource", e);
		}
		int length = formatStr.length();
		int start = 0;
		int end = formatStr.indexOf('{');
		// Parsing alternates literal and placeholder segments, flipping inParam after each. For
		// "Zone {zone} on {fabric}", '{' is at 5, so "Zone " is copied first, then the placeholder
		// scan finds '}' at 10 and reads the name "zone".
		boolean inParam = end <= 0;
		String name;
		String value;
		while (start < length) {
			if (inParam) {
				end = formatStr.indexOf('}', start);
				if (end < 0) {// treat missing }
					desc.append(formatStr.substring(start));
					break;
				}
				name = formatStr.substring(start + 1, end);
				// A name such as "PORT_WWN_SHORT" loses its last six characters to read parameter
				// "PORT_WWN", which is shown through getShortWWN.
				if (name.endsWith("_WWN_SHORT")) {
					// strip "_SHORT" to get the name of the WWN parameter
					String wwnName = name.substring(0, name.length() - 6);
					value = getShortWWN(actionParameters.get(wwnName));
				} else {
					value = actionParameters.get(name);
				}
				// A missing value falls back to bundle key "action.<type>.<name>.default"; if that
				// is missing too, the placeholder shows as "*** name ***".
				if (value != null) {
					desc.append(value);
				} else {
					try {
						StringBuilder defaultKey = new StringBuilder();
						defaultKey.append(RESOURCE_ACTION).append(type.getName()).append('.').append(name)
								.append(".default");
						desc.append(DescriptionUtil.decoratedDefaultValue(defaultKey.toString(),
								resourceBundle));
					} catch (MissingResourceException e) {
						desc.append("*** ").append(name)
								.append(" ***");
					}
				}
				start = end + 1;
			} else {
				end = formatStr.indexOf('{', start);
				if (end < 0) {
					end = length;
				}
				desc.append(formatStr.substring(start, end));
				// start stays on the '{' itself, which is why the placeholder branch reads the
				// name from start + 1.
				start = end;
			}
			inParam = !inParam;
		}
		try {
			desc.append(resourceBundle.getString("general.action.suffix"));
		} catch (MissingResourceException e) {
			logger.warn("missing reasource", e);
		}
		return desc.toString();
	}

	@Override
	public String toString() {
		return getDescription(null);
	}

	public abstract void setActionParameters();

	/**
	 * Defaults for actions with nothing to update: no map, and updateParams reports false;
	 * subclasses may override both.
	 */
	public Map getUpdateParams() {
		return null;
	}

	public boolean updateParams(Map<String, String> paramsMap) {
		return false;
	}

	public static String getObjectTypeName(String objectType) {
		return getObjectTypeName(ObjectType.getByName(objectType));
	}

	public static String getObjectTypeName(ObjectType objectType) {

		if (objectType == null) {
			return null;
		}
		return objectType.getEnumPresentation();
	}

	public boolean isDisabled() {
		return ActionStateType.DISABLED.equals(this.getActionStateType());
	}

	public void setActionUIType(ActionUIType actionUIType) {
		this.setActionUiType(actionUIType.getTypeId());
	}

	public ActionUIType getActionUITypeEnum() {
		return ActionUIType.getById(this.getActionUiType());
	}

	/**
	 * Only a 23-character value is shortened, keeping its first five and last three characters;
	 * null and other lengths come back unchanged. For example "10:00:00:00:c9:2b:3a:4f" becomes
	 * "10:00..:4f".
	 */
	public static String getShortWWN(String wwn) {
		if (wwn == null || wwn.length() != 23) {
			return wwn;
		}
		StringBuilder sb = new StringBuilder(wwn.substring(0, 5));
		sb.append("..");
		sb.append(wwn.substring(20, 23));
		return sb.toString();
	}
}
