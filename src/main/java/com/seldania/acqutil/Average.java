/*
 * Keeps the last numOfSamples values in a ring buffer and returns their truncated integer mean, or
 * null before any add.
 */
package com.seldania.acqutil;

public class Average {

    private final long[] samples;
    private int index = 0;

    public Average(int numOfSamples) {
        samples = new long[numOfSamples];
        for (int i = 0; i < samples.length; i++) {
            samples[i] =  0;
        }
    }

    public synchronized void add(long num) {
        samples[(index++)%(samples.length)] = num;
    }

    public synchronized Long calculateAverage() {
        long total = 0;

        if (index == 0) {
            return null;
        }

        // Before the buffer wraps, only the first index slots hold data, so samples 4 and 5
        // average to 4.
        long max = Math.min(samples.length, index);
        for (int i = 0; i < max; i++) {
            total += samples[i];
        }

        return total / max;
    }
}
