package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

/**
 * Schema class representation of WWNZoneMember XML object.
 */
public class WWNZoneMember extends ZoneMember
{
    /**
     * Construct new WWNZoneMember on given parent with given attributes.
     *
     * @param parent parent node on which to build ZoneMember
     * @param wwn user provided WWNZoneMember WWN
     * @throws SchemaException if type or wwn are missing/null
     */
    WWNZoneMember(Zone parent, String wwn)
            throws SchemaException
    {
        // Always of type WWN. ZoneMember validates the WWN and upper-cases it.
        super(parent, ZoneMemberTypeEnum.WWN, wwn);
    }
}
