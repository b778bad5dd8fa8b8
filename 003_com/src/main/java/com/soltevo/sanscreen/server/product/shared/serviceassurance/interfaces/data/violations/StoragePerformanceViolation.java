/*
 * JPA entity subtype of PerformanceViolation for violations on Storage inventory objects, giving
 * them their own mapped class for type-safe references.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.types.ObjectType;

import javax.persistence.Entity;

/**
 * This class exists for ORM mapping/type safe referencing
 */
@Entity
public class StoragePerformanceViolation extends PerformanceViolation
{
    private static final long serialVersionUID = 1L;

    public static final String TYPE = "StoragePerformanceViolation";


    /**
     * Public no-argument constructor that JPA needs; it hands STORAGE, the Storage class and TYPE
     * to the superclass for every instance.
     */
    public StoragePerformanceViolation()
    {
        super(ObjectType.STORAGE, Storage.class, TYPE);
    }
}
