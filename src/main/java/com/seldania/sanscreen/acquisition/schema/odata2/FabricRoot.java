/*
 * Declares what a fabric root offers: the chassis switches and fabrics it holds, factories for
 * switches, fabrics, VSANs, IVR fabrics and switch zone aliases, and a settable IVR physical
 * fabric.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Collection;

public interface FabricRoot extends OData2Root {

    public ChassisSwitches getChassisSwitches();

    /**
     * Both chassis factories take the WWN and IP; the NPV variant differs only in the switch type
     * it creates.
     */
    public ChassisSwitch createChassisSwitch(String wwn, String ip) throws SchemaException;

    public ChassisSwitch createNpvChassisSwitch(String wwn, String ip) throws SchemaException;

    public Fabrics getFabrics();

    public Fabric createFabric(String wwn) throws SchemaException;

    public VSAN createVSAN(String wwn) throws SchemaException;

    public IVRPhysicalFabric createIVRPhysicalFabric(Collection<String> ivrChassisWWNs) throws SchemaException;

    public IVRPhysicalFabric getIVRPhysicalFabric();

    public void setIVRPhysicalFabric(IVRPhysicalFabric ivrPhysicalFabric);

    public WWNAlias createSwitchZoneAlias(String alias, String wwn) throws SchemaException;

}
