/*
 * Creates a storage group when an SG_Info element ends and fills in its name, SLO name,
 * parent-group flag and parent group names. name and SLO_name are collected by generic builders,
 * while SG_group_info gets its own builder. endBuilder reads the collected values, asks the
 * enclosing SG element builder to create the group, and then copies over the group data that the
 * SG builder holds. Device builders later read the current group from that same SG builder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageGroup;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Builder for the Symmetrix SG Info element.
 *
 */
class SymStorageGroupInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {


    /**
     * Factory implementation. Returns an instance of this builder, bound to given contour.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymStorageGroupInfoElementBuilder(parent, model, builders);
        }
    };


    /**
     * Builders for next level contour.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();


    static {
        // Map this builders to create appropriate child elements ...
        subBuilders.put("name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("SLO_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        // SG_group_info is handled by its own builder rather than collected as a plain value.
        subBuilders.put("SG_group_info", SymStorageGroupSGGroupInfoElementBuilder.FACTORY);
    }


    SymStorageGroupInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("SG_Info", model, parent, builders);
    }


    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }


    /**
     * At the end of the SG Info element, create the storage group
     */
    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {

        // Call parent method
        super.endBuilder(builderKey, builderText);

        // Get data values as direct children
        String name = this.getElementMap().getElementValue("name", true);
        // SLO_name is read with the one-argument form and passed to setSloName as returned, with
        // no null check.
        String slo = this.getElementMap().getElementValue("SLO_name");

        // The cast requires SG_Info to sit directly under the SG element builder; any other parent
        // throws ClassCastException.
        SymStorageGroupSGElementBuilder sgElementBuilder = (SymStorageGroupSGElementBuilder) this.getParent();
        SymmetrixStorageGroup storageGroup = sgElementBuilder.createStorageGroup(name);
        storageGroup.setSloName(slo);
        // The flag and the names come from the SG builder's state when SG_Info ends, so only data
        // it gathered before this point reaches the group.
        storageGroup.setIsParentGroup(sgElementBuilder.isParentGroup());
        // Each name is added one at a time to the group's own list, after whatever that list
        // already holds.
        for (String parentGroupName : sgElementBuilder.getParentGroupNames()) {
            storageGroup.getParentGroupNames().add(parentGroupName);
        }

    }


}
