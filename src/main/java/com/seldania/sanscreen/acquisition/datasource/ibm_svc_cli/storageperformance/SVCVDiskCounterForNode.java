/*
 * Holds one vdisk's cumulative counters as reported by one node, and builds new counters from
 * pairs of them. getDelta subtracts an older sample field by field through
 * SVCCounterUtils.calculateDeltaHandleCounterTurnover, and add combines two samples through
 * SVCCounterUtils.calculateSumHandleMissingData. Both operations require the same vdisk id and
 * block size, and both return a new object, leaving both operands unchanged. Every counter is
 * fixed at construction except the two sector cache hit fields. SVCStatsFileHandler fills those in
 * afterwards from the ca elements nested in a vdsk, so each derived counter copies them across
 * through the setters.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.math.BigInteger;

class SVCVDiskCounterForNode {

	private final BigInteger readOperations;
	private final BigInteger writeOperations;
	private final BigInteger readBlocks;
	private final BigInteger writeBlocks;	
	private final BigInteger readResponseTime;
	private final BigInteger writeResponseTime;
	private final BigInteger trackReads;
	private final BigInteger trackWrites;
	private final BigInteger trackReadCacheHits;
	private final BigInteger trackWriteHits;
	private final BigInteger sectorReads;
	private final BigInteger sectorWrites;
	
	// set separately from the constructor
	private BigInteger sectorReadCacheHits;
	private BigInteger sectorWriteCacheHits;

	// extra fields
	private final String vDiskId;
	private final String nodeId;
	
	/**
	 * Only compared for equality and carried along, never used in arithmetic here. It is -1 when
	 * no file header was read before the vdisk.
	 */
	private final long blockSizeInBytes;

	/**
	 * Leaves both sector cache hit fields null; callers set them afterwards through the setters.
	 */
	SVCVDiskCounterForNode(
	        String vDiskId,
	        String nodeId,
			BigInteger readOperations,
			BigInteger writeOperations,
			BigInteger readBlocks,
			BigInteger writeBlocks,
			BigInteger readResponseTime,
			BigInteger writeResponseTime,
			BigInteger trackReads,
			BigInteger trackWrites,
			BigInteger trackReadCacheHits,
			BigInteger trackWriteHits,
			BigInteger sectorReads,
			BigInteger sectorWrites,
			long blockSizeInBytes) {
		super();
		this.vDiskId = vDiskId;
		this.nodeId = nodeId;
		this.readOperations = readOperations;
		this.writeOperations = writeOperations;
		this.readBlocks = readBlocks;
		this.writeBlocks = writeBlocks;
		this.readResponseTime = readResponseTime;
		this.writeResponseTime = writeResponseTime;
		this.trackReads = trackReads;
		this.trackWrites = trackWrites;
		this.trackReadCacheHits = trackReadCacheHits;
		this.trackWriteHits = trackWriteHits;
		this.sectorReads = sectorReads;
		this.sectorWrites = sectorWrites;
		this.blockSizeInBytes = blockSizeInBytes;
	}

	/**
	 * Creates a copy of an existing counter, without the sector cache hits
	 * @param counter
	 */
	public SVCVDiskCounterForNode(SVCVDiskCounterForNode counter) {
		// BigInteger is immutable, so the copy can share references without either object
		// affecting the other. add(null) puts the sector cache hits back with the setters.
		this(
				counter.vDiskId,
				counter.nodeId,
				counter.readOperations,
				counter.writeOperations,
				counter.readBlocks,
				counter.writeBlocks,
				counter.readResponseTime,
				counter.writeResponseTime,
				counter.trackReads,
				counter.trackWrites,
				counter.trackReadCacheHits,
				counter.trackWriteHits,
				counter.sectorReads,
				counter.sectorWrites,
				counter.blockSizeInBytes
		);
	}

	/**
	 * Here this is the newer sample and previousCounter the older one, and previousCounter must be
	 * non-null. Each field, including the sector cache hits, is passed as (current, previous). The
	 * delta keeps this counter's nodeId, which is not checked against the other.
	 */
	public SVCVDiskCounterForNode getDelta(SVCVDiskCounterForNode previousCounter) throws DataSourceErrorException {
		
		// Mismatched ids or block sizes throw INCONSISTENT_DATA before any arithmetic, so no
		// partial delta is ever built.
		if (!this.vDiskId.equals(previousCounter.vDiskId)) {
			throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Cannot calcuate a delta between counters with different disk names", "Cannot calcuate a delta between counters with different disk names");
		}
		
		if (this.blockSizeInBytes != previousCounter.blockSizeInBytes) {
			throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Cannot calcuate a delta between counters with different block sizes", "Cannot calcuate a delta between counters with different block sizes");
		}		

		BigInteger readOperations = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.readOperations, previousCounter.readOperations);
		BigInteger writeOperations = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.writeOperations, previousCounter.writeOperations);
		BigInteger readBlocks = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.readBlocks, previousCounter.readBlocks);
		BigInteger writeBlocks = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.writeBlocks, previousCounter.writeBlocks);
		BigInteger readResponseTime = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.readResponseTime, previousCounter.readResponseTime);
		BigInteger writeResponseTime = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.writeResponseTime, previousCounter.writeResponseTime);
		BigInteger trackReads = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.trackReads, previousCounter.trackReads);
		BigInteger trackWrites = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.trackWrites, previousCounter.trackWrites);
		// we calculate the deltas from the cumulative counters
		BigInteger trackReadCacheHits = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.trackReadCacheHits, previousCounter.trackReadCacheHits);
		BigInteger trackWriteHits = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.trackWriteHits, previousCounter.trackWriteHits);
		BigInteger sectorReads = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.sectorReads, previousCounter.sectorReads);
		BigInteger sectorWrites = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.sectorWrites, previousCounter.sectorWrites);
		// These operands can be null for a vdisk without ca children.
		// calculateDeltaHandleCounterTurnover alone decides the result in that case.
		BigInteger sectorReadCacheHits = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.sectorReadCacheHits, previousCounter.sectorReadCacheHits);
		BigInteger sectorWriteCacheHits = SVCCounterUtils.calculateDeltaHandleCounterTurnover(this.sectorWriteCacheHits, previousCounter.sectorWriteCacheHits);
		
		SVCVDiskCounterForNode delta = new SVCVDiskCounterForNode(
				this.vDiskId,
				this.nodeId,
				readOperations,
				writeOperations,
				readBlocks,
				writeBlocks,
				readResponseTime,
				writeResponseTime,
				trackReads,
				trackWrites,
				trackReadCacheHits,
				trackWriteHits,
				sectorReads,
				sectorWrites,
				blockSizeInBytes		
		);	
		
		// Set after construction because the constructor takes no parameters for these two fields.
		delta.setSectorReadCacheHits(sectorReadCacheHits);
		delta.setSectorWriteCacheHits(sectorWriteCacheHits);		
		
		return delta;
	}
	
	/**
	 * Sums this counter with another one; a null counter yields a copy of this one.
	 * @param otherDiskCounter
	 * @return the summed counter
	 */
	SVCVDiskCounterForNode add(SVCVDiskCounterForNode otherDiskCounter) throws DataSourceErrorException {

		// calculateSumOverNodes starts from null, so every sum begins here. The copy plus the two
		// setters gives a new object equal to this one, and later additions never touch a stored
		// counter.
		if (otherDiskCounter == null) {
			SVCVDiskCounterForNode clone = new SVCVDiskCounterForNode(this);
			clone.setSectorReadCacheHits(this.getSectorReadCacheHits());
			clone.setSectorWriteCacheHits(this.getSectorWriteCacheHits());
			return clone;
		}

		// Checked in the same order as in getDelta: the id first, then the block size, and both
		// throw INCONSISTENT_DATA.
		if (!vDiskId.equals(otherDiskCounter.vDiskId)) {
			throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Cannot calcuate sum of counters with different vdisk ids", "Cannot calcuate sum of counters with different vdisk ids");
		}

		if (blockSizeInBytes != otherDiskCounter.blockSizeInBytes) {
			throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Cannot calcuate sum of counters with different block sizes", "Cannot calcuate sum of counters with different block sizes");
		}

		// Each field pair goes through calculateSumHandleMissingData. Its handling of a null
		// operand, such as the sector cache hits of a vdisk without ca children, decides the
		// result for that field.
		BigInteger readOperations = SVCCounterUtils.calculateSumHandleMissingData(this.readOperations, otherDiskCounter.readOperations);
		BigInteger writeOperations = SVCCounterUtils.calculateSumHandleMissingData(this.writeOperations, otherDiskCounter.writeOperations);
		BigInteger readBlocks = SVCCounterUtils.calculateSumHandleMissingData(this.readBlocks, otherDiskCounter.readBlocks);
		BigInteger writeBlocks = SVCCounterUtils.calculateSumHandleMissingData(this.writeBlocks, otherDiskCounter.writeBlocks);
		BigInteger readResponseTime = SVCCounterUtils.calculateSumHandleMissingData(this.readResponseTime, otherDiskCounter.readResponseTime);
		BigInteger writeResponseTime = SVCCounterUtils.calculateSumHandleMissingData(this.writeResponseTime, otherDiskCounter.writeResponseTime);
		BigInteger trackReads = SVCCounterUtils.calculateSumHandleMissingData(this.trackReads, otherDiskCounter.trackReads);
		BigInteger trackWrites = SVCCounterUtils.calculateSumHandleMissingData(this.trackWrites, otherDiskCounter.trackWrites);
		BigInteger trackReadCacheHits = SVCCounterUtils.calculateSumHandleMissingData(this.trackReadCacheHits, otherDiskCounter.trackReadCacheHits);
		BigInteger trackWriteHits = SVCCounterUtils.calculateSumHandleMissingData(this.trackWriteHits, otherDiskCounter.trackWriteHits);
		BigInteger sectorReads = SVCCounterUtils.calculateSumHandleMissingData(this.sectorReads, otherDiskCounter.sectorReads);
		BigInteger sectorWrites = SVCCounterUtils.calculateSumHandleMissingData(this.sectorWrites, otherDiskCounter.sectorWrites);
		BigInteger sectorReadCacheHits = SVCCounterUtils.calculateSumHandleMissingData(this.sectorReadCacheHits, otherDiskCounter.sectorReadCacheHits);
		BigInteger sectorWriteCacheHits = SVCCounterUtils.calculateSumHandleMissingData(this.sectorWriteCacheHits, otherDiskCounter.sectorWriteCacheHits);

		// The sum keeps this counter's nodeId. In calculateSumOverNodes this is the entry being
		// added, so the total carries the node id of the last entry in key order.
		SVCVDiskCounterForNode added = new SVCVDiskCounterForNode(
				this.vDiskId,
				this.nodeId,
				readOperations,
				writeOperations,
				readBlocks,
				writeBlocks,
				readResponseTime,
				writeResponseTime,
				trackReads,
				trackWrites,
				trackReadCacheHits,
				trackWriteHits,
				sectorReads,
				sectorWrites,
				blockSizeInBytes
			);
		added.setSectorReadCacheHits(sectorReadCacheHits);
		added.setSectorWriteCacheHits(sectorWriteCacheHits);
		
		return added;
	}
	
	public BigInteger getReadOperations() { return readOperations;}
	public BigInteger getWriteOperations() { return writeOperations;}
	public BigInteger getReadBlocks() {return readBlocks;}
	public BigInteger getWriteBlocks() {return writeBlocks;}
	public BigInteger getReadResponseTime() {return readResponseTime;}
	public BigInteger getWriteResponseTime() {return writeResponseTime;}
	public BigInteger getTrackReads() { return trackReads;}
	public BigInteger getTrackWrites() {return trackWrites;}
	public BigInteger getTrackReadCacheHits() { return trackReadCacheHits;}
	public BigInteger getTrackWriteHits() {return trackWriteHits;}
	public BigInteger getSectorReads() {return sectorReads;}
	public BigInteger getSectorWrites() {return sectorWrites;}
	/**
	 * Null until the setter is called; the parser calls it on the first nested ca element.
	 */
	public BigInteger getSectorReadCacheHits() { return sectorReadCacheHits;}
	
	public void setSectorReadCacheHits(BigInteger sectorReadCacheHits) {
		this.sectorReadCacheHits = sectorReadCacheHits;
	}
	
	public BigInteger getSectorWriteCacheHits() {return sectorWriteCacheHits;}

	public void setSectorWriteCacheHits(BigInteger sectorWriteCacheHits) {
		this.sectorWriteCacheHits = sectorWriteCacheHits;
	}

	public String getvDiskId() {return vDiskId;}

	public long getBlockSizeInBytes() { return blockSizeInBytes;}
}
