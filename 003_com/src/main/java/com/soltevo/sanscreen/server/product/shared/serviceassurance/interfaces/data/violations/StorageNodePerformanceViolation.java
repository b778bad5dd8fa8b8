/*
 * JPA entity subtype of PerformanceViolation for violations on StorageNode inventory objects,
 * giving them a distinct mapped class for type-safe references.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.StorageNode;
import com.seldania.sanscreen.types.ObjectType;

import javax.persistence.Entity;

/**
 * This class exists for ORM mapping/type safe referencing
 */
@Entity
public class StorageNodePerformanceViolation extends PerformanceViolation
{
    private static final long serialVersionUID = 1L;

    public static final String TYPE = "StorageNodePerformanceViolation";


    /**
     * Public no-argument constructor that JPA needs; it passes STORAGE_NODE, the StorageNode class
     * and TYPE, which equals the simple class name, to the superclass.
     */
    public StorageNodePerformanceViolation()
    {
        super(ObjectType.STORAGE_NODE, StorageNode.class, TYPE);
    }
}
