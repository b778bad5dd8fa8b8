/*
 * Wraps an Avro DataFileReader over one file, reading records of type D through a
 * SpecificDatumReader, exposing metadata strings and closing the file. All iterators share the
 * single underlying reader, so they advance the same position. Each next() passes the previous
 * record back to Avro for reuse, so a returned object may be overwritten by the following call.
 */
package com.seldania.sanscreen.acquisition.simulation.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.avro.file.DataFileReader;
import org.apache.avro.io.DatumReader;
import org.apache.avro.specific.SpecificDatumReader;

public class SimpleFileReader<D> implements Iterable<D>, Closeable {

    private final DataFileReader<D> dataFileReader;

    public SimpleFileReader(File dataFile, Class<D> clazz) throws IOException {
        DatumReader<D> datumReader = new SpecificDatumReader<D>(clazz);
        dataFileReader = new DataFileReader<D>(dataFile, datumReader);
    }

    public String getMetaString(String key) {
        return dataFileReader.getMetaString(key);
    }

    @Override
    public Iterator<D> iterator() {
        return new ReusingIterator();
    }

    @Override
    public void close() throws IOException {
        dataFileReader.close();
    }

    private class ReusingIterator implements Iterator<D> {

        private D result = null;

        @Override
        public boolean hasNext() {
            return dataFileReader.hasNext();
        }

        @Override
        public D next() {
            try {
                // Passing the prior record lets Avro fill it in place; callers that keep records
                // across calls must copy them.
                this.result = dataFileReader.next(result);
                return result;
            } catch (IOException e) {
                throw new RuntimeException("Failed ");
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove() not supported");
        }
    }
}
