package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltevo.ci.sharedlibs.http.RequestError;
import com.soltevo.ci.sharedlibs.http.RequestException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request utilities.
 */
public class RequestUtils {

  private static final Logger logger = LogManager.getLogger();

  /**
   * Public fields let the mapper fill them without setters. Any other JSON fields are skipped by
   * the lenient mapper.
   */
  private static class ApiError {
    public String errorMessage;
    public String errorCode;
  }

  /**
   * JSON object mapper configured to ignore unknown and ignored
   * properties, and to map unknown enums to their default value.
   */

  public static final ObjectMapper LENIENT_OBJECT_MAPPER;

  static {
    // This mapper is shared and public. Changing its configuration later affects every caller.
    ObjectMapper om = new ObjectMapper();
    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    om.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
    // Only affects enums that declare a default constant with @JsonEnumDefaultValue.
    om.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);
    LENIENT_OBJECT_MAPPER = om;
  }

  private RequestUtils() {
  }

  /**
   * Returns true if the response is not null and contains a non-null
   * entity.
   *
   * @param response
   * Optional response.
   * @return
   * True if the response exists and contains an entity.
   */
  public static boolean hasBody(CloseableHttpResponse response) {
    return response != null && response.getEntity() != null;
  }

  /**
   * Returns true if the response is not null, contains a non-null
   * entity, and the entity has a content type of
   * 'application/json'.
   *
   * @param response
   * Optional response.
   * @return
   * True if the response exists, contains an entity, and the
   * entity's content type is 'application/json'.
   */
  public static boolean hasJsonBody(CloseableHttpResponse response) {
    ContentType contentType = extractContentType(response);
    // Only the MIME type is compared, ignoring case and parameters. "application/json;
    // charset=UTF-8" matches, "application/problem+json" does not.
    return contentType != null && ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(contentType.getMimeType());
  }

  /**
   * Extracts the content type from an optional response.
   *
   * @param response
   * Optional response.
   * @return
   * The response's entity content type or null if the response
   * is null, has a null entity, or has a null or unparsable content type.
   */
  public static ContentType extractContentType(CloseableHttpResponse response) {
    if (response != null && response.getEntity() != null) {
      Header contentTypeHeader = response.getEntity().getContentType();
      if (contentTypeHeader != null) {
        try {
          // An unparsable Content-Type yields null instead of an exception, so hasJsonBody() is
          // false for it.
          return ContentType.parse(contentTypeHeader.getValue());
        } catch (RuntimeException e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Extract the character set from the response entity's content
   * type.
   *
   * @param response
   * Optional response.
   * @param defaultCharset
   * Default character set to return when no charset is defined.
   * @return
   * Character set from the response entity's content type
   * or the specified default.
   */
  public static Charset extractCharset(CloseableHttpResponse response, Charset defaultCharset) {
    ContentType contentType = extractContentType(response);
    return contentType != null && contentType.getCharset() != null ? contentType.getCharset() : defaultCharset;
  }

  /**
   * Extracts the response status code.
   *
   * @param response
   * Optional response.
   * @return
   * The response status code or -1 if null.
   */
  public static int extractStatusCode(CloseableHttpResponse response) {
    if (response != null && response.getStatusLine() != null) {
      return response.getStatusLine().getStatusCode();
    } else {
      // -1 is never a real HTTP status. statusCodeEquals(response, -1) is true only when there is
      // no response or status line.
      return -1;
    }
  }

  /**
   * Serialize an object to JSON.
   *
   * @param value
   * Object.
   * @return
   * JSON string.
   * @throws RequestException
   * If the serialization of the object failed.
   */
  public static String toJson(Object value) throws RequestException {
    try {
      return LENIENT_OBJECT_MAPPER.writeValueAsString(value);
    } catch (JsonProcessingException e) {
      throw RequestException.builder()
        .message("JSON serialization failed: " + e.getMessage())
        .cause(e)
        .build();
    }
  }

  /**
   * Parse the JSON entity of a response into a POJO.  Things like
   * error handling or logging are not performed by this method.  The
   * JSON object mapper is configured to be lenient with respect to
   * deserialization.
   *
   * @param <T>
   * Object type.
   * @param response
   * Response containing the JSON body.
   * @param valueType
   * Class of object that the JSON should be parsed into.
   * @return
   * The new object.
   * @throws IOException
   * If the JSON cannot be parsed or there is an I/O error.
   * @throws IllegalArgumentException
   * If the response does not contain a JSON body.
   */
  public static <T> T parseJsonBody(CloseableHttpResponse response, Class<T> valueType) throws IOException {
    // Throws an unchecked IllegalArgumentException, unlike the request-aware overload, which
    // throws RequestException.
    if (!hasJsonBody(response)) {
      throw new IllegalArgumentException("Invalid JSON body");
    }
    // Closing the entity stream consumes the body, so it cannot be read again afterwards.
    try (InputStream in = response.getEntity().getContent()) {
      // Falls back to UTF-8 when the Content-Type has no charset parameter.
      return LENIENT_OBJECT_MAPPER.readValue(new InputStreamReader(in, extractCharset(response, StandardCharsets.UTF_8)), valueType);
    }
  }

  /**
   * Parse the JSON entity of a response into a POJO.  Things like
   * error handling or logging are not performed by this method.  The
   * JSON object mapper is configured to be lenient with respect to
   * deserialization.
   *
   * @param <T>
   * Object type.
   * @param request
   * Request that was sent to the server.
   * @param response
   * Response containing the JSON body.
   * @param valueType
   * Class of object that the JSON should be parsed into.
   * @return
   * New object.
   * @throws RequestException
   * If the response does not contain a JSON body, the JSON cannot
   * be parsed, or there is an I/O error.
   */
  public static <T> T parseJsonBody(HttpRequestBase request, CloseableHttpResponse response,
                                    Class<T> valueType) throws RequestException {
    // request must be non-null because its method and URI go into the message.
    if (!hasJsonBody(response)) {
      throw RequestException.builder()
        .message(String.format("Missing JSON body in %d response to request %s %s",
                               extractStatusCode(response), request.getMethod(), request.getURI()))
        .statusCode(extractStatusCode(response))
        .build();
    }
    try (InputStream in = response.getEntity().getContent()) {
      return LENIENT_OBJECT_MAPPER.readValue(new InputStreamReader(in, extractCharset(response, StandardCharsets.UTF_8)), valueType);
    } catch (IOException e) {
      int statusCode = extractStatusCode(response);
      String message = String.format("Error parsing JSON in %d response to request %s %s: %s",
                                     statusCode, request.getMethod(), request.getURI(), e.getMessage());
      throw RequestException.builder()
        .message(message)
        .cause(e)
        .statusCode(statusCode)
        .build();
    }
  }

  /**
   * Create an error message from a response.
   *
   * @param request
   * Request.
   * @param response
   * Response.
   * @return
   * Error message based on the request method and response
   * status code and reason phrase.
   */
  public static String createErrorMessage(HttpRequestBase request, CloseableHttpResponse response) {
    return createErrorMessage(request, response, null);
  }

  /**
   * Create an error message from a response and exception.
   *
   * @param request
   * Request.
   * @param response
   * Response.
   * @param exception
   * Optional exception.
   * @return
   * Error message based on the request method and response status
   * code/reason phrase or the exception message.
   */
  public static String createErrorMessage(HttpRequestBase request, CloseableHttpResponse response, Exception exception) {
    // Example: "Error executing GET request to /x. Response failed with status 404: Not Found."
    // Each later part is omitted when its input is missing.
    String requestMessage = String.format("Error executing %s request to %s.", request.getMethod(), request.getURI());
    String responseMessage;
    if (response != null && response.getStatusLine() != null) {
      StatusLine statusLine = response.getStatusLine();
      responseMessage = String.format(" Response failed with status %d: %s.", statusLine.getStatusCode(), statusLine.getReasonPhrase());
    } else {
      responseMessage = "";
    }
    String exceptionMessage;
    if (exception == null) {
      exceptionMessage = "";
    } else {
      exceptionMessage = String.format(" Error message: %s", exception.getMessage());
    }
    return requestMessage + responseMessage + exceptionMessage;
  }

  /**
   * Create a request error from a response.
   *
   * @param request
   * Request sent to the server.
   * @param response
   * Bad response from the server.
   * @return
   * New request error instance.
   */
  public static RequestError createRequestError(HttpRequestBase request, CloseableHttpResponse response) {
    String errorMessage = null;
    String errorCode = null;
    // Parse failures are only logged at debug level and fall through to the generated message. The
    // body is consumed either way.
    if (hasJsonBody(response)) {
      try {
        ApiError error = parseJsonBody(request, response, ApiError.class);
        errorMessage = error.errorMessage;
        errorCode = error.errorCode;
      } catch (RequestException e) {
        logger.debug("Failed to parse JSON error response: {}", e.getMessage());
      }
    }
    // An empty or missing JSON errorMessage is replaced with the generated one. errorCode from the
    // JSON is kept even then.
    if (StringUtils.isEmpty(errorMessage)) {
      errorMessage = RequestUtils.createErrorMessage(request, response);
    }
    return RequestError.builder()
        .errorMessage(errorMessage)
        .errorCode(errorCode)
        .statusCode(extractStatusCode(response))
        .build();
  }

  /**
   * Returns a description of the response's status code and status
   * reason with the format: "[status code]: [status reason]".
   *
   * @param response
   * Optional response.
   * @return
   * Formatted status code or an empty string if the response is null or
   * missing a status line.
   */
  public static String getStatusDescription(CloseableHttpResponse response) {
    StringBuilder buf =  new StringBuilder();
    // Gives e.g. "404: Not Found", or just "404" when the reason phrase is empty.
    if(response != null && response.getStatusLine() != null) {
      buf.append(response.getStatusLine().getStatusCode());
      String reasonPhrase = response.getStatusLine().getReasonPhrase();
      if(StringUtils.isNotEmpty(reasonPhrase)) {
        buf.append(": ").append(reasonPhrase);
      }
    }
    return buf.toString();
  }

  /**
   * Returns true if the response status code is equal to the
   * specified value.
   *
   * @param response
   * Optional response.
   * @param statusCode
   * Status code.
   * @return
   * True if the response status code is equal to the specified
   * value.
   */
  public static boolean statusCodeEquals(CloseableHttpResponse response, int statusCode) {
    return extractStatusCode(response) == statusCode;
  }

  /**
   * Returns true if the response status code is 200 (success).
   *
   * @param response
   * Optional response.
   * @return
   * True if the response status code is 200.
   */
  public static boolean isStatusCode200(CloseableHttpResponse response) {
    return statusCodeEquals(response, 200);
  }
}
