/*
 * Holds the WWN aliases of an OData2Root keyed by their full identity, and before output folds
 * aliases that share a WWN into one. prepareForMarshalling groups the stored aliases by WWN,
 * passes lone aliases through unchanged and replaces each larger group with one new alias built by
 * cloneAlias. The returned list therefore holds at most one alias per WWN, in WWN string order.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class WWNAliases extends NodeMap<OData2Root, WWNAlias.WWNAliasKey, WWNAlias>
{
    WWNAliases(OData2Root parent)
    {
        super(parent);
    }

    Collection<WWNAlias> prepareForMarshalling() throws SchemaException
    {
        // TreeMap keeps groups sorted by WWN, which sets the order of the result; each group is a
        // TreeSet ordered by NODE_COMPARATOR, so aliases that comparator ranks equal collapse to
        // one.
        Map<String, TreeSet<WWNAlias>> memberToSetOfAliases = new TreeMap<>();

        for (WWNAlias wwnAlias : this.values())
        {
            TreeSet<WWNAlias> foundAliases = memberToSetOfAliases.get(wwnAlias.getWWN());
            if (foundAliases == null)
            {
                foundAliases = new TreeSet<>(XMLNode.NODE_COMPARATOR);
            }
            foundAliases.add(wwnAlias);
            memberToSetOfAliases.put(wwnAlias.getWWN(), foundAliases);
        }

        List<WWNAlias> result = new LinkedList<>();
        for (Map.Entry<String, TreeSet<WWNAlias>> entry : memberToSetOfAliases.entrySet())
        {
            String wwn = entry.getKey();
            if (entry.getValue().size() == 1)
            {
                for (WWNAlias alias : entry.getValue())
                {
                    result.add(alias);
                }
            }
            else
            {
                // merge all aliases of the same WWN into one, joining names and IPs with ';'
                StringBuilder sbNames = new StringBuilder();
                StringBuilder sbIPs = new StringBuilder();
                // Ends as the last alias in comparator order; its source, object type and optional
                // fields become the template for the merged alias.
                WWNAlias aliasForExample = null;
                for (WWNAlias alias : entry.getValue())
                {
                    sbNames.append(alias.getAlias()).append(";");
                    if (alias.getIP() != null && alias.getIP().length() != 0)
                    {
                        sbIPs.append(alias.getIP()).append(";");
                    }
                    aliasForExample = alias;
                }
                // Drops the trailing separator; the group holds at least two aliases, so sbNames
                // is not empty here. Example: alias a with IP x and alias b without IP give the
                // name a;b and the IP x.
                sbNames.deleteCharAt(sbNames.length() - 1);
                if (sbIPs.length() != 0)
                {
                    sbIPs.deleteCharAt(sbIPs.length() - 1);
                }
                WWNAlias newAlias = aliasForExample.cloneAlias(
                        this.getParent(),
                        aliasForExample.getSource(),
                        sbNames.toString(),
                        wwn,
                        aliasForExample.getObjectType());
                // When no alias in the group has an IP, the clone keeps the template's own IP,
                // which is then null or empty.
                if (sbIPs.length() > 0)
                {
                    newAlias.setIP(sbIPs.toString());
                }

                result.add(newAlias);
            }
        }
        return result;
    }

}
