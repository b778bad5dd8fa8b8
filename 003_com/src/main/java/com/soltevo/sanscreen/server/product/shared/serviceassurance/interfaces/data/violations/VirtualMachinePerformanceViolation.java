/*
 * JPA entity subtype of PerformanceViolation for violations on VirtualMachine objects from the
 * host virtualization inventory, giving them a distinct mapped class.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachine;
import com.seldania.sanscreen.types.ObjectType;

import javax.persistence.Entity;

/**
 * This class exists for ORM mapping/type safe referencing
 */
@Entity
public class VirtualMachinePerformanceViolation extends PerformanceViolation
{
    private static final long serialVersionUID = 1L;

    public static final String TYPE = "VirtualMachinePerformanceViolation";


    /**
     * No-argument constructor for JPA; binds each instance to HV_VIRTUAL_MACHINE, the
     * VirtualMachine class and the TYPE string, which matches the simple class name.
     */
    public VirtualMachinePerformanceViolation()
    {
        super(ObjectType.HV_VIRTUAL_MACHINE, VirtualMachine.class, TYPE);
    }
}
