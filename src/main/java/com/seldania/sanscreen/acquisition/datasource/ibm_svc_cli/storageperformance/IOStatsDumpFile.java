/*
 * Describes one statistics dump file by node ID, file name and the kind of statistics it holds,
 * which is resolved from a short type code. Files sort by name alone. Equality and hashing use the
 * name and the statistics type and leave the node ID out.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

class IOStatsDumpFile implements Comparable<IOStatsDumpFile> {
	enum StatsType {
		MDISK("Nm"), VDISK("Nv"), NODE("Nn"), DISK("Nd"), UNKNOWN("Unknown");

		private final String type;

		StatsType(String type) {
			this.type = type;
		}

		/**
		 * Scans the constants in order; null or a code that matches none, e.g. "Nx", yields
		 * UNKNOWN rather than null.
		 */
		static StatsType getStatsType(String type) {
			for (StatsType t : values())
				if (t.type.equals(type))
					return t;
			return UNKNOWN;
		}
	};

	private final String nodeId;
	private final String fileName;
	private final StatsType statsType;



	IOStatsDumpFile(String nodeId, String fileName, StatsType statsType) {
		this.nodeId = nodeId;
		this.fileName = fileName;
		this.statsType = statsType;
	}

	String getNodeId() {
		return nodeId;
	}

	String getFileName() {
		return fileName;
	}

	@Override
	public int compareTo(IOStatsDumpFile otherFile) {
		return fileName.compareTo(otherFile.fileName);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		IOStatsDumpFile that = (IOStatsDumpFile) o;

		if (!fileName.equals(that.fileName))
			return false;
		if (statsType != that.statsType)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = fileName.hashCode();
		// Hashes the enum constant's name, in line with equals comparing the type.
		result = 31 * result + statsType.toString().hashCode();
		return result;
	}

	@Override
	public String toString() {
		return fileName;
	}

}
