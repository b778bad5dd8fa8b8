package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcController;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcControllers;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Configuration file object handler class which will turn the raw controller
 * details into a fully formed entity and add it to the local cluster.
 */
public class IbmSvcControllerHandler
implements ConfigurationObjectHandler
{
    private static final Logger logger = Logger.getLogger(
        IbmSvcControllerHandler.class);

    /**
     * @param obj the configuration object to be handled
     * @param modelRoot the root of the IBM SVC model
     */
    @Override
    public void handleObject(
        ConfigurationObject obj,
        IbmSvcRoot modelRoot)
        throws DataSourceErrorException
    {
        buildController(obj, modelRoot);
    }

    /**
     * Builds a controller from the configuration object and adds it to the
     * default local cluster.
     *
     * @param obj the configuration object to be handled
     * @param modelRoot the root of the IBM SVC model
     */
    public static void buildController(
        ConfigurationObject obj,
        IbmSvcRoot modelRoot)
        throws DataSourceErrorException
    {
        // Controllers always attach to the default local cluster, whatever cluster the object came
        // from.
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();

        // Get the raw details for the object
        String rawWWNN = obj.getPropertyOnlyValue(
            "WWNN");
        // A controller with no WWPN property still gets created, with an empty WWPN list.
        List<String> rawWWPNs = obj.getPropertyValues(
            "WWPN");

        // Create a pretty printed version of the WWPNs
        List<String> WWPNs = new ArrayList<String>();

        // Declared outside the try so the formatted WWNN is still in scope when the controller is
        // created.
        String wwnn;
        try
        {
            // If the WWN is null
            if (rawWWNN == null)
            {
                // Log the missing WWN
                logger.warn(PackageContext.getLogPrefix() +
                    " - Raw WWNN is null for cluster [" +
                    ibmSvcCluster.getClusterName() + "]");
                // Without a WWNN no controller is created at all, but processing of other objects
                // continues.
                return;
            }

            // Otherwise format this out correctly.
            wwnn = WwnUtil.formatWWN(rawWWNN);

            // If the WWPNs list is not null
            if (rawWWPNs != null)
            {
                // Then for each of the raw WWPNs
                for (String rawWWPN : rawWWPNs)
                {
                    // Convert from raw to formatted WWN and add to the list
                    WWPNs.add(WwnUtil.formatWWN(rawWWPN));
                }
            }
            else
            {
                // Otherwise, log the WWPN being missing.
                logger.warn(PackageContext.getLogPrefix() +
                    " - Raw WWPNs is null for cluster [" +
                    ibmSvcCluster.getClusterName() + "]");
            }
        }
        catch (WwnUtil.InvalidWWNException ex)
        {
            // Invalid WWNs from the device are reported as unexpected data.
            throw new DataSourceErrorException(
                DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, ex.getMessage(),
                ex.getMessage(), ex);
        }

        // Get the controller id
        String controllerID = obj.getPropertyOnlyValue(
            "id");
        // Get the controller name
        String controllerName = obj.getPropertyOnlyValue(
            "controller_name");

        // Get the manufacturer property and trim the
        // space if it exists.
        String manufacturer = obj.getPropertyOnlyValue(
            "vendor_id").trim();
        
        // Warn if the controller is in a degraded state.
        String degraded = obj.getPropertyOnlyValue(
            "degraded");
        // Comparing from the constant keeps a missing "degraded" property from throwing; null
        // counts as not degraded.
        if ("yes".equalsIgnoreCase(degraded))
        {
            logger.warn("Controller \"" + controllerName +
                    "\" is in a degraded state!");
        }
        
        // Now lets create a IBM SVC Controller to hold the controller details
        IbmSvcControllers ibmSvcControllers = ibmSvcCluster.getIbmSvcControllers();
        
        // Only reached with a formatted WWNN and every WWPN formatted; one malformed WWPN throws
        // before this and no controller is added.
        IbmSvcController ibmSvcController =
            ibmSvcCluster.createIbmSvcController(
                controllerID, controllerName, manufacturer, wwnn);

        // Add the controller to the cluster's controllers
        ibmSvcControllers.add(ibmSvcController);

        // Add the WWPNs to the controller
        ibmSvcController.setWwpns(WWPNs);
    }

    @Override
    public String toString()
    {
        return IbmSvcControllerHandler.class.getSimpleName();
    }
}
