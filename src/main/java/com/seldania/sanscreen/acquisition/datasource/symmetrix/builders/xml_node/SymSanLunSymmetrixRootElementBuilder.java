/*
 * Handles the Symmetrix element of remote-LUN output and holds the remote port WWN that its
 * children share. Child builders come from the static key map. A remote_port_wwn child stores its
 * text here through setRemotePortWwn when it ends, and each remote_lun child reads that value back
 * through getRemotePortWwn in its own endBuilder. So a remote_port_wwn element must end before the
 * remote_lun elements that depend on it; a remote_lun that ends first sees null or the last value
 * stored.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Builder for top-level Symmetrix Remote LUN data
 *
 */
class SymSanLunSymmetrixRootElementBuilder extends ElementBuilder<SymmetrixModelRoot> {


    /**
     * Last remote port WWN handed over by a remote_port_wwn child; null until one ends, and
     * replaced by each later one within the same element.
     */
    String remotePortWwn;


    public void setRemotePortWwn(String remotePortWwn) {
        this.remotePortWwn = remotePortWwn;
    }


    public String getRemotePortWwn() {
        return remotePortWwn;
    }


    /**
     * Factory implementation. Returns an instance of this builder, bound to given contour.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        // Each call builds a fresh instance, so a stored WWN never carries over from one Symmetrix
        // element to the next.
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymSanLunSymmetrixRootElementBuilder(parent, model, builders);
        }
    };


    /**
     * Builders for next level contour.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();


    static {
        // Map this builders to create appropriate child elements ...
        subBuilders.put("remote_lun", SymSanRemoteLunElementBuilder.FACTORY);
        // Both children cast their parent to this class, so they work only when placed directly
        // under this builder.
        subBuilders.put("remote_port_wwn", SymSanRemotePortWwnElementBuilder.FACTORY);
    }


    SymSanLunSymmetrixRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Symmetrix", model, parent, builders);
    }


    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }
}
