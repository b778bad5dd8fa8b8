package com.seldania.sanscreen.server.dr.Replica;

import java.util.Objects;

/**
 * Identifies a configured pipe by its source and target protocol end points.
 */
public class ConfiguredPipeKey {

	private final String sourcePepId;
	private final String targetPepId;

	public ConfiguredPipeKey(String sourcePepId, String targetPepId) {
		this.sourcePepId = sourcePepId;
		this.targetPepId = targetPepId;
	}

	public String getSourcePepId() {
		return sourcePepId;
	}

	public String getTargetPepId() {
		return targetPepId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ConfiguredPipeKey)) return false;
		ConfiguredPipeKey that = (ConfiguredPipeKey) o;
		return Objects.equals(sourcePepId, that.sourcePepId) && Objects.equals(targetPepId, that.targetPepId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sourcePepId, targetPepId);
	}

	@Override
	public String toString() {
		return sourcePepId + "->" + targetPepId;
	}
}
