/*
 * Queries the device for one entity's performance samples over the window from the previous XMS
 * time to just before the current one. It streams the JSON reply into a handler and then checks
 * that every collected sample falls inside that window. The package-level entry point takes the
 * cluster id and previous time from the storage context. A reply with a bad status code leaves the
 * sample set untouched and raises no error, while read and parse failures become retrieval errors.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioRawSampleSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.stream.http.HttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import org.apache.http.HttpResponse;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class ObjectPerformanceBuilder
{
    static <RS extends XtremioRawSample>void build(XtremioClient client, XtremioStorageContext context, ZonedDateTime currentXmsDateTime, XtremioRawSampleSet<RS> rawSamples,
            ObjectPerformanceJsonHandler jsonHandler) throws DataSourceErrorException
    {
        build(client, context.getSummary().getClusterId(), currentXmsDateTime, context.getPreviousXmsDateTime(), rawSamples, jsonHandler);
    }

    private static <RS extends XtremioRawSample> void build(XtremioClient client, Long clusterId, ZonedDateTime currentXmsTimestamp, ZonedDateTime previousXmsTimestamp,
            XtremioRawSampleSet<RS> rawSamples, ObjectPerformanceJsonHandler jsonHandler) throws DataSourceErrorException
    {
        // The query ends one second before the current XMS time.
        ZonedDateTime endXmsTimestamp = currentXmsTimestamp.minus(1, ChronoUnit.SECONDS);
        HttpResponse response = client.executeObjectPerformanceQuery(clusterId, rawSamples.getPerformanceEntity(), previousXmsTimestamp, endXmsTimestamp, jsonHandler.getParamCounterNames());
        if (HttpClient.isStatusCodeGood(response))
        {
            try (BufferedReader reader = HttpClient.openReader(response, StandardCharsets.UTF_8))
            {
                JSONParser parser = new JSONParser();
                // Parsing goes through jsonHandler, which in the cluster case is built around this
                // same sample set, so rawSamples is filled here before it is checked.
                parser.parse(reader, jsonHandler);
                long endTimeMs = toEpochMs(endXmsTimestamp);
                long startTimeMs = toEpochMs(previousXmsTimestamp);
                // Validation runs after parsing, so on a bad timestamp the samples are already in
                // rawSamples when the error is thrown; that exception is not caught below and
                // keeps its UNEXPECTED_DATA_FROM_DEVICE type.
                validateTimestamps(startTimeMs, endTimeMs, rawSamples);
            }
            catch (IOException | ParseException e)
            {
                String message = "Error parsing " + rawSamples.getPerformanceEntity() + " performance data";
                throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, message, message, e);
            }
        }
    }

    /**
     * Verifies that every sample time lies between the start and end times of the query.
     */
    private static <RS extends XtremioRawSample>void validateTimestamps(long startTimeMs, long endTimeMs, XtremioRawSampleSet<RS> rawSamples)
            throws DataSourceErrorException
    {
        // Bounds are inclusive: with a previous time of 10:00:00 and a current time of 10:05:00
        // the end is 10:04:59, so samples at 10:00:00 or 10:04:59 pass and one at 10:05:00 fails.
        for (Long timestampMs : rawSamples.getTimestampsMs())
        {
            long sampleTimeMs = timestampMs;
            if (sampleTimeMs < startTimeMs || sampleTimeMs > endTimeMs)
            {
                String message = "Unexpected sample timestamp " + sampleTimeMs + ". Expected a value between " + startTimeMs + " and " + endTimeMs + ".";
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
            }
        }
    }

    /**
     * Conversion goes through the instant, so the zone of the ZonedDateTime does not change the
     * result.
     */
    private static long toEpochMs(ZonedDateTime dateTime)
    {
        return dateTime.toInstant().toEpochMilli();
    }
}
