/*
 * Holds one node's raw counters for a single poll and turns two such snapshots into per-interval
 * differences. Traffic values (bytes, latency, bulks) are summed over every call made for the
 * node. CPU and cache values are overwritten by each set call. Port error values are appended, one
 * entry per call, into six parallel lists. getDelta pairs the current snapshot with an older one
 * field by field and list index by list index, hands each pair to
 * SVCCounterUtils.calculateDeltaHandleCounterTurnover, and rejects snapshots whose lists differ in
 * length.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

class SVCNodeCounter
{
    /**
     * Unlike the summed fields below, this field and the two cache fields start null and stay null
     * until their setters run; getDelta passes them to the delta helper as they are.
     */
    private BigInteger cpuCounter;
    /**
     * Starts at zero so the add methods can sum into it from the first call; the same holds for
     * the five fields that follow.
     */
    private BigInteger receivedBytes = BigInteger.ZERO;
    private BigInteger sentBytes = BigInteger.ZERO;
    private BigInteger receivedLatency = BigInteger.ZERO;
    private BigInteger sentLatency = BigInteger.ZERO;
    private BigInteger receivedBulks = BigInteger.ZERO;
    private BigInteger sentBulks = BigInteger.ZERO;
    private BigInteger cacheReadMiss;
    private BigInteger cacheWriteFullness;
    /**
     * The six port lists are filled together, one entry each per addPortCounterForNode call, so
     * index i in every list describes the same port entry; the capacity of 4 is only an initial
     * size, not a limit.
     */
    private final List<BigInteger> linkFailureList = new ArrayList<>(4);
    private final List<BigInteger> lossOfSynchronizationList = new ArrayList<>(4);
    private final List<BigInteger> lossOfSignalList = new ArrayList<>(4);
    private final List<BigInteger> primitiveSequenceProtocolErrorList = new ArrayList<>(4);
    private final List<BigInteger> invalidTransmissionWordList = new ArrayList<>(4);
    private final List<BigInteger> invalidCrcList = new ArrayList<>(4);

    BigInteger getCpuCounter()
    {
        return cpuCounter;
    }

    /**
     * Overwrites any earlier value for this poll, so when a node is reported more than once the
     * last call wins.
     */
    void setCpuCounter(BigInteger cpuCounter)
    {
        this.cpuCounter = cpuCounter;
    }

    BigInteger getCacheReadMiss()
    {
        return cacheReadMiss;
    }

    void setCacheReadMiss(BigInteger cacheReadMiss)
    {
        this.cacheReadMiss = cacheReadMiss;
    }

    BigInteger getCacheWriteFullness()
    {
        return cacheWriteFullness;
    }

    void setCacheWriteFullness(BigInteger cacheWriteFullness)
    {
        this.cacheWriteFullness = cacheWriteFullness;
    }

    BigInteger getReceivedBytes()
    {
        return receivedBytes;
    }

    /**
     * Accumulates rather than replaces: calls with 100 and then 50 leave 150, so feeding the same
     * value twice in one poll doubles it.
     */
    void addReceivedBytes(BigInteger receivedBytes)
    {
        this.receivedBytes = this.receivedBytes.add(receivedBytes);
    }

    BigInteger getSentBytes()
    {
        return sentBytes;
    }

    void addSentBytes(BigInteger sentBytes)
    {
        this.sentBytes = this.sentBytes.add(sentBytes);
    }

    BigInteger getReceivedLatency()
    {
        return receivedLatency;
    }

    void addReceivedLatency(BigInteger receivedLatency)
    {
        this.receivedLatency = this.receivedLatency.add(receivedLatency);
    }

    BigInteger getSentLatency()
    {
        return sentLatency;
    }

    void addSentLatency(BigInteger sentLatency)
    {
        this.sentLatency = this.sentLatency.add(sentLatency);
    }

    BigInteger getReceivedBulks()
    {
        return receivedBulks;
    }

    void addReceivedBulks(BigInteger receivedBulks)
    {
        this.receivedBulks = this.receivedBulks.add(receivedBulks);
    }

    BigInteger getSentBulks()
    {
        return sentBulks;
    }

    void addSentBulks(BigInteger sentBulks)
    {
        this.sentBulks = this.sentBulks.add(sentBulks);
    }

    /**
     * Returns the internal list itself, so a caller that changes it also changes what getDelta
     * compares.
     */
    List<BigInteger> getLinkFailureList()
    {
        return linkFailureList;
    }

    /**
     * Appends in call order; getDelta matches entries by position, so the port values must arrive
     * in the same order on every poll.
     */
    void addLinkFailure(BigInteger linkFailure)
    {
        linkFailureList.add(linkFailure);
    }

    List<BigInteger> getLossOfSynchronizationList()
    {
        return lossOfSynchronizationList;
    }

    void addLossOfSynchronization(BigInteger lossOfSynchronization)
    {
        lossOfSynchronizationList.add(lossOfSynchronization);
    }

    List<BigInteger> getLossOfSignalList()
    {
        return lossOfSignalList;
    }

    void addLossOfSignal(BigInteger lossOfSignal)
    {
        lossOfSignalList.add(lossOfSignal);
    }

    List<BigInteger> getPrimitiveSequenceProtocolErrorList()
    {
        return primitiveSequenceProtocolErrorList;
    }

    void addPrimitiveSequenceProtocolError(BigInteger primitiveSequenceProtocolError)
    {
        primitiveSequenceProtocolErrorList.add(primitiveSequenceProtocolError);
    }

    List<BigInteger> getInvalidTransmissionWordList()
    {
        return invalidTransmissionWordList;
    }

    void addInvalidTransmissionWord(BigInteger invalidTransmissionWord)
    {
        invalidTransmissionWordList.add(invalidTransmissionWord);
    }

    List<BigInteger> getInvalidCrcList()
    {
        return invalidCrcList;
    }

    void addInvalidCrc(BigInteger invalidCrc)
    {
        invalidCrcList.add(invalidCrc);
    }

    /**
     * Builds a new counter in which each field is the helper's result for this (current) value
     * against prev's value; prev must be the earlier snapshot of the same node. The scalar fields
     * are processed first, then each list is size-checked and paired index by index. A mismatch in
     * any list throws INCONSISTENT_DATA, and no partial delta is returned.
     */
    SVCNodeCounter getDelta(SVCNodeCounter prev) throws DataSourceErrorException
    {
        SVCNodeCounter delta = new SVCNodeCounter();
        delta.cpuCounter = SVCCounterUtils.calculateDeltaHandleCounterTurnover(cpuCounter, prev.cpuCounter);
        delta.receivedBytes = SVCCounterUtils.calculateDeltaHandleCounterTurnover(receivedBytes, prev.receivedBytes);
        delta.sentBytes = SVCCounterUtils.calculateDeltaHandleCounterTurnover(sentBytes, prev.sentBytes);
        delta.receivedLatency = SVCCounterUtils.calculateDeltaHandleCounterTurnover(receivedLatency, prev.receivedLatency);
        delta.sentLatency = SVCCounterUtils.calculateDeltaHandleCounterTurnover(sentLatency, prev.sentLatency);
        delta.receivedBulks = SVCCounterUtils.calculateDeltaHandleCounterTurnover(receivedBulks, prev.receivedBulks);
        delta.sentBulks = SVCCounterUtils.calculateDeltaHandleCounterTurnover(sentBulks, prev.sentBulks);
        // The cache fields go through the same helper as the summed fields, so they are treated as
        // running counters too.
        delta.cacheReadMiss = SVCCounterUtils.calculateDeltaHandleCounterTurnover(cacheReadMiss, prev.cacheReadMiss);
        delta.cacheWriteFullness = SVCCounterUtils.calculateDeltaHandleCounterTurnover(cacheWriteFullness, prev.cacheWriteFullness);

        // Entries are paired by index, so lists of different length cannot be matched: for
        // example, 4 current entries against 3 previous ones throws here rather than dropping or
        // misaligning a port.
        if (linkFailureList.size() != prev.linkFailureList.size())
        {
            final String error = "linkFailureList does not have the same size, current size = " + linkFailureList.size() + ", previous size = " + prev.linkFailureList.size();
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, error, error);
        }
        // delta's list starts empty, so it ends with exactly one difference per index, in the same
        // order as the inputs.
        for (int i = 0; i < linkFailureList.size(); i++)
        {
            delta.linkFailureList.add(SVCCounterUtils.calculateDeltaHandleCounterTurnover(linkFailureList.get(i), prev.linkFailureList.get(i)));
        }

        if (lossOfSynchronizationList.size() != prev.lossOfSynchronizationList.size())
        {
            final String error = "lossOfSynchronizationList does not have the same size, current size = " + lossOfSynchronizationList.size() + ", previous size = " + prev.lossOfSynchronizationList.size();
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, error, error);
        }
        for (int i = 0; i < lossOfSynchronizationList.size(); i++)
        {
            delta.lossOfSynchronizationList.add(SVCCounterUtils.calculateDeltaHandleCounterTurnover(lossOfSynchronizationList.get(i), prev.lossOfSynchronizationList.get(i)));
        }

        if (lossOfSignalList.size() != prev.lossOfSignalList.size())
        {
            final String error = "lossOfSignalList does not have the same size, current size = " + lossOfSignalList.size() + ", previous size = " + prev.lossOfSignalList.size();
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, error, error);
        }
        for (int i = 0; i < lossOfSignalList.size(); i++)
        {
            delta.lossOfSignalList.add(SVCCounterUtils.calculateDeltaHandleCounterTurnover(lossOfSignalList.get(i), prev.lossOfSignalList.get(i)));
        }

        if (primitiveSequenceProtocolErrorList.size() != prev.primitiveSequenceProtocolErrorList.size())
        {
            final String error = "primitiveSequenceProtocolErrorList does not have the same size, current size = " + primitiveSequenceProtocolErrorList.size() + ", previous size = " +
                    prev.primitiveSequenceProtocolErrorList.size();
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, error, error);
        }
        for (int i = 0; i < primitiveSequenceProtocolErrorList.size(); i++)
        {
            delta.primitiveSequenceProtocolErrorList.add(SVCCounterUtils.calculateDeltaHandleCounterTurnover(primitiveSequenceProtocolErrorList.get(i),
                    prev.primitiveSequenceProtocolErrorList.get(i)));
        }

        if (invalidTransmissionWordList.size() != prev.invalidTransmissionWordList.size())
        {
            final String error = "invalidTransmissionWordList does not have the same size, current size = " + invalidTransmissionWordList.size() + ", previous size = " +
                    prev.invalidTransmissionWordList.size();
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, error, error);
        }
        for (int i = 0; i < invalidTransmissionWordList.size(); i++)
        {
            delta.invalidTransmissionWordList.add(SVCCounterUtils.calculateDeltaHandleCounterTurnover(invalidTransmissionWordList.get(i),
                    prev.invalidTransmissionWordList.get(i)));
        }

        if (invalidCrcList.size() != prev.invalidCrcList.size())
        {
            final String error = "invalidCrcList does not have the same size, current size = " + invalidCrcList.size() + ", previous size = " + prev.invalidCrcList.size();
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, error, error);
        }
        for (int i = 0; i < invalidCrcList.size(); i++)
        {
            delta.invalidCrcList.add(SVCCounterUtils.calculateDeltaHandleCounterTurnover(invalidCrcList.get(i), prev.invalidCrcList.get(i)));
        }

        return delta;
    }

}
