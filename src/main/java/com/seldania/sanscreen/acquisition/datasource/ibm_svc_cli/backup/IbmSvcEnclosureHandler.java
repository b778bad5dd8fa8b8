/*
 * Turns one enclosure configuration object into an enclosure entity on the default local cluster,
 * stores its product MTM, and sets the cluster's FlashSystem flag from that product value.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcEnclosure;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.commons.lang3.StringUtils;

public class IbmSvcEnclosureHandler
implements ConfigurationObjectHandler
{
   @Override
   public void handleObject(
       ConfigurationObject obj,
       IbmSvcRoot modelRoot)
       throws DataSourceErrorException
   {
       buildEnclosure(obj, modelRoot);
   }
   
   /**
    * Can be called directly as well as through handleObject; the enclosure is created and added to
    * the cluster before its product is read.
    */
   public static void buildEnclosure(
       ConfigurationObject obj,
       IbmSvcRoot modelRoot) 
       throws DataSourceErrorException
   {
       IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
       String id = obj.getPropertyOnlyValue("id");
       IbmSvcEnclosure enclosure = ibmSvcCluster.createIbmSvcEnclosure(id);
       ibmSvcCluster.getIbmSvcEnclosures().add(enclosure);
       
       String product = obj.getPropertyOnlyValue(
           "product_MTM");
       // Each enclosure handled overwrites the cluster flag, including with false, so the last
       // enclosure processed decides it; a null or blank product gives false.
       enclosure.setProductMTM(product);
       
       // The cluster is treated as a FlashSystem when the enclosure product
       // starts with '98'
       ibmSvcCluster.setFlashSystem(StringUtils.isNotBlank(product) && product.startsWith("98"));
   }
}
