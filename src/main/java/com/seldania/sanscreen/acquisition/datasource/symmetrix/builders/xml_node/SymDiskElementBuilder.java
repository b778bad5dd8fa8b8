/*
 * Builds one disk entry from a Disk element by handing its Disk_Info and Hyper children to their
 * own builders, which it creates through the factories in its sub-builder map. The disk field is
 * the state those children share. SymDiskInfoElementBuilder stores the disk it finds or creates
 * here when it ends, and SymDiskHyperElementBuilder reads it back when each hyper ends. So
 * Disk_Info has to end before any Hyper does.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDisk;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDiskElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> context, SymmetrixModelRoot model) {
            return new SymDiskElementBuilder(parent, model, context);
        }
    };

    /**
     * Keys match the names the child builders pass to their super constructors, so a Disk_Info
     * child gets a SymDiskInfoElementBuilder and a Hyper child gets a SymDiskHyperElementBuilder.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
    /**
     * Stays null until the Disk_Info child calls setDisk, so any reader must run after that.
     */
    private SymmetrixDisk disk;

    static {
        subBuilders.put("Disk_Info", SymDiskInfoElementBuilder.FACTORY);
        subBuilders.put("Hyper",SymDiskHyperElementBuilder.FACTORY); //Used to detect the hyper (member) - devices
    }

    SymDiskElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> context){
        super("Disk", model, parent, context);
    }

    public SymmetrixDisk getDisk() {
        return disk;
    }

    public void setDisk(SymmetrixDisk disk) {
        this.disk = disk;
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

}
