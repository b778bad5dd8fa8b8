/*
 * Models one cluster under the model root. Its node attributes hold capacity figures, efficiency
 * ratios and system identity, and it has child collections of bricks, volumes, initiator groups,
 * initiators and target groups. The create methods build a child parented to this cluster, set its
 * id and return it. A flat map also registers controllers, which are parented to bricks, so
 * callers can find them by id at cluster level.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

import java.util.HashMap;
import java.util.Map;

public class XtremioCluster extends XtremioBase<XtremioModelRoot>
{
    @NodeAttribute
    private String sizeAndCapacity = null;
    @NodeAttribute
    private long usefulSsdSpacePerSsdKib = 0;
    @NodeAttribute
    private long spaceInUseKib = 0;
    @NodeAttribute
    private long logicalSpaceInUseKib = 0;
    @NodeAttribute
    private long udSsdSpaceKib = 0;
    @NodeAttribute
    private long udSsdSpaceInUseKib = 0;
    /**
     * Defaults differ: this ratio starts at 0.0, while the reduction, dedup and compression ratios
     * below start at 1.0, the value a ratio has when nothing is reduced.
     */
    @NodeAttribute
    private double thinProvisioningRatio = 0.0;
    @NodeAttribute
    private double dataReductionRatio = 1.0;
    @NodeAttribute
    private long volSizeKib = 0;
    @NodeAttribute
    private double dedupRatio = 1.0;
    @NodeAttribute
    private double compressionFactor = 1.0;
    /**
     * Identity and health fields start null, so a getter returns null for any value that was never
     * set.
     */
    @NodeAttribute
    private String sysSwVersion = null;
    @NodeAttribute
    private String naaSysId = null;
    @NodeAttribute
    private String sysPsntSerialNumber = null;
    @NodeAttribute
    private String sysGuid = null;
    @NodeAttribute
    private String sysHealthStateRaw = null;
    /**
     * Defaults to the wall-clock time at construction in whole seconds; integer division drops the
     * remainder, so 5999 ms becomes 5 s, until setSysActivationTimestampSec replaces it.
     */
    @NodeAttribute
    private long sysActivationTimestampSec = System.currentTimeMillis() / 1000;
    @NodeAttribute
    private int numOfXenvs = 0;
    
    /**
     * The five collections are final and all exist once construction ends, so their getters never
     * return null.
     */
    @NodeChild
    private final XtremioBricks bricks;
    @NodeChild
    private final XtremioVolumes volumes;
    @NodeChild
    private final XtremioInitiatorGroups initiatorGroups;
    @NodeChild
    private final XtremioInitiators initiators;
    @NodeChild
    private final XtremioTargetGroups targetGroups;
    
    /**
     * Mapping from controller id to the controller itself.
     */
    private final Map<Long, XtremioController> controllerMap = new HashMap<>();

    /**
     * The constructor is package-private, so code in this package creates clusters and passes the
     * model root as parent.
     */
    XtremioCluster(final XtremioModelRoot parent)
    {
        super(XtremioCluster.class.getSimpleName(), parent);
        
        // The collections are assigned here, not at declaration, and each gets this cluster as its
        // parent.
        bricks = new XtremioBricks(this);
        volumes = new XtremioVolumes(this);
        initiatorGroups = new XtremioInitiatorGroups(this);
        initiators = new XtremioInitiators(this);
        targetGroups = new XtremioTargetGroups(this);
    }

    public String getSizeAndCapacity() {
        return sizeAndCapacity;
    }

    public void setSizeAndCapacity(final String sizeAndCapacity) {
        this.sizeAndCapacity = sizeAndCapacity;
    }

    public long getUsefulSsdSpacePerSsdKib() {
        return usefulSsdSpacePerSsdKib;
    }

    public void setUsefulSsdSpacePerSsdKib(final long usefulSsdSpacePerSsdKib) {
        this.usefulSsdSpacePerSsdKib = usefulSsdSpacePerSsdKib;
    }

    public long getSpaceInUseKib() {
        return spaceInUseKib;
    }

    public void setSpaceInUseKib(final long spaceInUseKib) {
        this.spaceInUseKib = spaceInUseKib;
    }

    public long getLogicalSpaceInUseKib() {
        return logicalSpaceInUseKib;
    }

    public void setLogicalSpaceInUseKib(final long logicalSpaceInUseKib) {
        this.logicalSpaceInUseKib = logicalSpaceInUseKib;
    }

    public long getUdSsdSpaceKib() {
        return udSsdSpaceKib;
    }

    public void setUdSsdSpaceKib(final long udSsdSpaceKib) {
        this.udSsdSpaceKib = udSsdSpaceKib;
    }

    public long getUdSsdSpaceInUseKib() {
        return udSsdSpaceInUseKib;
    }

    public void setUdSsdSpaceInUseKib(final long udSsdSpaceInUseKib) {
        this.udSsdSpaceInUseKib = udSsdSpaceInUseKib;
    }

    public double getThinProvisioningRatio() {
        return thinProvisioningRatio;
    }

    public void setThinProvisioningRatio(final double thinProvisioningRatio) {
        this.thinProvisioningRatio = thinProvisioningRatio;
    }

    public double getDataReductionRatio() {
        return dataReductionRatio;
    }

    public void setDataReductionRatio(final double dataReductionRatio) {
        this.dataReductionRatio = dataReductionRatio;
    }

    public long getVolSizeKib() {
        return volSizeKib;
    }

    public void setVolSizeKib(final long volSizeKib) {
        this.volSizeKib = volSizeKib;
    }

    public double getDedupRatio() {
        return dedupRatio;
    }

    public void setDedupRatio(final double dedupRatio) {
        this.dedupRatio = dedupRatio;
    }

    public double getCompressionFactor() {
        return compressionFactor;
    }

    public void setCompressionFactor(final double compressionFactor) {
        this.compressionFactor = compressionFactor;
    }

    public String getSysSwVersion() {
        return sysSwVersion;
    }

    public void setSysSwVersion(final String sysSwVersion) {
        this.sysSwVersion = sysSwVersion;
    }

    public String getNaaSysId() {
        return naaSysId;
    }

    public void setNaaSysId(final String naaSysId) {
        this.naaSysId = naaSysId;
    }

    public String getSysPsntSerialNumber() {
        return sysPsntSerialNumber;
    }

    public void setSysPsntSerialNumber(final String sysPsntSerialNumber) {
        this.sysPsntSerialNumber = sysPsntSerialNumber;
    }

    public String getSysGuid() {
        return sysGuid;
    }

    public void setSysGuid(final String sysGuid) {
        this.sysGuid = sysGuid;
    }

    public String getSysHealthStateRaw() {
        return sysHealthStateRaw;
    }

    public void setSysHealthStateRaw(final String sysHealthStateRaw) {
        this.sysHealthStateRaw = sysHealthStateRaw;
    }

    public long getSysActivationTimestampSec() {
        return sysActivationTimestampSec;
    }

    public void setSysActivationTimestampSec(final long sysActivationTimestampSec) {
        this.sysActivationTimestampSec = sysActivationTimestampSec;
    }

    public int getNumOfXenvs() {
        return numOfXenvs;
    }

    public void setNumOfXenvs(final int numOfXenvs) {
        this.numOfXenvs = numOfXenvs;
    }

    public XtremioBricks getBricks()
    {
        return bricks;
    }
    
    /**
     * Does not add the brick to bricks; the caller must add it, or it stays out of that
     * collection.
     */
    public XtremioBrick createBrick(final long id)
    {
        final XtremioBrick brick = new XtremioBrick(this);
        brick.setId(id);

        return brick;
    }

    public XtremioVolumes getVolumes()
    {
        return volumes;
    }
    
    /**
     * Follows the same pattern as createBrick, as do the other create methods below for their own
     * kinds.
     */
    public XtremioVolume createVolume(final long id)
    {
        final XtremioVolume volume = new XtremioVolume(this);
        volume.setId(id);

        return volume;
    }
    
    public XtremioInitiatorGroups getInitiatorGroups()
    {
        return initiatorGroups;
    }
    
    public XtremioInitiatorGroup createInitiatorGroup(final long id)
    {
        final XtremioInitiatorGroup initiatorGroup = new XtremioInitiatorGroup(this);
        initiatorGroup.setId(id);

        return initiatorGroup;
    }
    
    public XtremioInitiators getInitiators()
    {
        return initiators;
    }
    
    public XtremioInitiator createInitiator(final long id)
    {
        final XtremioInitiator initiator = new XtremioInitiator(this);
        initiator.setId(id);

        return initiator;
    }

    public XtremioTargetGroups getTargetGroups()
    {
        return targetGroups;
    }
    
    public XtremioTargetGroup createTargetGroup(final long id)
    {
        final XtremioTargetGroup targetGroup = new XtremioTargetGroup(this);
        targetGroup.setId(id);

        return targetGroup;
    }
    
    /**
     * Keys by the controller's id at call time, so the id must be set first; adding a second
     * controller with the same id replaces the first.
     */
    public void addController(final XtremioController controller) {
        controllerMap.put(controller.getId(), controller);
    }
    
    public XtremioController getController(final Long id) {
        // Returns null for an id that was never added.
        return controllerMap.get(id);
    }
}
