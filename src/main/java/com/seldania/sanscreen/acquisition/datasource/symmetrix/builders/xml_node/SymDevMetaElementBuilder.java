/*
 * Tracks the Meta element of a device, whose Meta_Device children each describe a meta head or
 * member. On start it captures the device held by the enclosing device builder, so that nested
 * member builders can read it through getDevice. It also keeps a one-based counter that those
 * member builders read and advance to rank each member in document order. When the element closes,
 * it asks its parent to deactivate the Meta sub-builder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/* <Meta>
 * <!-- This element is present only on metas and metamembers. Represents meta information -->
 * <Meta_Head>  - Meta head
 * <Meta_Member>  - Meta Member
 * <Meta_Capacity>
 * <Meta_Config>  - Meta configuration
 * <dev_below_meta>  - Number of device below meta
 * <meta_blk_sz>  - Meta blocksize
 * </Meta>
 */
class SymDevMetaElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot> () {

        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevMetaElementBuilder(parent, model, builders);
        }
    };

    /**
     * Only Meta_Device children have an entry here; none of the other tags in the element
     * description above is mapped.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("Meta_Device",
                SymDevMetaMemberElementBuilder.FACTORY);
    }

    /**
     * Assigned in startBuilder, so getDevice returns null until the Meta element has started.
     */
    private SymmetrixBaseDevice device;

    /**
     * Starts at 1, the rank given to the first Meta_Device handled under a head;
     * SymDevMetaMemberElementBuilder reads it and writes back the next value after each member,
     * giving 1, 2, 3 and so on.
     */
    private int metaProcessedCount = 1;

    SymDevMetaElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Meta", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    public SymmetrixBaseDevice getDevice() {
        return device;
    }

    public int getMetaProcessedCount() {
        return metaProcessedCount;
    }

    public void setMetaProcessedCount(int metaProcessedCount) {
        this.metaProcessedCount = metaProcessedCount;
    }

    @Override
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        super.startBuilder(builderKey, atts);
        // The cast assumes the Meta element sits directly under a device element.
        SymDevElementBuilder parent = (SymDevElementBuilder)getParent();
        device = parent.getDevice();
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
            throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);
        // Deactivation happens only after the superclass has finished its own end handling.
        getParent().deactivateSubBuilder("Meta");
    }
}
