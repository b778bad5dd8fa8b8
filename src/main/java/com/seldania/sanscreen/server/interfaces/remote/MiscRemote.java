/*
 * Declares the EJB remote interface for reading and replacing the list of HelpMenuLink values;
 * clients reach the bean through the global JNDI name below.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.misc.HelpMenuLink;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface MiscRemote {

    public static final String JNDI_NAME = "java:global/compose/MiscBean!com.seldania.sanscreen.server.interfaces.remote.MiscRemote";

    List<HelpMenuLink> getUserDefinedHelpMenuLinks() throws ServerInterfaceException;

    /**
     * Takes a whole list, matching the list-valued getter, rather than a single link.
     */
    void setUserDefinedHelpMenuLinks(List<HelpMenuLink> link) throws ServerInterfaceException;

}
