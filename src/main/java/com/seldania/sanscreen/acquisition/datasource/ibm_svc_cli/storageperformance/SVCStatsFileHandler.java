/*
 * Parses an SVC statistics XML file with SAX and adds its counters to one SVCPerformanceCounters
 * accumulator, which getSvcPerformanceCounters returns. The diskStatsColl header has to come
 * first, because it sets the block size, the collection time and the node id. Later cpu, cache,
 * port, mdsk and vdsk elements are all recorded under that node id. A node element instead carries
 * its own node id, and it is kept only when the IbmSvcFoundationSummaryData context knows both its
 * cluster and its node. While a vdsk element is open, its counter stays in
 * currentVdiskCounterForNode so that nested ca elements can add sector cache hits to it, and
 * endElement closes it.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.IbmSvcFoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class SVCStatsFileHandler extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(SVCStatsFileHandler.class);

	private static final String TIME_STAMP_FORMAT_STRING = "yyyy-M-d H:m:s";
	/**
	 * Kept per handler instance because SimpleDateFormat holds mutable parse state. No time zone
	 * is set, so timestamps are read in the JVM default zone.
	 */
	private final SimpleDateFormat timeStampFormat = new SimpleDateFormat(TIME_STAMP_FORMAT_STRING,Locale.US);
	
	private final SVCPerformanceCounters svcPerformanceCounters = new SVCPerformanceCounters();
	/**
	 * Stays -1 until a diskStatsColl header is parsed. It is passed unchanged into every mdisk and
	 * vdisk counter, so those elements must follow the header.
	 */
	private long blockSizeInBytes = -1;
	
	/**
	 * Node that wrote the file, in decimal form. It is null until the header is read, and it is
	 * the node passed for cpu, cache, port, mdsk and vdsk counters.
	 */
	private String nodeId;
	
	private final String ip;
	private final IbmSvcFoundationSummaryData performanceContext;
	
	/**
	 * Only the first ca outside a vdsk that follows a uca element supplies the upper cache
	 * figures. After that, hasParsedUpperCache blocks any later ca until reset().
	 */
	private boolean hasParsedUpperCache, isInUpperCacheSection;

	/**
	 * Counter of the open vdsk element. It is null outside a vdsk, and also when that vdsk was
	 * skipped for lack of a name.
	 */
	private SVCVDiskCounterForNode currentVdiskCounterForNode;
	
	SVCStatsFileHandler(String ip, IbmSvcFoundationSummaryData performanceContext) {
		super();
		this.ip = ip;
		this.performanceContext = performanceContext;
	}
	
	public SVCPerformanceCounters getSvcPerformanceCounters() {
		return svcPerformanceCounters;
	}

	/**
	 * Clears only the per-file parse state. The accumulator keeps its counters, so one handler can
	 * collect several files into the same SVCPerformanceCounters.
	 */
	public void reset() {
		blockSizeInBytes = -1;
		
		nodeId = null;
		
		hasParsedUpperCache = false;
		isInUpperCacheSection = false;
	}
	
	/** This method is called when the parse finds a close element </xx>
	 * @param uri The uri
	 * @param localName The local name
	 * @param qName The qualified name
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Closing the vdsk ends its accumulation, so a later ca outside any vdsk reaches the upper
		// cache branch instead of the last vdisk.
		if ("vdsk".equals(qName)) {
			currentVdiskCounterForNode = null;
		}
	}
	
	/** This method is called when the parse finds an open element <xx>
	 * @param uri The uri
	 * @param localName The local name
	 * @param qName The qualified name
	 * @param attributes The attributes of this element
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		if ("diskStatsColl".equals(qName)) {
			processFileLevelInfo(attributes);
		}
		else if ("cpu".equals(qName)) {
			try {
				svcPerformanceCounters.addCpuCounterForNode(nodeId, new BigInteger(attributes.getValue("busy")));
			}
			catch (DataSourceErrorException e) {
				throw new SAXException("Error parsing cpu counter", e);
			}
		}
		else if ("node".equals(qName)) {

			String clusterId = attributes.getValue("cluster_id");
			// Drops the first two characters and upper-cases the rest before comparing with the
			// context's cluster id. For example, 0x00ab becomes 00AB.
			if(! performanceContext.getClusterId().equals(clusterId.substring(2).toUpperCase()) ){
				return;//we only collect data for the SVC cluster for which we are collecting config.
			}
			
			// Unlike cpu or cache elements, which use the header's nodeId, this element names its
			// own node.
			String id = hexToDecimal(attributes.getValue("node_id"));
			if(performanceContext.hasNodeId(id)==false){
				return;//if we do not know about this node, we won't collect for it.
			}
			try {
				svcPerformanceCounters.addNodeCounterForNode(id, new BigInteger(attributes.getValue("rb")), new BigInteger(attributes.getValue("wb")), new BigInteger(attributes.getValue("rq")), new BigInteger(attributes.getValue("wq")), new BigInteger(attributes.getValue("ro")), new BigInteger(attributes.getValue("wo")));
			}
			catch (DataSourceErrorException e) {
				throw new SAXException("Error parsing node counter", e);
			}
		}
		else if ("cache".equals(qName)) {
			try {
				svcPerformanceCounters.addNodeCacheForNode(nodeId, new BigInteger(attributes.getValue("slcn")), new BigInteger(attributes.getValue("cfcn")));
			}
			catch (DataSourceErrorException e) {
				throw new SAXException("Error parsing node cache counter", e);
			}
		}
		else if (!isInUpperCacheSection && ("uca".equals(qName))) {
			isInUpperCacheSection = true;
		}
		else if ("ca".equals(qName)) {
			// Inside a vdsk, each ca child adds to that vdisk's sector cache hits; the first ca
			// replaces the initial null. For example, children with rh 10 and rh 5 leave
			// sectorReadCacheHits at 15.
			if (currentVdiskCounterForNode != null) {
				BigInteger sectorReadCacheHits = new BigInteger(attributes.getValue("rh"));
				BigInteger sectorWriteCacheHits = new BigInteger(attributes.getValue("wh"));
				if (currentVdiskCounterForNode.getSectorReadCacheHits() == null) {
					currentVdiskCounterForNode.setSectorReadCacheHits(sectorReadCacheHits);
					currentVdiskCounterForNode.setSectorWriteCacheHits(sectorWriteCacheHits);
				}
				else {
					currentVdiskCounterForNode.setSectorReadCacheHits(currentVdiskCounterForNode.getSectorReadCacheHits().add(sectorReadCacheHits));
					currentVdiskCounterForNode.setSectorWriteCacheHits(currentVdiskCounterForNode.getSectorWriteCacheHits().add(sectorWriteCacheHits));
				}
			}
			else if (isInUpperCacheSection && !hasParsedUpperCache) { 
				try {
					svcPerformanceCounters.addNodeCacheForNode(nodeId, new BigInteger(attributes.getValue("rfav")), new BigInteger(attributes.getValue("wfav")));
				}
				catch (DataSourceErrorException e) {
					throw new SAXException("Error parsing node cache counter", e);
				}
				finally {
					// Set in finally so that the upper cache figures are consumed once, even when
					// recording them throws.
					hasParsedUpperCache = true;
				}
			}
		}
		else if ("partition".equals(qName)) {
		}
		else if ("cpu_core".equals(qName)) {
		}
		// only FC ports are collected
		else if ("port".equals(qName)) {
			// A missing type attribute is also treated as non-FC, so that port is skipped.
			String type = attributes.getValue("type");
			if(!"FC".equals(type))
				return;
			
			try {
				svcPerformanceCounters.addPortCounterForNode(nodeId, new BigInteger(attributes.getValue("lf")), new BigInteger(attributes.getValue("lsy")), new BigInteger(attributes.getValue("lsi")), new BigInteger(attributes.getValue("pspe")), new BigInteger(attributes.getValue("itw")), new BigInteger(attributes.getValue("icrc")));
			}
			catch (DataSourceErrorException e) {
				throw new SAXException("Error parsing port counter", e);
			}
		}
		else if ("mdsk".equals(qName)) {
			try {
				svcPerformanceCounters.addMDiskCounterForNode(nodeId, attributes.getValue("id"), new BigInteger(attributes.getValue("ro")), new BigInteger(attributes.getValue("wo")), new BigInteger(attributes.getValue("rb")), new BigInteger(attributes.getValue("wb")), blockSizeInBytes, new BigInteger(attributes.getValue("rq")), new BigInteger(attributes.getValue("wq")));
			}
			catch (DataSourceErrorException e) {
				throw new SAXException("Error parsing mdisk counter", e);
			}
		}
		// when the vdisk has no name, it is looked up by its index
		else if ("vdsk".equals(qName)) {
			// The name comes from the id attribute. When that attribute is absent or empty, the
			// context resolves the name from this source's ip and the idx attribute.
			String id = attributes.getValue("id");
			if(id==null||id.length()==0) {
				id = performanceContext.getVdiskNameById( ip, attributes.getValue("idx"));
			}
			if(id==null||id.length()==0) {
				logger.warn("Vdisk name is empty and cannot find corresponding name by Vdisk ID either, where ip = "+ ip + ", id = "+attributes.getValue("idx"));
				return;
			}
			
			try {
				// The returned counter is kept open for nested ca children. If any attribute is
				// missing, BigInteger throws before the assignment and the field stays null.
				currentVdiskCounterForNode = svcPerformanceCounters.addVDiskCounterForNode(nodeId, id, new BigInteger(attributes.getValue("ro")), new BigInteger(attributes.getValue("wo")), new BigInteger(attributes.getValue("rb")), new BigInteger(attributes.getValue("wb")), new BigInteger(attributes.getValue("rl")), new BigInteger(attributes.getValue("wl")), new BigInteger(attributes.getValue("ctr")), new BigInteger(attributes.getValue("ctw")), new BigInteger(attributes.getValue("ctrh")), new BigInteger(attributes.getValue("ctwh")), new BigInteger(attributes.getValue("ctrs")), new BigInteger(attributes.getValue("ctws")), blockSizeInBytes);
			}
			catch (DataSourceErrorException e) {
				throw new SAXException("Error parsing vdisk counter", e);
			}
		}

	}

	/**
	 * Reads the block size, the timestamp and the node id from the file header element.
	 * @param attributes
	 * @throws SAXException
	 */
	private void processFileLevelInfo(Attributes attributes) throws SAXException {

		String blockSizeUnitsString = attributes.getValue("sizeUnits");
		// Keeps the digits before the first B; for example, sizeUnits 512B gives 512. A value
		// without a B makes indexOf return -1, and substring then throws.
		blockSizeInBytes = Long.parseLong(blockSizeUnitsString.substring(0, blockSizeUnitsString.indexOf("B")));
		
		String timeStampString = attributes.getValue("timestamp");
		try {
			long timeStampMs = timeStampFormat.parse(timeStampString).getTime();
			svcPerformanceCounters.setCounterQueryTimeMilliseconds(timeStampMs);
		}
		catch (ParseException | DataSourceErrorException e) {
			throw new SAXException("error parsing the time from the SVC", e);
		}
		
		nodeId = hexToDecimal(attributes.getValue("node_id"));
	}

	/**
	 * Accepts hex with or without a 0x prefix; for example, both 0x1A and 1A become 26.
	 * Integer.valueOf with radix 16 needs the value to fit in an int, so anything above 7fffffff
	 * throws NumberFormatException.
	 */
	private String hexToDecimal(String hex) {
		if (hex.startsWith("0x"))
			return Integer.valueOf(hex.substring(2), 16).toString();
		else
			return Integer.valueOf(hex, 16).toString();
	}

}
