/*
 * Abstract base for transforms that turn the parsed Brocade CLI model into a schema FabricRoot.
 * The constructor captures the model, the foundation package and the model's instance, and each
 * subclass implements doTransform by first calling createFabricRoot and then filling the root,
 * optionally through createAndAddVsan. The static mappers convert a model port's type, licence,
 * loopback, segmentation and physical state into schema port type, state and status. Each mapper
 * returns null for any case it does not handle, and callers store that null as is.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.transform;

import com.seldania.sanscreen.acquisition.datasource.brocade.BrocadeCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.brocade.config.BrocadeCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeInstance;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePort;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeVSAN;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

abstract class BrocadeAbstractTransform {

    /**
     * A static logger shared by every subclass, so log lines from each transform come out under
     * this base class's name.
     */
    protected final static PrefixLogger logger = PrefixLogger.getLogger(BrocadeAbstractTransform.class);

    protected final BrocadeModelRoot model;

    protected final BrocadeInstance instance;

    protected final BrocadeCliFoundationPackage foundation;

    protected BrocadeAbstractTransform(BrocadeModelRoot model, BrocadeCliFoundationPackage foundation) {
        this.model = model;
        this.foundation = foundation;
        // The instance is read once here and exposed to subclasses through this field, so
        // subclasses don't have to go back to the model for it.
        this.instance = model.getInstance();
    }

    public abstract FabricRoot doTransform() throws FrameworkException, SchemaException, DataSourceErrorException;

    /**
     * Builds an empty root for this data source, tagged with an originator ID that the foundation
     * package derives from "name ip". For example, name "Zoning" gives "Zoning " followed by the
     * instance IP, so each kind of transform on each device gets its own originator.
     */
    protected FabricRoot createFabricRoot(String name) throws FrameworkException, SchemaException {
        RootFactory rootFactory = new RootFactory(foundation.getConfiguration()
                .getDataSourceName());

        String originatorStr = name + " " + model.getInstance().getIp();
        Long originiatorId = foundation.getOriginatorID(originatorStr);

        // The originator ID and the fixed "BrocadeCLI" label go to the factory, and the readable
        // key is set on the root afterwards.
        FabricRoot root = rootFactory.createFabricRoot(originiatorId, "BrocadeCLI");
        root.setOriginatorKey(originatorStr);

        return root;
    }

    /**
     * Creates a VSAN keyed by the virtual fabric's WWN string, always marked enabled, and adds it
     * to the root's fabrics list next to any plain fabrics.
     */
    protected VSAN createAndAddVsan(FabricRoot root, BrocadeVSAN brocadeVsan) throws SchemaException {
        VSAN vsan = root.createVSAN(brocadeVsan.getWwn().toString());
        vsan.setVsanEnabled(true);
        vsan.setVsanID(brocadeVsan.getId());
        vsan.setName(brocadeVsan.getName());

        root.getFabrics().add(vsan);

        return vsan;
    }

    /**
     * Loopback slots are checked before the type, so a loopback slot gets a null type whatever its
     * reported type is.
     */
    protected static Port.Type transformPortType(BrocadePort port) {
        // returning without the loopback slot
        if (port.isLoopbackSlot()) {
            return null;
        }

        switch (port.getType()) {
            // E and VE ports both become E_PORT, and EX and VEX both become EX_PORT, so the
            // virtual variants can't be told apart after the transform.
            case E_Port:
            case VE_Port:
                return Port.Type.E_PORT;
            case F_Port:
                return Port.Type.F_PORT;
            // The model's L_Port becomes the schema's FL_PORT.
            case L_Port:
                return Port.Type.FL_PORT;
            case EX_Port:
            case VEX_Port:
                return Port.Type.EX_PORT;
            case G_Port:
                return Port.Type.G_PORT;
            case D_Port:
                return Port.Type.D_PORT;
            case N_Port:
                return Port.Type.N_PORT;
        }
        // Any type without a case above gets a null schema type.
        return null;
    }

    /**
     * The checks run in order: licence first, then loopback, then physical state. An unlicensed
     * loopback port therefore reports NOT_LICENSED, not TESTING.
     */
    protected static Port.State transformPortState(BrocadePort port) {
        if (!port.isLicensed()) {
            return Port.State.NOT_LICENSED;
        }

        if (port.isLoopbackPort()) {
            return Port.State.TESTING;
        }

        switch (port.getPhysicalStateState()) {
            case Online:
                return Port.State.ONLINE;
            // In_Sync is grouped with Offline, so a port that is synchronised but not online shows
            // as OFFLINE.
            case In_Sync:
            case Offline:
                return Port.State.OFFLINE;
            case No_Light:
            case No_SigDet:
                return Port.State.NO_LIGHT;
            case No_Sync:
            case No_Module:
                return Port.State.INACTIVE;
            case Diag_Flt:
            case Laser_Flt:
            case Port_Flt:
            case Mod_Inv:
                return Port.State.FAULTY;
            case Testing:
                return Port.State.TESTING;
        }
        // A physical state without a case above gets a null port state.
        return null;
    }

    /**
     * Unlicensed ports get a null status, while transformPortState reports NOT_LICENSED for them.
     * Loopback or segmented ports report SEGMENTED before the physical state is looked at.
     */
    protected static Port.Status transformPortStatus(BrocadePort port) {
        if (!port.isLicensed()) {
            return null;
        }

        if (port.isLoopbackPort() || port.isSegmented()) {
            return Port.Status.SEGMENTED;
        }

        // Only Online, the no-light states and the fault states have a status. Offline, In_Sync,
        // No_Sync, No_Module, Testing and any other state fall through to null.
        switch (port.getPhysicalStateState()) {
            case Online:
                return Port.Status.OK;
            case No_Light:
            case No_SigDet:
                return Port.Status.INACTIVE;
            case Diag_Flt:
            case Laser_Flt:
            case Port_Flt:
            case Mod_Inv:
                return Port.Status.FAULTY;
        }

        return null;
    }
}
