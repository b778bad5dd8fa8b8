package com.soltevo.oci.server.hostcollection.dataobject;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * A data object that represents a compute resource.
 */ 
public class ComputeResource extends HistoryObject {

	private static final long serialVersionUID = 1L;

    private Long fsHostId;
    private Long deviceId;
    private String identifier;
    // the resource type of this compute resource
    private ResourceType resourceType;
    private String name;
    private String domain;
    // the ip address of the compute resource
    private String ip;
    private String os;
    private int cpuCount;
    private int memoryInMB;

    /**
     * Constructor
	 * @param id
	 * @param fsHostId
	 * @param deviceId
	 * @param identifier
	 * @param resourceType
	 * @param name
	 * @param domain
	 * @param ip
	 * @param os
	 * @param cpuCount
	 * @param memoryInMB
	 * @param changeId
	 * @param startTime
	 * @param endTime
	 * @param createTime
	 * @param create
	 * @param terminate
	 */
	public ComputeResource(Long id, Long fsHostId, Long deviceId, String identifier, ResourceType resourceType, String name, String domain, String ip,
			String os, int cpuCount, int memoryInMB, int changeId, long startTime, long endTime, long createTime, boolean create, boolean terminate) {
		// History state (change id, times, create and terminate flags) goes to HistoryObject here.
		// The shorter constructor passes only the id.
		super(id, changeId, startTime, endTime, createTime, create, terminate);

		// These four are asserted because getKey, equals, hashCode and isChanged dereference them
		// without null checks. name, domain, ip and os are not checked here.
		Assert.isNotNull(deviceId, "deviceId can not be null");
		Assert.isNotNull(fsHostId, "fsHostId can not be null");
		Assert.isNotNull(resourceType, "resourceType can not be null");
		Assert.isNotNull(identifier, "identifier can not be null");

		this.fsHostId = fsHostId;
		this.deviceId = deviceId;
		this.identifier = identifier;
		this.resourceType = resourceType;
		this.name = name;
		this.domain = domain;
		this.ip = ip;
		this.os = os;
		this.cpuCount = cpuCount;
		this.memoryInMB = memoryInMB;
	}        

	/**
	 * Constructor
	 * @param id
	 * @param fsHostId
	 * @param deviceId
	 * @param identifier
	 * @param resourceType
	 * @param name
	 * @param domain
	 * @param ip
	 * @param os
	 * @param cpuCount
	 * @param memoryInMB
	 */
	public ComputeResource(Long id, Long fsHostId, Long deviceId, String identifier, ResourceType resourceType, String name, String domain, String ip,
			String os, int cpuCount, int memoryInMB) {
		// Only the id reaches the superclass, so its change and time fields keep whatever
		// HistoryObject(Long) gives them.
		super(id);

		Assert.isNotNull(deviceId, "deviceId can not be null");
		Assert.isNotNull(fsHostId, "fsHostId can not be null");
		Assert.isNotNull(resourceType, "resourceType can not be null");
		Assert.isNotNull(identifier, "identifier can not be null");

		this.fsHostId = fsHostId;
		this.deviceId = deviceId;
		this.identifier = identifier;
		this.resourceType = resourceType;
		this.name = name;
		this.domain = domain;
		this.ip = ip;
		this.os = os;
		this.cpuCount = cpuCount;
		this.memoryInMB = memoryInMB;
	}

	@Override
	public Key getKey() {
		// The key is the identifier alone. Two resources with the same identifier share a key even
		// when every other field differs.
		return new ComputeResourceKey(identifier);
	}

	/**
	 * Determine if the specified ComputeResource information is changed from this ComputeResource
	 * 
	 * @param computeResource
	 * @return boolean is changed
	 */
	public boolean isChanged(ComputeResource computeResource) {
		// Compares data fields only: identifier and the superclass history state are left out, so
		// two versions of the same resource count as unchanged when their data matches. The
		// argument must not be null. For name, domain, ip and os, both null counts as unchanged.
		return ((!this.fsHostId.equals(computeResource.fsHostId)) ||
				(!this.deviceId.equals(computeResource.deviceId)) ||
				(this.resourceType != computeResource.resourceType) ||
				((this.name != null)?(!this.name.equals(computeResource.name)):(computeResource.name != null)) ||
				((this.domain != null)?(!this.domain.equals(computeResource.domain)):(computeResource.domain != null)) ||
				((this.ip != null)?(!this.ip.equals(computeResource.ip)):(computeResource.ip != null)) ||
				((this.os != null)?(!this.os.equals(computeResource.os)):(computeResource.os != null)) ||
				(this.cpuCount != computeResource.cpuCount) ||
				(this.memoryInMB != computeResource.memoryInMB));
	}
    
	public Long getFsHostId() {
		return fsHostId;
	}

	public Long getDeviceId() {
		return deviceId;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public String getName() {
		return name;
	}

	public String getDomain() {
		return domain;
	}


	public String getIp() {
		return ip;
	}


	public String getOs() {
		return os;
	}

	public int getCpuCount() {
		return cpuCount;
	}

	public int getMemoryInMB() {
		return memoryInMB;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Stricter than isChanged: this also requires super.equals and the same identifier. Nullable
	 * fields use the null-safe pattern; asserted fields are dereferenced directly.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ComputeResource)) return false;
		if (!super.equals(o)) return false;

		ComputeResource that = (ComputeResource) o;

		if (cpuCount != that.cpuCount) return false;
		if (memoryInMB != that.memoryInMB) return false;
		if (!deviceId.equals(that.deviceId)) return false;
		if (domain != null ? !domain.equals(that.domain) : that.domain != null) return false;
		if (!fsHostId.equals(that.fsHostId)) return false;
		if (ip != null ? !ip.equals(that.ip) : that.ip != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (os != null ? !os.equals(that.os) : that.os != null) return false;
		if (resourceType != that.resourceType) return false;
		if (!identifier.equals(that.identifier)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Every field compared in equals feeds the hash, so equal objects hash alike. A null field
		// contributes 0, and int overflow wraps silently.
		int result = super.hashCode();
		result = 31 * result + fsHostId.hashCode();
		result = 31 * result + deviceId.hashCode();
		result = 31 * result + identifier.hashCode();
		result = 31 * result + resourceType.hashCode();
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (domain != null ? domain.hashCode() : 0);
		result = 31 * result + (ip != null ? ip.hashCode() : 0);
		result = 31 * result + (os != null ? os.hashCode() : 0);
		result = 31 * result + cpuCount;
		result = 31 * result + memoryInMB;
		return result;
	}

	/**
	 * Lookup identity of a ComputeResource: two keys are equal exactly when their identifiers are
	 * equal.
	 */
	public static class ComputeResourceKey extends Key<ComputeResource> {

		private static final long serialVersionUID = 1L;

		private String identifier;

		public ComputeResourceKey(String identifier) {
			super(ComputeResource.class);
			Assert.isNotNull(identifier, "identifier can not be null");
			this.identifier = identifier;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ComputeResourceKey)) return false;

			ComputeResourceKey that = (ComputeResourceKey) o;

			if (!identifier.equals(that.identifier)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Uses only identifier, matching equals, so keys work in hash-based collections.
			return identifier.hashCode();
		}

		@Override
		public String toString() {
			return "ComputeResourceKey{" +
					"identifier='" + identifier + '\'' +
					'}';
		}
	}
}
