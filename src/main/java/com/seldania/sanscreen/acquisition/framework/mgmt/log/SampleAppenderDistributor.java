/*
 * Routes log events to per-thread Writer targets. Callers register a Writer under a thread name
 * with addSampleAppender, which wraps it in a started WriterAppender, and drop it with
 * removeSampleAppender. For each event, append picks the delegate registered for the current
 * thread's name, or else for that name's prefix up to the first ']'. stop shuts down and forgets
 * every delegate at once.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.log;

import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.core.AbstractLifeCycle;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name = "SampleAppenderDistributor", category = "Core", elementType = "appender", printObject = true)
public class SampleAppenderDistributor extends AbstractAppender {

    /**
     * Date, level padded to five characters, logger name in brackets, message and newline; one
     * layout shared by all delegates.
     */
    private final static PatternLayout SAMPLE_PATTERN_LAYOUT = PatternLayout.newBuilder().withPattern("%d %-5p [%c] %m%n").build();

    /**
     * Keys are thread names or bracketed name prefixes; the synchronized wrapper lets registering
     * and logging threads use the map at the same time.
     */
    private final Map<String,WriterAppender> sampleAppenders = Collections.synchronizedMap(new HashMap<>());

    public SampleAppenderDistributor(String name) {
        super(name, null, null);
    }

    @PluginFactory
    public static SampleAppenderDistributor createAppender(@PluginAttribute("name") String name) {
        return new SampleAppenderDistributor(name);
    }

    public void addSampleAppender(String threadName, Writer out) {
        sampleAppenders.put(threadName, createSampleAppender(out));
    }

    private static WriterAppender createSampleAppender(Writer out) {
        LoggerContext context = LoggerContext.getContext(false);
        Configuration config = context.getConfiguration();

        // The final true makes the delegate ignore write exceptions instead of passing them to the
        // logging call.
        WriterAppender appender = WriterAppender.createAppender(SAMPLE_PATTERN_LAYOUT, null, out, "SampleAppender", false, true);
        appender.start();
        config.addAppender(appender);
        return appender;
    }

    public void removeSampleAppender(String threadName) {
        WriterAppender writerAppender = sampleAppenders.remove(threadName);
        if(writerAppender != null) writerAppender.stop();
    }

    @Override
    public void append(LogEvent event) {

        String threadName = Thread.currentThread().getName();

        WriterAppender sampleAppender = sampleAppenders.get(threadName);
        if(sampleAppender == null) {
            // Fallback for threads named with a bracketed prefix: "[job7] worker-2" has ']' at
            // index 5, so it is looked up as "[job7]"; a name starting with ']' gets no fallback.
            int n = threadName.indexOf(']');
            if(n > 0) {
                sampleAppender = sampleAppenders.get(threadName.substring(0, n+1));
            }
        }
        // Skips a delegate that removeSampleAppender or stop is shutting down on another thread.
        if(sampleAppender != null && !sampleAppender.isStopping() && !sampleAppender.isStopped()) {
            sampleAppender.append(event);
        }
    }

    public void stop() {
        // Iterating a view of a synchronized map requires holding the map's lock.
        synchronized (sampleAppenders) {
            sampleAppenders.values().forEach(AbstractLifeCycle::stop);
            sampleAppenders.clear();
        }
    }
}
