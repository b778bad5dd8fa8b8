/*
 * Reports an odata file to the monolith by posting its raw bytes to a path that includes the
 * originator ID, and returns the reply body as a list of text lines. The shared communication
 * manager runs the request, the nested list type's read method turns the response into lines, and
 * the elapsed time is logged.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.client;

import com.google.common.base.Preconditions;
import com.soltevo.ci.sharedclients.monolith.MonolithApi;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.seldania.sanscreen.acquisition.framework.mgmt.CommunicationManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.RequestEntity;
import com.seldania.sanscreen.acquisition.framework.mgmt.RequestUtils;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MonolithClient implements MonolithApi {

    private static final Logger logger = LogManager.getLogger();

    private final CommunicationManager communicationManager = Preconditions.checkNotNull(ServiceManager.getInstance().getCommunicationManager());

    @Override
    public List<String> processOdataFile(long originatorId, Path odataFile) throws RequestException {
        logger.debug("Reporting odata for originator {}", originatorId);

        final long t0 = System.nanoTime();
        final IdMapLines lines;

        // The file is streamed rather than loaded, with its length taken from Files.size;
        // originator 42, for example, posts to /compose/originatorUpdate/SANSCREEN/42. An
        // IOException from opening, sizing or closing the file becomes a RequestException that
        // names the file.
        try (InputStream in = Files.newInputStream(odataFile)) {
            lines = communicationManager.executeHttpRequest(RequestEntity.builder(IdMapLines.class)
                    .method(RequestEntity.Method.POST)
                    .path("/compose/originatorUpdate/SANSCREEN/" + originatorId)
                    .body(in, Files.size(odataFile))
                    .successResponseHandler(IdMapLines::read)
                    .build());
        } catch (IOException e) {
            throw RequestException.builder()
                    .message("Error reading odata file " + odataFile + ": " + e.getMessage())
                    .cause(e)
                    .build();
        }
        final long durationNs = System.nanoTime() - t0;

        logger.info("{} - Processed odata report on monolith in {} ms", ClientUtils.getLogPrefix(), TimeUnit.NANOSECONDS.toMillis(durationNs));
        return lines;
    }

    /**
     * This concrete subclass of ArrayList<String> gives the request builder a class literal to use
     * as its result type, which the generic List<String> cannot provide.
     */
    private static class IdMapLines extends ArrayList<String> {

        private IdMapLines(List<String> lines) {
            super(lines);
        }

        public static IdMapLines read(HttpRequestBase request, CloseableHttpResponse response) throws RequestException {
            final List<String> lines;

            // A reply without a body yields an empty list rather than an error. Otherwise the
            // charset is taken from the response, falling back to UTF-8, and the body is split
            // into lines.
            if (RequestUtils.hasBody(response)) {
                final Charset charset = RequestUtils.extractCharset(response, StandardCharsets.UTF_8);

                try (InputStream in = response.getEntity().getContent()) {
                    lines = IOUtils.readLines(in, charset);
                } catch (IOException e) {
                    // The HTTP status code is attached so that a failed read can still be tied to
                    // the reply.
                    throw RequestException.builder()
                            .message("Failed to read ID map response: " + e.getMessage())
                            .statusCode(RequestUtils.extractStatusCode(response))
                            .cause(e)
                            .build();
                }
            } else {
                lines = Collections.emptyList();
            }
            // The lines are copied into a new IdMapLines, so the returned list can be modified
            // even when the empty case used an immutable list.
            return new IdMapLines(lines);
        }
    }
}
