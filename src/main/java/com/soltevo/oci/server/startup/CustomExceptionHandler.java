/*
 * Turns any exception JAX-RS hands to it into a JSON response, after logging it with its stack
 * trace. A simple class name of NotFoundException gives 404 and BadRequestException gives 400,
 * each with only the message as body. Every other exception gives 500 with the exception object
 * itself as the entity.
 */
package com.soltevo.oci.server.startup;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Provider
public class CustomExceptionHandler implements ExceptionMapper<Exception>
{
	private static final Logger logger = LogManager.getLogger();

	@Override
	public Response toResponse(Exception exception)
	{
		logger.error(exception.getMessage(), exception);

		Response errorResponse;
		String exceptionName = exception.getClass().getSimpleName();

		// Matching on the simple name treats a class with either name from any package the same
		// way.
		switch (exceptionName)
		{
			case "NotFoundException":
				// The trace is cleared only after the logger call above, so the log still has it.
				exception.setStackTrace(new StackTraceElement[]{});
				errorResponse = Response.status(Response.Status.NOT_FOUND).entity(exception.getMessage()).type(MediaType.APPLICATION_JSON).build();
			break;

			case "BadRequestException":
				exception.setStackTrace(new StackTraceElement[]{});
				errorResponse = Response.status(Response.Status.BAD_REQUEST).entity(exception.getMessage()).type(MediaType.APPLICATION_JSON).build();
				break;

			default:
				errorResponse = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exception).type(MediaType.APPLICATION_JSON).build();

		}
		return errorResponse;
	}
}
