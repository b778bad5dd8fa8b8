/*
 * Indexes ViolationTypeQuery instances two ways, so a caller can find the query for a violation
 * type string or every query that supports a data object class. A single
 * registerViolationTypeQuery call fills both indexes, and the other methods only read them.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.soltevo.oci.platform.common.util.Assert;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.commons.util.MapOfSets;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ViolationTypeQueryRegistry {
   /**
    * Holds one query per violation type. Registering the same type string again replaces the
    * earlier entry in this map, as HashMap.put does.
    */
   private Map<String, ViolationTypeQuery<Violation>> typeToQuery = new HashMap<String, ViolationTypeQuery<Violation>>();
   /**
    * Holds one query under each class it supports, so a single query can sit under several classes
    * and a class can collect queries from several types.
    */
   private MapOfSets<Class<? extends DataObject>, ViolationTypeQuery<Violation>> dataObjectClassToQueries = new MapOfSets<Class<? extends DataObject>, ViolationTypeQuery<Violation>>();

   @SuppressWarnings("unchecked")
public void registerViolationTypeQuery(String violationType,Set<Class<? extends DataObject>> supportedDataObjectClasses,ViolationTypeQuery<? extends Violation> typeQuery) {
      // The unchecked cast erases the concrete violation type, so queries of different types share
      // one map. Callers therefore receive results typed as plain Violation.
      typeToQuery.put(violationType, (ViolationTypeQuery<Violation>)typeQuery);
      for (Class<? extends DataObject> domainClass : supportedDataObjectClasses) {
         dataObjectClassToQueries.add(domainClass, (ViolationTypeQuery<Violation>)typeQuery);
      }
   }

   public Collection<ViolationTypeQuery<Violation>> getViolationTypeQueries() {
      return typeToQuery.values();
   }

   public ViolationTypeQuery<Violation> getViolationTypeQueryByViolationType(String violationType) {
      Assert.isNotNull(violationType);
      return typeToQuery.get(violationType);
   }

   public Set<ViolationTypeQuery<Violation>> getViolationTypeQueriesByDataObjectClass(Class<? extends DataObject> domainClass) {
      Assert.isNotNull(domainClass);
      return dataObjectClassToQueries.get(domainClass);
   }

   /**
    * Checks only the type map; because every registration writes to it, a non-empty class map
    * implies this returns false.
    */
   public boolean isEmpty() {
      return typeToQuery.isEmpty();
   }
}
