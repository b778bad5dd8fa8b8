/*
 * Instances come from the Builder, whose build() takes the message and status code from the
 * explicit values, the attached RequestError and the cause. The protected constructor lets
 * subclasses pass these values in directly.
 */
package com.soltevo.ci.sharedlibs.http;

/**
 * A failed request to a service: the transport failed, the reply had an error status or its body
 * could not be read. Built with {@link #builder()}.
 */
public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The status code of a request that got no reply. */
	public static final int NO_STATUS_CODE = 0;

	private final int statusCode;
	/**
	 * Transient, so a serialized exception comes back with a null requestError but keeps its
	 * status code.
	 */
	private final transient RequestError requestError;

	protected RequestException(String message, Throwable cause, int statusCode, RequestError requestError) {
		super(message, cause);
		this.statusCode = statusCode;
		this.requestError = requestError;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * @return the HTTP status code of the reply, or {@link #NO_STATUS_CODE}
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @return the error the service replied with, or null
	 */
	public RequestError getRequestError() {
		return requestError;
	}

	public static class Builder {
		private String message;
		private Throwable cause;
		/**
		 * Boxed so build() can tell an explicit 0 from no call at all; an explicit statusCode
		 * always overrides the request error's code.
		 */
		private Integer statusCode;
		private RequestError requestError;

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder cause(Throwable cause) {
			this.cause = cause;
			return this;
		}

		public Builder statusCode(int statusCode) {
			this.statusCode = statusCode;
			return this;
		}

		public Builder requestError(RequestError requestError) {
			this.requestError = requestError;
			return this;
		}

		/**
		 * The message and status code that were not set are taken from the request error, the
		 * message lastly from the cause.
		 */
		public RequestException build() {
			// Example: a requestError with status 404 and message "gone", and no message or
			// statusCode set, gives message "gone" and code 404. Adding statusCode(500) keeps
			// "gone" but reports 500. With neither a message nor an error, the cause's toString()
			// becomes the message.
			String msg = message;
			int code = NO_STATUS_CODE;
			if (requestError != null) {
				if (msg == null) {
					msg = requestError.getErrorMessage();
				}
				code = requestError.getStatusCode();
			}
			if (statusCode != null) {
				code = statusCode;
			}
			if (msg == null && cause != null) {
				msg = cause.toString();
			}
			return new RequestException(msg, cause, code, requestError);
		}
	}
}
