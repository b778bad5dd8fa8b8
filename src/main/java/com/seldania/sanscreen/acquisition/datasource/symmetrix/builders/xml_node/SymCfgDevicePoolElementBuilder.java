/*
 * Handles a DevicePool element from the thin pool detail output. The pool is resolved by name, and
 * a missing pool is created and marked thin when its type is "Thin". The compression ratio and max
 * subscription percentage are then stored on that pool. Child builders for compression_ratio and
 * for the EnabledPoolDevs device list call back into getCurrentDevicePool on this builder, so they
 * resolve the same pool. As a result, the compression ratio recorded here decides whether the
 * enabled device builders rebuild the pool's capacity.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/** 
 *********************************************************************
 * * <DevicePool>
 *   <pool_name>Thin_pool_A</pool_name>
 *   <pool_type>TH</pool_type>
 *   <usable_tracks>21817740800</usable_tracks>
 *   <allocated_tracks>17212139520</allocated_tracks>
 *   <max_subs_percent>150</max_subs_percent>
 *   <compression_ratio>8.6:1</compression_ratio>
 *   ...
 * </DevicePool>
 * *********************************************************************
 */
class SymCfgDevicePoolElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    private static final Logger logger = Logger.getLogger(SymCfgDevicePoolElementBuilder.class);
    /**
     * Lambda factory; the parent's sub-builder map calls it once per DevicePool element.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new SymCfgDevicePoolElementBuilder(
            parent, model, builders);

    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("pool_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("pool_type", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("usable_tracks", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("allocated_tracks", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("max_subs_percent", GenericElementBuilder.FACTORY_SYMM_MODEL);

        // compression_ratio has a dedicated builder so the ratio is stored on the pool as soon as
        // that element ends, before later child elements are handled.
        subBuilders.put("compression_ratio", CompressionRatioBuilder.FACTORY);
        
        // These list builders reach this builder through their parent chain and cast it to this
        // class, so they work only when nested under DevicePool.
        subBuilders.put("EnabledPoolDevs", SymCfgDevicePoolEnabledPoolDevsElementBuilder.FACTORY);
        subBuilders.put("ThinDevs", SymCfgDevicePoolThinDevsElementBuilder.FACTORY);        
    }

    public SymCfgDevicePoolElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("DevicePool", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);

        String poolName = getElementMap().getElementValue("pool_name", true);
        String maxSubsPercent = getElementMap().getElementValue("max_subs_percent", false);
        
        // Resolving the pool again here creates it if no earlier element did, even when
        // max_subs_percent is absent.
        SymmetrixDevicePool pool = getCurrentDevicePool();
        if(pool == null) {
            return;
        }

        // A missing max_subs_percent is logged with the pool name, and the pool's previous value
        // is kept.
        if (maxSubsPercent == null) {
            logger.warn(
                    getModel().getLogPrefix() + " <max_subs_percent> is not present in the result of 'symcfg list -pool -thin -detail -out xml' for DevicePool [" + poolName + "]");
            return;
        }
        pool.setMaxSubsPercent(maxSubsPercent);

    }

    
    /**
     * Looks the pool up by the instance key and pool name. A pool that is not found is created,
     * and it is marked thin only when pool_type is exactly "Thin". An existing pool keeps its
     * flags unchanged, whatever the type says.
     */
    SymmetrixDevicePool getCurrentDevicePool() throws DataSourceErrorException {
        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();

        String poolName = getElementMap().getElementValue("pool_name", true);
        String poolType = getElementMap().getElementValue("pool_type", false);

        SymmetrixDevicePool.SymKey poolKey = new SymmetrixDevicePool.SymKey(symmetrix.getKey(), poolName);
        SymmetrixDevicePool pool = symmetrix.getDevicePools().get(poolKey);
        if (pool == null) {
            pool = symmetrix.getOrCreateDevicePool(poolName);
            // The comparison uses "Thin", whereas the data device builder tests "TH" and "SN".
            if ("Thin".equals(poolType)) {
                pool.setSupportsThinProvisioning();
            }
        }
        return pool;
    }

    /**
     *******************************************************************
     * <compression_ratio>8.6:1</compression_ratio>
     * *****************************************************************
     */
    static class CompressionRatioBuilder extends ElementBuilder<SymmetrixModelRoot> {

        /**
         * Builder for the compression_ratio leaf. It returns no sub-builders and writes the
         * trimmed text to the pool resolved by its DevicePool parent.
         */
        public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new CompressionRatioBuilder(
                parent, model, builders);

        CompressionRatioBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
            super("compression_ratio", model, parent, builders);
        }

        @Override
        public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
            return null;
        }

        @Override
        public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
            super.endBuilder(builderKey, builderText);

            // builderText is trimmed so the stored ratio matches exact string checks such as "N/A"
            // or "1.0:1" in the enabled device builder.
            String compressionRatio = builderText.trim();

            // The cast requires this builder's parent to be a SymCfgDevicePoolElementBuilder. The
            // pool is resolved from whatever pool_name the parent holds when this element ends.
            SymCfgDevicePoolElementBuilder parent = (SymCfgDevicePoolElementBuilder) getParent();
            SymmetrixDevicePool pool = parent.getCurrentDevicePool();
            pool.setCompressionRatio(compressionRatio);
        }
    }

}
