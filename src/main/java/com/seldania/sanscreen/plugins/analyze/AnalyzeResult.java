/*
 * Resolves the host, storage device and volume for one violation, then builds its AnalyzeDetails
 * and AnalyzeSummery in the constructor, keeping the ids beside the looked-up objects. The lookups
 * and both builders share the transaction's connection. Any failure along the way surfaces as one
 * AnalyzeViolationException carrying the violation type and ids. Later calls only read these
 * results, several of them by delegating to the details or the summary.
 */
package com.seldania.sanscreen.plugins.analyze;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.plugins.analyze.validate.ValidateTest;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.interfaces.DynamicAttributesRepository;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.types.ViolationType;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analyze Result of a policy violation
 * 
 */
public class AnalyzeResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private Device host;
    private Device storage;
    private Volume volume;
    private ViolationType violationType;
    private AnalyzeDetails analyzeDetails;
    private AnalyzeSummery analyzeSummery;
    private Long hostId;
    private Long storageId;
    private Long volumeId;

    /**
     * AnalyzeResult constructor
     * 
     * @param transactionContext
     *            - transaction context
     * @param inventory
     *            - inventory
     * @param validationData
     *            - path information
     * @param daRepository
     *            - Dynamic Attribute repository
     * @param hostId
     *            - host id
     * @param storageId
     *            - storage id
     * @param volumeId
     *            - volume id, if need to consider a specific volume or null for all
     * @param violationType
     *            - the violation type to analyze
     * @throws AnalyzeViolationException
     *             - on error
     */
    public AnalyzeResult(TransactionContext transactionContext, Inventory inventory, ValidationData validationData,
            DynamicAttributesRepository daRepository, Long hostId, Long storageId, Long volumeId,
            ViolationType violationType) throws AnalyzeViolationException {
        Connection connection;
        try {
            connection = transactionContext.getConnection();
            // A null volume id is replaced by the server's null-id constant before anything uses
            // it, so the stored id, the volume lookup and AnalyzeSummery all see that constant
            // instead of null.
            if (volumeId == null) {
                volumeId = ServerConstant.LONG_NULL_ID;
            }
            this.hostId = hostId;
            this.storageId = storageId;
            this.volumeId = volumeId;
            this.violationType = violationType;
            // The objects are looked up before the builders run because AnalyzeDetails takes the
            // Volume object, while AnalyzeSummery works from the ids alone.
            volume = inventory.findAnyVolume(connection, volumeId);
            host = inventory.findAnyDevice(connection, hostId);
            storage = inventory.findAnyDevice(connection, storageId);
            analyzeDetails = new AnalyzeDetails(transactionContext, connection, inventory, validationData, daRepository,
                    hostId, storageId, volume, violationType);
            analyzeSummery = new AnalyzeSummery(connection, inventory, validationData, hostId, storageId, volumeId,
                    violationType);
        } catch (Exception e) {
            // Catches any Exception, including an AnalyzeViolationException thrown by
            // AnalyzeSummery, and wraps it with the original as cause. The message shows volumeId
            // after any null substitution already made.
            throw new AnalyzeViolationException("Failed to get analyze details for violation " + violationType + " hostId:"
                    + hostId + " storageId:" + storageId + " volumeId:" + volumeId, e);
        }
    }

    public AnalyzeDetails getAnalyzeDetails() {
        return analyzeDetails;
    }

    public AnalyzeSummery getAnalyzeSummery() {
        return analyzeSummery;
    }

    public ViolationType getViolationType() {
        return violationType;
    }

    public Device getHost() {
        return host;
    }

    public Device getStorage() {
        return storage;
    }

    public Volume getVolume() {
        return volume;
    }

    /**
     * Both test lists come from the summary; the distinct form drops repeated pass or fail results
     * by test name.
     */
    public List<ValidateTest> getValidateTests() {
        return analyzeSummery.getValidateTests();
    }

    public List<ValidateTest> getDistinctValidateTests() {
        return analyzeSummery.getDistinctValidateTests();
    }

    /**
     * These zone/WWN maps are the details' own instances, not copies.
     */
    public Map<Long, Set<String>> getZoneIdToWwns() {
        return analyzeDetails.getZoneIdToWwns();
    }

    public Map<String, Set<Long>> getWwnToZoneIds() {
        return analyzeDetails.getWwnToZoneIds();
    }

    public Long getHostId() {
        return hostId;
    }

    public Long getStorageId() {
        return storageId;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    @Override
    public String toString() {
        // Writes a header of the violation type, then host and storage as object type plus alias,
        // then the volume name if a volume was found. Each validate test follows on its own line.
        // The header ends with a newline only when a volume is present.
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(violationType).append(" ");
        stringBuffer.append(host.getObjectType()).append(" ").append(host.getAlias()).append(" ");
        stringBuffer.append(storage.getObjectType()).append(" ").append(storage.getAlias()).append(" ");
        if (volume != null) {
            stringBuffer.append("Volume ").append(volume.getName()).append("\n");
        }
        for (Object o : analyzeSummery.getValidateTests()) {
            stringBuffer.append(o).append("\n");
        }
        return stringBuffer.toString();
    }
}
