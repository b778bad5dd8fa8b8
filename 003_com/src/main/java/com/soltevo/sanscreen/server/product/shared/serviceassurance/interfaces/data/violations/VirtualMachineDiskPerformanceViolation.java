/*
 * JPA entity subtype of PerformanceViolation for violations on VirtualMachineDisk objects from the
 * host virtualization inventory, giving them a distinct mapped class.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachineDisk;
import com.seldania.sanscreen.types.ObjectType;

import javax.persistence.Entity;

/**
 * This class exists for ORM mapping/type safe referencing
 */
@Entity
public class VirtualMachineDiskPerformanceViolation extends PerformanceViolation
{
    private static final long serialVersionUID = 1L;

    public static final String TYPE = "VirtualMachineDiskPerformanceViolation";


    /**
     * No-argument constructor for JPA; the object type here is HV_VIRTUAL_DISK, whose name differs
     * from the class name, paired with VirtualMachineDisk and the TYPE string.
     */
    public VirtualMachineDiskPerformanceViolation()
    {
        super(ObjectType.HV_VIRTUAL_DISK, VirtualMachineDisk.class, TYPE);
    }
}
