package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSortedMap;
import com.soltevo.ci.sharedlibs.http.RequestException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;

/**
 * Immutable description of one HTTP request. Instances come only from Builder, which fills in the
 * default predicate and handlers.
 */
public class RequestEntity<T> {

   private final Method method;
   private final URI uri;
   private final InputStream body;
   private final long contentLength;
   private final Map<String, Object> headers;
   private final Predicate<CloseableHttpResponse> successPredicate;
   private final SuccessResponseHandler<T> successResponseHandler;
   private final ErrorResponseHandler errorResponseHandler;
   private final boolean auLogin;
   private final Auth auth;

   private RequestEntity(Method method, URI uri, Auth auth, Map<String, Object> headers, InputStream body, long contentLength,
                         Predicate<CloseableHttpResponse> successPredicate, SuccessResponseHandler<T> successResponseHandler,
                         ErrorResponseHandler errorResponseHandler, boolean auLogin) {
      this.method = method;
      this.uri = uri;
      this.auth = auth;
      // When built by Builder this is an immutable copy sorted by case-insensitive name, so
      // lookups ignore header-name case.
      this.headers = headers;
      this.body = body;
      this.contentLength = contentLength;
      this.successPredicate = successPredicate;
      this.successResponseHandler = successResponseHandler;
      this.errorResponseHandler = errorResponseHandler;
      this.auLogin = auLogin;
   }


   public Method getMethod() {
      return method;
   }

   public URI getUri() {
      return uri;
   }

   /**
    * The same stream that was given to the builder. It can be read only once.
    */
   public InputStream getBody() {
      return body;
   }

   /**
    * 0 when no body was set, and -1 when body(InputStream) was used without a length.
    */
   public long getContentLength() {
      return contentLength;
   }

   public Map<String, Object> getHeaders() {
      return headers;
   }

   public Predicate<CloseableHttpResponse> getSuccessPredicate() {
      return successPredicate;
   }

   public SuccessResponseHandler<T> getSuccessResponseHandler() {
      return successResponseHandler;
   }

   public ErrorResponseHandler getErrorResponseHandler() {
      return errorResponseHandler;
   }

   boolean isAuLogin() {
      return auLogin;
   }

   public Auth getAuth() {
      return auth;
   }

   @Override
   public String toString() {
      return MoreObjects.toStringHelper(this)
         .add("method", method)
         .add("uri", uri)
         .add("contentLength", contentLength)
         .add("headers", headers)
         .add("auLogin", auLogin)
         .toString();
   }

   public static <T> Builder<T> builder() {
      return new Builder<>();
   }

     /**
      * returnType only fixes T for type inference. Its value is never used.
      */
     public static <T> Builder<T> builder(Class<T> returnType) {
        return builder();
    }

   /**
    * RequestEntity builder.
    *
    * @param <T>
    * Return type of request.
    */
   public static class Builder<T> {

      private Method method = null;
      private String path = null;
      private final List<Map.Entry<String, String>> params = new ArrayList<>();
      /**
       * JWT unless auth() is called. build() replaces it with NONE for login requests.
       */
      private Auth auth = Auth.JWT;
      private final Map<String, Object> headers = new HashMap<>();
      private long contentLength = 0L;
      private InputStream body = null;
      private Predicate<CloseableHttpResponse> successPredicate = null;
      private SuccessResponseHandler<T> successResponseHandler = null;
      private ErrorResponseHandler errorResponseHandler = null;
      private boolean auLogin = false;

      /**
       * Set request method.
       *
       * @param method
       * Request method.
       * @return
       * This.
       */
      public Builder<T> method(Method method) {
         this.method = method;
         return this;
      }

      /**
       * Set request path.
       *
       * @param path
       * Request system path (absolute or relative).
       * @return
       * This.
       */
      public Builder<T> path(String path) {
         this.path = path;
         return this;
      }

      /**
       * Add request parameter.
       *
       * @param name
       * Parameter name.
       * @param value
       * Parameter value.
       * @return
       * This.
       */
      public Builder<T> param(String name, long value) {
         return param(name, Long.toString(value));
      }

      /**
       * Add request parameter.
       *
       * @param name
       * Parameter name.
       * @param value
       * Parameter value string.
       * @return
       * This.
       */
      public Builder<T> param(String name, Enum<?> value) {
         // Uses name(), not toString(). A null value throws NullPointerException here.
         return param(name, value.name());
      }

      /**
       * Add request parameter.
       *
       * @param name
       * Parameter name.
       * @param value
       * Parameter value.
       * @return
       * This.
       */
      public Builder<T> param(String name, String value) {
         // Parameters keep their insertion order. Repeated names become repeated query parameters
         // and are not merged. A null value is accepted.
         Preconditions.checkArgument(StringUtils.isNotEmpty(name), "Undefined parameter name");
         this.params.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
         return this;
      }

      /**
       * Add request parameters.
       *
       * @param params
       * Request system params.
       * @return
       * This.
       */
      public Builder<T> params(Collection<Map.Entry<String, String>> params) {
         // Each entry gets the same name check. If one fails, the entries before it stay added.
         for (Map.Entry<String, String> param : params) {
            param(param.getKey(), param.getValue());
         }
         return this;
      }

      /**
       * Set the type of authentication that should be used for the
       * request.  By default it is <code>Auth.JWT</code>.
       *
       * @param auth
       * Authentication type.
       * @return
       * This.
       */
      public Builder<T> auth(Auth auth) {
         this.auth = Preconditions.checkNotNull(auth);
         return this;
      }

      /**
       * Set a header.
       *
       * @param name
       * Header name.
       * @param value
       * Header value.
       * @return
       * This.
       */
      public Builder<T> header(String name, Object value) {
         Preconditions.checkArgument(StringUtils.isNotEmpty(name), "Undefined header name");
         Preconditions.checkArgument(value != null, "Undefined header value");
         // Stored as the value's toString(). The same name replaces the earlier value, but names
         // that differ only in case are kept apart here and make build() fail when the
         // case-insensitive copy is made.
         this.headers.put(name, value.toString());
         return this;
      }

      /**
       * Set the body for the request.  The body of the request can be set only once.
       *
       * @param body
       * Body.
       * @return
       * This.
       */
      public Builder<T> body(InputStream body) {
         return body(body, -1L);
      }

      /**
       * Set the body for the request.  The body of the request can be set only once.
       *
       * @param body
       * Body.
       * @param contentLength
       * Body content length.  Use a value &lt;0 if the length is unknown.
       * @return
       * This.
       */
      public Builder<T> body(InputStream body, long contentLength) {
         // A second call throws IllegalStateException. jsonBody() counts as setting the body.
         Preconditions.checkState(this.body == null, "Body already set");
         this.body = Preconditions.checkNotNull(body);
         this.contentLength = contentLength;
         return this;
      }

      /**
       * Set the JSON body of the request.  The body of the request can be set only once.
       *
       * @param json
       * JSON.
       * @return
       * This.
       */
      public Builder<T> jsonBody(String json) {
         Preconditions.checkArgument(StringUtils.isNotEmpty(json), "Empty JSON");
         // The Content-Type header is set before body() checks for an earlier body. A second body
         // call therefore changes the header and then throws.
         header("Content-Type", ContentType.APPLICATION_JSON);
         // The length is in UTF-8 bytes, not characters: "é" is one char but two bytes.
         byte[] jsonBody = json.getBytes(StandardCharsets.UTF_8);
         return body(new ByteArrayInputStream(jsonBody), jsonBody.length);
      }

      /**
       * Set a predicate to determine if a response is considered
       * successful.
       *
       * @param successPredicate
       * Success predicate.
       * @return
       * This.
       */
      public Builder<T> successPredicate(Predicate<CloseableHttpResponse> successPredicate) {
         // Null keeps the default from build(), which treats 2xx as success.
         this.successPredicate = successPredicate;
         return this;
      }

      /**
       * Set a success response handler to extract any returned
       * entities when the request is completed successfully.  This
       * handler is invoked only for responses that meet the success
       * predicate that is specified.
       *
       * @param handler
       * Success response handler.
       * @return
       * This.
       */
      public Builder<T> successResponseHandler(SuccessResponseHandler<T> handler) {
         this.successResponseHandler = handler;
         return this;
      }

      /**
       * Set an error response handler to extract error information
       * from unsuccessful responses.
       *
       * @param handler
       * Error response handler.
       * @return
       * This.
       */
      public Builder<T> errorResponseHandler(ErrorResponseHandler handler) {
         this.errorResponseHandler = handler;
         return this;
      }


      /**
       * Mark that the request is a login request; it is sent without
       * authentication.
       *
       * @return
       * This.
       */

      public Builder<T> auLogin() {
        // Forces Auth.NONE at build time, whatever auth() was set to and in whatever order the
        // calls were made.
        this.auLogin = true;
        return this;
      }


      /**
       * Build.
       *
       * @return
       * New {@link RequestEntity} instance.
       */
      public RequestEntity<T> build() {
         // Method and path are required. An empty path passes because only null is rejected.
         Preconditions.checkArgument(method != null, "Undefined method");
         Preconditions.checkArgument(path != null, "Undefined path");
         // No scheme or host is set, so the URI is relative unless path carries them. URIBuilder
         // encodes the parameters as a query, e.g. "/api/items" with limit=10 gives
         // "/api/items?limit=10".
         URIBuilder uriBuilder = new URIBuilder().setPath(path);
         for (Map.Entry<String, String> param : params) {
            uriBuilder.addParameter(param.getKey(), param.getValue());
         }
         URI uri;
         try {
            uri = uriBuilder.build();
         } catch (URISyntaxException e) {
            // Rethrown as IllegalArgumentException so callers of build() need not handle a checked
            // exception.
            throw new IllegalArgumentException(e.getMessage(), e);
         }
         if(auLogin){
           auth = Auth.NONE;
         }
         // Headers are copied, so later builder calls don't change this entity. The body stream is
         // not copied, so a second build() shares it.
         return new RequestEntity<>(
            method, uri, auth, ImmutableSortedMap.copyOf(headers, String.CASE_INSENSITIVE_ORDER), body, contentLength,
            successPredicate == null ? Builder::isSuccessful : successPredicate,
            successResponseHandler == null ? Builder::handleSuccessResponse : successResponseHandler,
            errorResponseHandler == null ? Builder::handleErrorResponse : errorResponseHandler,
            auLogin);
      }

      /**
       * False for a null response or status line. The range 200..299 is inclusive: 204 counts as
       * success, 304 does not.
       */
      private static boolean isSuccessful(CloseableHttpResponse response) {
          /*
           * Default method that returns true if the response code is
           * between 200 and 299.
           */
          if(response == null || response.getStatusLine() == null){
            return false;
          }
          int statusCode = response.getStatusLine().getStatusCode();
          return statusCode >= 200 && statusCode <= 299;
      }

      /**
       * The default ignores the content and returns null for any T.
       */
      private static <T> T handleSuccessResponse(HttpRequestBase request, CloseableHttpResponse response) {
        // Default handler that ignores all response content.
        return null;
      }

      /**
       * The default does nothing, so unsuccessful responses raise no error unless a handler is
       * given.
       */
      private static void handleErrorResponse(HttpRequestBase request, CloseableHttpResponse response) {}
   }



   /**
    * Request method.
    */
   public static enum Method {

      GET(HttpGet.class),
      HEAD(HttpHead.class),
      POST(HttpPost.class),
      PUT(HttpPut.class),
      PATCH(HttpPatch.class),
      DELETE(HttpDelete.class),
      OPTIONS(HttpOptions.class),
      TRACE(HttpTrace.class);

      private final Class<? extends HttpRequestBase> requestClass;

      private Method(Class<? extends HttpRequestBase> requestClass) {
         this.requestClass = requestClass;
      }

      /**
       * Reflectively calls the request class's URI constructor. Every listed HttpClient class has
       * one, so a failure is reported as an AssertionError rather than a checked exception.
       */
      HttpRequestBase createRequest(URI uri) {
         Preconditions.checkNotNull(uri, "URI is null");
         try {
            return requestClass.getConstructor(URI.class).newInstance(uri);
         } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new AssertionError("Failed to create new instance of " + requestClass.getName() + "(" + uri + ")");
         }
      }
   }


   /**
    * Request authentication type.
    */
   public static enum Auth {
      /** No authentication.  */
      NONE,
      /** Jwt based authentication.  */
      JWT,

      /** One-time token based authentication.  */
      ONE_TIME_TOKEN;
   }

   /**
    * Success response handler.
    *
    * @param <T>
    * The type of data that will be extracted from successful
    * responses.
    */
   @FunctionalInterface
   public interface SuccessResponseHandler<T> {

      /**
       * Extract response data.
       *
       * @param request
       * Request.
       * @param response
       * Response.
       * @return
       * Response entity.
       * @throws RequestException
       * If the server returned an invalid response.
       */
      T handle(HttpRequestBase request, CloseableHttpResponse response) throws RequestException;
   }

   /**
    * Error response handler.
    */
   @FunctionalInterface
   public interface ErrorResponseHandler {

      /**
       * Process error response.
       *
       * @param request
       * Request.
       * @param response
       * Response.
       * @throws RequestException
       * If the server returned an invalid response.
       */
      void handle(HttpRequestBase request, CloseableHttpResponse response) throws RequestException;
   }
}
