/*
 * Holds two arrays of DataSource, one to activate and one to deactivate, for passing as a
 * serializable object.
 */
package com.seldania.sanscreen.server.dataobject;

import com.seldania.sanscreen.server.dataobject.acquisition.DataSource;

import java.io.Serializable;

public class DiscoveryDataObject implements Serializable{
	private static final long serialVersionUID = 1L;
	private DataSource[] m_ActivateDataSource;
	private DataSource[] m_DeactivateDataSource;

    /**
     * Stores the caller's array reference rather than a copy, so later edits to that array show
     * through the getters. Both arrays stay null until set.
     */
    public void setActivateDataSource(final DataSource[] ActivateDataSource)
    {
        m_ActivateDataSource = ActivateDataSource;
    }

    public DataSource[] getActivateDataSource()
    {
        return m_ActivateDataSource;
    }

    public void setDeactivateDataSource(final DataSource[] DeactivateDataSource)
    {
        m_DeactivateDataSource = DeactivateDataSource;
    }

    public DataSource[] getDeactivateDataSource()
    {
        return m_DeactivateDataSource;
    }

}
