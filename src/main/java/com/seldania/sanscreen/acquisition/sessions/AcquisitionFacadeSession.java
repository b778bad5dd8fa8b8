package com.seldania.sanscreen.acquisition.sessions;

import com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAudit;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAuditDetail;
import com.seldania.sanscreen.server.dataobject.acquisition.AcquisitionUnitAudit;
import com.seldania.sanscreen.server.dataobject.acquisition.AcquisitionUnitNew;
import com.seldania.sanscreen.server.dataobject.acquisition.DataSource;
import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceDefaults;
import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceNew;
import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceVendorModel;
import com.seldania.sanscreen.server.dataobject.acquisition.Originator;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote business interface. Arguments and results are serialized across the call, so they must be
 * serializable, and changes a caller makes afterwards to a passed object do not reach the server.
 * AcquisitionUnitException rolls the transaction back and reaches the caller as itself.
 */
@Remote
public interface AcquisitionFacadeSession{

    /**
     * Portable global JNDI name in the form java:global/module/bean!interface. It must match the
     * deployed bean name and this interface's fully qualified name, or lookups fail.
     */
    public static final String JNDI_NAME = "java:global/compose/AcquisitionFacadeSessionEJB!com.seldania.sanscreen.acquisition.sessions.AcquisitionFacadeSession";
    /**
     * Holds the key name, not the period itself. The key text has an OLD_ prefix that the constant
     * name lacks, so search configuration by the string, not by the constant name.
     */
    public static final String	ORIGINATOR_EXPIRATION_PERIOD_IN_DAYS = "OLD_ORIGINATOR_EXPIRATION_PERIOD_IN_DAYS";
    
	/**
	 * Resolves an originator id for the given acquisition unit, key and type; the overload below
	 * adds an explicit isPoll flag.
	 */
	public long getOriginatorID (long acqUnitId, String key,  String type) throws AcquisitionUnitException;
	/**
	 * Same lookup as the three-argument form, with the poll flag passed by the caller.
	 */
	public long getOriginatorID (long acqUnitId, String key,  String type, boolean isPoll) throws AcquisitionUnitException;
	/**
	 * Here the originator id arrives as a String scoped to one acquisition unit, while the
	 * overload below takes numeric ids with no unit.
	 */
	public void deleteOriginatorID (long acqUnitId, String originatorId) throws AcquisitionUnitException,RemoteException;
	/**
	 * Ids are numeric and not scoped to an acquisition unit; being a Set, it cannot carry
	 * duplicate ids.
	 */
	public void deleteOriginatorID (Set<Long> originatorIds) throws AcquisitionUnitException,RemoteException;
	/**
	 * Stopping reports is a separate operation from deletion and takes the same Set of numeric
	 * originator ids as the delete overload above.
	 */
	public void stopReportOriginatorID (Set<Long> originatorIds) throws AcquisitionUnitException,RemoteException;
	
    /**
     * Add Data Source
     * 
     * @param dsParams
     * @return data source id - Long
     * @throws AcquisitionUnitException
     */
    public Long addDS(String dsIpAddress, String dsSnmpCommunity, long auId, Integer snmpVersion,
            Integer snmpPort, Boolean manual, Properties dsParams) throws AcquisitionUnitException;

    /**
     * wiat for data Source Start
     * 
     * @param dsId
     * @return
     * @throws AcquisitionUnitException
     */
    public boolean waitForDataSourceStart(Long dsId) throws AcquisitionUnitException;

    /**
     * get Discovery Audit messages for datasource
     * 
     * @param datasourceId - Long
     * @return List<DataSourceAuditDetail>
     * @throws AcquisitionServerException - Acq exception
     */
    public List<DataSourceAuditDetail> getAuditMessages (Long datasourceId) throws AcquisitionServerException;
   
    /**
     * Set URL for retrieved data source
     * @param dsId
     * @param url
     * @throws AcquisitionUnitException
     */
    public void updateManageURL(Long dsId, String url)
            throws AcquisitionUnitException;

    /**
     * Get Data source by id
     * @param dsId - long
     * @return Compose Data source - DataSourceNew
     */
    public DataSourceNew getDsById(long dsId) throws AcquisitionUnitException;

    /**
     * Update data source is active
     * @param acquisitionUnit
     * @param isActive
     * @throws AcquisitionUnitException
     */
    public void updateDsIsActiveForAu(AcquisitionUnitNew acquisitionUnit, boolean isActive)
            throws AcquisitionUnitException;

    /**
     * Update manual monitoring state
     * @param dataSourceId - long - Data Source Identification
     * @param administrationMode - int
     * 
     * @throws AcquisitionUnitException - AcquisitionUnit Exception 
     */
    public void updateManual(long dataSourceId, int administrationMode) throws AcquisitionUnitException,RemoteException;

    /**
     * Update Configuration parameter for Data Source Type
     * @param szDataTypeName - String
     * @param dsId - long - Data Source Id
     * @param updateParams - Properties
     * @throws AcquisitionUnitException
     */
    public void updateProp(String szDataTypeName, long dsId, Properties updateParams)throws AcquisitionUnitException;
    
	/**
	 * Update Configuration for Data Source Type
    * @param szDataTypeName - String
    * @param dsId - long - Data Source Id
    * @param updateParams - String
    * @throws AcquisitionUnitException
	 */
	public void updateProp(String szDataTypeName, long dsId, String updateParams)throws AcquisitionUnitException;

    /**
     * Stop Reporting Data Sources
     * @param dsIds - long[]
     * @throws AcquisitionUnitException
     */
    public void stopReport(long[] dsIds) throws AcquisitionUnitException,RemoteException;

    /**
     * Remove Data Sources by Id
     * @param dsIds - long[] 
     * @throws AcquisitionUnitException
     */
    public void removeDSs(long[] dsIds) throws AcquisitionUnitException,RemoteException;

    /**
     * Remove All Data Sources
     * @throws AcquisitionUnitException
     * @throws RemoteException
     */
    public void removeAllDataSource() throws AcquisitionUnitException,RemoteException;
    
    /**
     * Remove Data Source
     * @param dsId
     * @throws AcquisitionUnitException
     * @throws RemoteException
     */
    public void removeDataSource(long dsId) throws AcquisitionUnitException,RemoteException;

    /**
     * Remove data source audit entry
     * @param dsId - long[]
     * @throws AcquisitionUnitException - Acq exception
     * @throws RemoteException - remote exception
     */
    public void removeDsAudit(long[] dsId) throws AcquisitionUnitException,RemoteException;
    
    /**
     * Remove data source audit entry
     * @param dsId - long
     * @throws AcquisitionUnitException - Acq exception
     */
    public void removeDsAudit(long dsId) throws AcquisitionUnitException;

    /**
     * Remove all data source audit entries related to an Acquisition Unit
     * @param acqUnitName
     * @throws AcquisitionUnitException - Acq exception
     */
    public void removeDsAuditForAu(String acqUnitName) throws AcquisitionUnitException;

    /**
     * Update Data Source Name
     * @param dsId - long 
     */
    public void updateDsName(long dsId,  String dsNewName) throws AcquisitionUnitException,RemoteException;

    /**
     * Get Data Source
     * @param ipAddress
     * @param snmpVersion
     * @param dataSourceId
     * @throws AcquisitionUnitException 
     * @throws RemoteException 
     */
    public DataSource getDataSource(String ipAddress, int snmpVersion, long dataSourceId) throws AcquisitionUnitException,RemoteException;
	

    /**
     * Get Last Data Source Update Time
     * @return time - long
     * 
     * @throws AcquisitionUnitException
     * @throws RemoteException
     */
    public long getLastUpdate() throws AcquisitionUnitException,RemoteException;

    /**
     * Get all data sources
     * @return array of Compose Data Source - DataSource[] 
     * 
     * @throws AcquisitionUnitException - wrapper exception for all reasons
     */
    public DataSource[] getAllDs() throws AcquisitionUnitException;
    
    /**
     * @return List<DataSourceNew>
     */
    public List<DataSourceNew> getAllDsNew() throws AcquisitionUnitException;
    
    /**
     * 
     * @param returnDisabled
     * @return List<DataSourceNew>
     * @throws AcquisitionUnitException
     */
    public List<DataSourceNew> getAllDsNew(boolean returnDisabled) throws AcquisitionUnitException;
    
    /**
     * 
     * @param returnClosed
     * @return List<DataSourceNew>
     * @throws AcquisitionUnitException
     */
    public List<DataSourceNew> getAllDsNew(boolean returnDisable, boolean returnClosed) throws AcquisitionUnitException;
    
    /**
     * Get data source name by id
     * @param datasourceId
     * @return data source name - String
     * @throws AcquisitionUnitException
     */
	public String getDataSourceNameByDatasourceId(Long datasourceId) throws AcquisitionUnitException,RemoteException;

    /**
     * Get Open data source by Id
     * @param datasourceId  - long
     * @return Compose Data Source - DataSource
     * 
     * @throws VendorModelNotFoundException
     * @throws AcquisitionUnitException
     * @throws RemoteException
     */
	public DataSource getOpenById(long datasourceId) 
            throws VendorModelNotFoundException, AcquisitionUnitException,RemoteException;

    /**
     * Get data source by Id
     * @param dataSourceId - long
     * 
     * @return Compose Data Source - DataSource
     * 
     * @throws AcquisitionUnitException
     * @throws RemoteException
     */
	public DataSource getById(long dataSourceId, long acqUnitId) throws AcquisitionUnitException,RemoteException;

    /**
     * Get all data source history records matching data source id
     * @param id - long
     * @return List<DataSourceAudit>
     * @throws AcquisitionServerException 
     */
    public List<DataSourceAudit> getAllDsHistoryById (long id) throws AcquisitionServerException;
    
    /**
     * Get closed data source history records matching data source id
     * @param id - long
     * @return List<DataSourceAudit>
     * @throws AcquisitionServerException 
     */
    public List<DataSourceAudit> getClosedDsHistoryById (long id) throws AcquisitionServerException;

    /**
     * Get Acquisition Unit by name
     * @param acqUnitName
     * @return AcquisitionUnit - AcquisitionUnitNew
     * @throws AcquisitionUnitException
     */
    public AcquisitionUnitNew getAcquisitionUnit(String acqUnitName) throws AcquisitionUnitException,RemoteException;
    
    /**
     * Get All acquisition units
     * @return Collection<AcquisitionUnitNew> - AcquisitionUnit 
     * @throws AcquisitionUnitException
     * @throws RemoteException
     */
    public Collection<AcquisitionUnitNew> getAllAcquisitionUnit() throws AcquisitionUnitException,RemoteException;
    
    /**
     * Get AcquisitionUnitAudits audits for datasource by datasource name 
     * @param datasourceName - String
     * @return List<AcquisitionUnitAudit> - 
     * @throws AcquisitionUnitException - 
     */
    public List<AcquisitionUnitAudit> getAcquisitionUnitAudits(String datasourceName) throws AcquisitionUnitException;

    /**
     * Remove AcqUnits by names
     * @param acqUnitsName
     * @throws AcquisitionUnitException
     * @throws RemoteException
     */
    public void removeAcqUnitsByNames(String[] acqUnitsName) throws AcquisitionUnitException,RemoteException;
	
    /**
     * Get all DataSource vendor models
     * @return Collection<DataSourceVendorModel>
     * @throws AcquisitionUnitException - 
     * @throws RemoteException - 
     */
	public Collection<DataSourceVendorModel> geAllDatasourceTypeVendorModel() throws AcquisitionUnitException,RemoteException;
	
    /**
     * Get DataSources by Origin Id
     * @return map of originator id to Compose Data Source - DataSourceNew
     * @throws AcquisitionUnitException
     * @throws RemoteException
     */
	public Map<Long, DataSourceNew> getOriginIdToDatasource() throws AcquisitionUnitException,RemoteException;
	
    /**
     * Get Acquisition Units by Id
     * @return map of id to AcquisitionUnit 
     * @throws  AcquisitionUnitException
     * @throws  RemoteException 
     */
	public Map<Long, AcquisitionUnitNew> getAcquisitionUnitsByID() throws AcquisitionUnitException,RemoteException;
	
    /**
     * find All Data Source Vendor Model
     * @return DataSourceVendorModel - DataSourceVendorModels  
     * @throws AcquisitionUnitException 
     */
    public DataSourceVendorModel [] findAllDataSourceVendorModels() throws AcquisitionUnitException;
    
    /**
     * find All Data Source Vendor Models by Data Source Type
     * @param dataSourceTypeId - long - Data Source Type Identification
     * @return DataSourceVendorModel[] - all vendor models
     * @throws AcquisitionUnitException - 
     */
    public DataSourceVendorModel [] findAllVmByDataSourceType(long dataSourceTypeId) throws AcquisitionUnitException;

    /**
     * Get data source defaults
     * @return Collection<DataSourceDefaults>
     * @throws AcquisitionUnitException 
     */
    public Collection<DataSourceDefaults> getDsDefaults() throws AcquisitionUnitException;
  
    /**
     * Map keyed by originator id, the same kind of id that getOriginatorID returns.
     */
    public Map<Long, Originator> getOriginatorIdToOriginator() throws AcquisitionUnitException;
    /**
     * Takes no acquisition unit, so it applies across all units, unlike
     * retireUnreportedOriginators, which is scoped to one.
     */
    public void retireExpiredOriginators() throws AcquisitionUnitException;
    /**
     * reportedOriginators holds the reported originator ids for acquisition unit auId. auId is a
     * boxed Long, so null can be sent.
     */
    public void retireUnreportedOriginators( Set<Long> reportedOriginators, Long auId) throws AcquisitionUnitException,RemoteException;
    /**
     * Takes a single primitive id, so each originator is updated by its own remote call.
     */
    public void updateOriginatorLastAccessTime(long originatorId)throws AcquisitionUnitException;
   }
