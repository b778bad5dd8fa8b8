/*
 * Checked exception for schema rule breaks, built from a message, a cause, or both.
 */
package com.seldania.sanscreen.acquisition.schema;

/**
 * Thrown when a model object is built or written against the rules of the schema (missing key
 * fields, duplicate attributes, broken references).
 */
public class SchemaException extends Exception {

	public SchemaException(String message) {
		super(message);
	}

	public SchemaException(String message, Throwable cause) {
		super(message, cause);
	}

	public SchemaException(Throwable cause) {
		super(cause);
	}
}
