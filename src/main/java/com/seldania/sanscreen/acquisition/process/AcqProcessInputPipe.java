/*
 * Feeds text from a caller into a process's input stream through an in-memory pipe. Callers write
 * with write, writeln, newLine or the exposed PipedOutputStream. run(), on its own thread, copies
 * from the pipe's read end into the process stream in 2 KB chunks, flushing whenever the pipe is
 * drained. When the write end closes, cancel() is called or the thread is interrupted, run()
 * closes all three streams and counts down the optional latch.
 */
package com.seldania.sanscreen.acquisition.process;

import com.seldania.sanscreen.acquisition.util.stream.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class AcqProcessInputPipe implements Runnable
{
    private final static Logger logger = Logger.getLogger(AcqProcessInputPipe.class);

    /**
     * Sizes both the pipe's internal buffer and the copy buffer used in run().
     */
    private final static int PIPE_BUFFER_SIZE = 2 * 1024;

    private final CountDownLatch latch;
    private final OutputStream processOut;
    private final PipedInputStream pipeIn;
    private final PipedOutputStream pipeOut;
    private final Charset charset;

    /**
     * volatile so that cancel() called from another thread is seen by the copy loop.
     */
    private volatile boolean cancel = false;

    public AcqProcessInputPipe(final CountDownLatch latch,
                               final OutputStream processOut,
                               final Charset charset) throws IOException
    {
        this.latch = latch;
        this.processOut = processOut;
        this.charset = charset;
        pipeIn = new PipedInputStream(PIPE_BUFFER_SIZE);
        pipeOut = new PipedOutputStream(pipeIn);
    }

    void cancel()
    {
        // Closing the write end makes a blocked read return -1 once buffered bytes are gone, so
        // the loop can end even while it is waiting.
        cancel = true;
        IOUtils.closeQuietly(pipeOut);
    }

    @Override
    public void run()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(AcqProcessInputPipe.class.getSimpleName() + " started");
        }

        long totalBytesRead = 0;

        try
        {
            final byte[] buffer = new byte[PIPE_BUFFER_SIZE];
            while (!cancel && !Thread.interrupted())
            {
                // Blocks until data arrives; -1 means the writer closed and the buffer is empty.
                // If a writing thread dies without closing, the read throws IOException, which
                // ends the loop through the catch.
                final int bytesRead = pipeIn.read(buffer);

                if (bytesRead < 0)
                    break;

                totalBytesRead += bytesRead;
                processOut.write(buffer, 0, bytesRead);

                // Flushing only when nothing more is buffered turns a burst of writes into a
                // single flush.
                if (pipeIn.available() == 0)
                {
                    processOut.flush();
                }
            }
        }
        catch (IOException e)
        {
            logger.error("Error piping data to the process input stream", e);
        }
        finally
        {
            // Runs on every exit path. Closing processOut ends the process's input, and the latch
            // lets a waiting thread know this copier has finished.
            IOUtils.closeQuietly(pipeOut);
            IOUtils.closeQuietly(pipeIn);
            IOUtils.closeQuietly(processOut);
            if (latch != null)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Latch being used in " + AcqProcessInputPipe.class.getSimpleName() + ". Count before decrementing: " +
                                         latch.getCount());
                }
                latch.countDown();
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("Ending " + AcqProcessInputPipe.class.getSimpleName() + " thread.  Bytes read: " + totalBytesRead);
            }
        }
    }

    public PipedOutputStream getPipe()
    {
        return pipeOut;
    }

    /**
     * Null or empty strings are skipped; a write larger than the free pipe space blocks until
     * run() drains it.
     */
    public void write(final String str) throws IOException
    {
        if (StringUtils.isNotEmpty(str))
        {
            pipeOut.write(str.getBytes(charset));
        }
    }

    /**
     * A null or empty string still produces a line separator.
     */
    public void writeln(final String str) throws IOException
    {
        if (StringUtils.isNotEmpty(str))
        {
            pipeOut.write(str.getBytes(charset));
        }
        newLine();
    }

    public void newLine() throws IOException
    {
        // Writes the ByteUtils separator bytes directly, without encoding them through charset.
        pipeOut.write(ByteUtils.LINE_SEPARATOR);
    }

    public void flush() throws IOException
    {
        pipeOut.flush();
    }
}
