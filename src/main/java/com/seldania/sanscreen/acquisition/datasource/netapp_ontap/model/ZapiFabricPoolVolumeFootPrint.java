/*
 * Holds the FabricPool block footprint of one volume, keyed by vserver name and volume name
 * together. It stores the total and a count and a percentage for each of the two bins. All numeric
 * fields are boxed, so a value that was never set stays null instead of reading as zero.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * The FabricPool footprint of a volume, keyed by vserver and volume name. Bin 0 is the
 * performance tier, bin 1 the object store.
 */
public class ZapiFabricPoolVolumeFootPrint extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String vserverName;

	@NodeAttribute private String volumeName;

	/**
	 * Boxed Long, so an unreported total stays null.
	 */
	@NodeAttribute private Long blocksFootPrint;

	@NodeAttribute private Long blocksFootPrintBin0;

	@NodeAttribute private Long blocksFootPrintBin1;

	/**
	 * Integer percentages are stored as given and are not derived here from the block counts.
	 */
	@NodeAttribute private Integer blocksFootPrintBin0Percent;

	@NodeAttribute private Integer blocksFootPrintBin1Percent;

	ZapiFabricPoolVolumeFootPrint(ZapiCluster parent) {
		super(ZapiFabricPoolVolumeFootPrint.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		// Both key parts must be defined, while the numeric fields may be null.
		checkDefined(vserverName, "vserverName");
		checkDefined(volumeName, "volumeName");
	}

	@Override
	public String getKey1() {
		// Vserver and volume name together identify the footprint, so two vservers with the same
		// volume name get different keys.
		return getKey(this, vserverName, volumeName);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public void setVserverName(String vserverName) {
		this.vserverName = vserverName;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public void setBlocksFootPrint(Long blocksFootPrint) {
		this.blocksFootPrint = blocksFootPrint;
	}

	public Long getBlocksFootPrintBin0() {
		return blocksFootPrintBin0;
	}

	public void setBlocksFootPrintBin0(Long blocksFootPrintBin0) {
		this.blocksFootPrintBin0 = blocksFootPrintBin0;
	}

	public Long getBlocksFootPrintBin1() {
		return blocksFootPrintBin1;
	}

	public void setBlocksFootPrintBin1(Long blocksFootPrintBin1) {
		this.blocksFootPrintBin1 = blocksFootPrintBin1;
	}

	public Integer getBlocksFootPrintBin0Percent() {
		return blocksFootPrintBin0Percent;
	}

	public void setBlocksFootPrintBin0Percent(Integer blocksFootPrintBin0Percent) {
		this.blocksFootPrintBin0Percent = blocksFootPrintBin0Percent;
	}

	public Integer getBlocksFootPrintBin1Percent() {
		return blocksFootPrintBin1Percent;
	}

	public void setBlocksFootPrintBin1Percent(Integer blocksFootPrintBin1Percent) {
		this.blocksFootPrintBin1Percent = blocksFootPrintBin1Percent;
	}
}
