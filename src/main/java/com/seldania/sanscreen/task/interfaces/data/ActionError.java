/*
 * Records an error raised for one action, identified by the action's id and order, with an error
 * type and format arguments, and turns it into localized text. getDescription looks up the pattern
 * "error.<type name>" in a resource bundle and fills it with MessageFormat; for PARAMETER_NULL the
 * arguments are first replaced by one looked-up parameter display name. Equality covers id, order,
 * type and every argument.
 */
package com.seldania.sanscreen.task.interfaces.data;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ActionError implements Serializable {
	private static final long serialVersionUID = 1L;
	static final transient Logger logger = Logger.getLogger("com.seldania.sanscreen.task.actions");

	private ActionErrorType actionErrorType;
	/**
	 * Never null after construction, because a null array is replaced by an empty one.
	 */
	private Object[] arguments;
	private long actionId;
	private int actionOrder;
	public static final String RESOURCE_PREFIX = "error.";

	public ActionError(Action action, ActionErrorType actionErrorType, Object[] arguments) {
		this(action.getId(), action.getActionOrder(), actionErrorType, arguments);
	}

	/**
	 * The asserts run only when assertions are enabled; PARAMETER_NULL needs at least one argument
	 * because getDescription builds a bundle key from them.
	 */
	public ActionError(long actionId, int actionOrder, ActionErrorType actionErrorType, Object[] arguments) {
		this.actionId = actionId;
		this.actionOrder = actionOrder;

		if (arguments == null) {
			arguments = new Object[0];
		}
		this.arguments = arguments;
		this.actionErrorType = actionErrorType;
		assert actionErrorType != null : "actionErrorType cannot be null";
		if (ActionErrorType.PARAMETER_NULL.equals(actionErrorType)) {
			assert (arguments.length >= 1) : "Wrong number of arguments for error " + actionErrorType.name()
					+ ", got " + Arrays.toString(arguments);
		}
	}

	public String getDescription(ResourceBundle resourceBundle) {
		String formatStr = null;
		StringBuilder errorKey = new StringBuilder();
		errorKey.append(RESOURCE_PREFIX);
		errorKey.append(actionErrorType.name());
		if (resourceBundle != null) {
			try {
				formatStr = resourceBundle.getString(errorKey.toString());
			} catch (MissingResourceException e) {
				// ignore, formatStr will be null
			}
		}
		// Without a bundle or pattern, logs an error and returns the same text as toString.
		if (formatStr == null) {
			logger.error("could not find format for key [" + errorKey.toString() + "].");
			return actionErrorType.toString() + ": " + Arrays.asList(arguments);
		}

		// parameter null case
		Object[] arguments = this.arguments;
		if (ActionErrorType.PARAMETER_NULL.equals(this.getActionErrorType()) && arguments.length > 0) {
			// get keynames/arguments and then look up the resource bundle for parameter name
			for (Object argument : this.arguments) {
				// Example: PARAMETER_NULL with arguments ["zone", "name"] builds key
				// "error.PARAMETER_NULL.zone.name", whose bundle value becomes the only message
				// argument.
				errorKey.append(".").append(argument);
			}

			try {
				arguments = new Object[] { resourceBundle.getString(errorKey.toString()) };
			} catch (MissingResourceException e) {
				// can't find parameter name
				logger.error("could not find format for key [" + errorKey.toString() + "].");
				// If that key is missing, the exception's message is used as the argument instead,
				// so the text still renders.
				arguments = new Object[] { e.getMessage() };
			}
		}

		MessageFormat formatter = new MessageFormat(formatStr);
		// MessageFormat fills {0}, {1} and so on with the arguments in order, so for
		// PARAMETER_NULL only {0} can be filled.
		return formatter.format(arguments);
	}

	public long getActionId() {
		return actionId;
	}

	public int getActionOrder() {
		return actionOrder;
	}

	public ActionErrorType getActionErrorType() {
		return actionErrorType;
	}

	public Object[] getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		return actionErrorType.toString() + ": " + Arrays.asList(arguments);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ActionError))
			return false;

		ActionError actionError = (ActionError) o;

		if (actionId != actionError.actionId)
			return false;
		if (actionOrder != actionError.actionOrder)
			return false;
		if (actionErrorType != null ? !actionErrorType.equals(actionError.actionErrorType)
				: actionError.actionErrorType != null)
			return false;

		// Arguments are compared element by element with equals, so errors holding equal but
		// distinct argument objects are equal.
		if (arguments.length != actionError.arguments.length) {
			return false;
		}
		for (int i = 0; i < arguments.length; i++) {
			Object argument = arguments[i];
			if (!argument.equals(actionError.arguments[i])) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Arguments are left out of the hash, which keeps it consistent with equals, since equal
		// errors always share id, order and type.
		int result = actionErrorType != null ? actionErrorType.hashCode() : 0;
		result = 29 * result + (int) (actionId ^ (actionId >>> 32));
		result = 29 * result + actionOrder;
		return result;
	}
}
