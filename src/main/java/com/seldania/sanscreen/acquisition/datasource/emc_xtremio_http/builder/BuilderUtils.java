/*
 * Normalizes WWN strings read from the device into the form WwnUtil produces, turning a WwnUtil
 * rejection into a device data error.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class BuilderUtils
{
    private static final Logger logger = Logger.getLogger(BuilderUtils.class);

    private BuilderUtils()
    {
    }

    public static String formatWwn(String wwn) throws DataSourceErrorException
    {
        // Null or empty input yields null rather than an error, so callers can pass an absent port
        // address straight through.
        if (StringUtils.isEmpty(wwn))
        {
            return null;
        }

        // Only a lowercase 0x prefix is removed; for example 0x21000024ff3c5a10 reaches formatWWN
        // as 21000024FF3C5A10.
        if (wwn.startsWith("0x"))
        {
            wwn = wwn.substring(2);
        }

        try
        {
            return WwnUtil.formatWWN(wwn.toUpperCase());
        }
        catch (WwnUtil.InvalidWWNException e)
        {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, e.getMessage(), e.getMessage());
        }
    }
}
