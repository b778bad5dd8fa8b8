package com.seldania.sanscreen.acquisition.sessions;

import com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTestResult;
import com.seldania.sanscreen.server.dataobject.acquisition.AcquisitionUnitNew;
import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration;
import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceTypeVendorModel;

import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote business view of the acquisition facade. Arguments and results are passed by value, so
 * changes a caller makes to a returned DataSourceConfiguration stay local until sent back through
 * updateDataSource. AcquisitionFacadeForClientSessionEjbHttpClient repeats these signatures
 * without implementing this interface, so the compiler does not keep the two in step. A change
 * here, including to the declared exceptions, has to be made there by hand. Only
 * getAllAcquisitionUnit and getAcquisitionUnit also declare RemoteException.
 */
@Remote
public interface AcquisitionFacadeForClientSession
{
  /**
   * Portable global JNDI name: the part after "!" is the fully qualified interface name, which
   * selects this remote view of the AcquisitionFacadeForClientSessionEJB bean in the compose
   * module. Renaming or moving the interface changes this lookup string, and clients still using
   * the old name will no longer find the bean.
   */
  static final String JNDI_NAME = "java:global/compose/AcquisitionFacadeForClientSessionEJB!" + AcquisitionFacadeForClientSession.class.getName();


  /**
   * Get all the data source vendor models
   * @return list of all the data source vendor models
   * @throws AcquisitionUnitException
   */
  List<DataSourceTypeVendorModel> getAllDataSourceVendorModels() throws AcquisitionUnitException;

  /**
   * Get all acquisition units
   * @return list of acquisition units
   * @throws AcquisitionUnitException
   */
  Collection<AcquisitionUnitNew> getAllAcquisitionUnit() throws AcquisitionUnitException, RemoteException;

  /**
   * get specific acquisition unit by id
   * @param au_id : acquisition unit id
   * @return acquisition unit corresponding to id
   * @throws AcquisitionUnitException
   */
  AcquisitionUnitNew getAcquisitionUnit(long au_id) throws AcquisitionUnitException, RemoteException;

  /**
   * restart an acquisition unit
   * @param au_id the id of the requested acqusition unit
   * @throws AcquisitionUnitException
   */
  void restartAcquisitionUnit(long au_id) throws AcquisitionUnitException;

  /**
   * Regenerate the certificate of an acquisition unit
   * @param au_id
   * @param token
   * @throws AcquisitionUnitException
   */
  void regenerateAcquisitionUnitCertificate(long au_id, String token) throws AcquisitionUnitException;

  /**
   * Restart the required datasources
   *
   * @param au_id the acquisition unit which holds the datasources
   * @param datasources the datasource IDs which need to be restarted
   */
  void restartDatasources(Long au_id, Set<Long> datasources) throws AcquisitionUnitException;

  /**
   * Gets a datasource by its type
   * @param dataSourceTypeVendorModel : datasource type (e.g : Isilon, Brocade ..etc.)
   * @return a configured datasource
   * @throws AcquisitionUnitException
   */
  DataSourceConfiguration getNewDataSourceByType(DataSourceTypeVendorModel dataSourceTypeVendorModel) throws AcquisitionUnitException;

  /**
   *
   * @param ds_id : datasource id
   * @return a datasource corresponding to the id
   * @throws AcquisitionUnitException
   */
  DataSourceConfiguration getDataSourceById(long ds_id) throws AcquisitionUnitException;

  /**
   *  add a new datasource to the server which will include saving in DB and running a runnable
   * @param newDataSource : datasource to be added to server
   * @throws AcquisitionUnitException
   */
  void addNewDataSource(DataSourceConfiguration newDataSource) throws AcquisitionUnitException;

  /**
   * update a datasource which will include saving in DB and running a runnable
   * @param updatedDataSource : datasource to be updated on server
   * @throws AcquisitionUnitException
   */
  void updateDataSource(DataSourceConfiguration updatedDataSource) throws AcquisitionUnitException;

  /**
   * Gets for device type the packages which can be configured By user
   *
   * @param dataSourceTypeId
   *          the device type ID
   * @return all the user configurable packages
   *
   * @throws AcquisitionUnitException
   *           unabled to generate packages
   */
  List<com.seldania.sanscreen.server.dataobject.acquisition.Package> getLicensedPackages( long dataSourceTypeId ) throws AcquisitionUnitException;

  /**
   * Testing the validty of a given datasource
   * @param dataSource : the datasource to be tested
   * @param timeout : the time to wait for the datasoruce to test positive
   * @return a list of test results made on the datasource
   * @throws DataSourceException
   */
  List<DataSourceTestResult> testDataSource(DataSourceConfiguration dataSource, long timeout) throws DataSourceException;


  /**
   * Disable a data source by passing data source id and resume time
   * @param dataSourceID - id of data source, type long
   * @param resumeTime - time running data source after timeout passed by user
   * @throws DataSourceException
   */
  void postponeDataSource(long dataSourceID, long resumeTime) throws DataSourceException;


  /**
   * Resume a disabled data source by a passed in data source id
   * @param dataSourceID - id of data source, type long
   * @throws DataSourceException
   */
  void resumeDataSource(long dataSourceID) throws DataSourceException;

  /**
   * Updates multiple things of multiple datasources: community or username/password
   *
   * @param dataSourceToUpdate set of datasources which to be updated with set of packages which to be updated
   * @param community whether we are updating community or username/password of the pcakages
   * @param newCommunity the new value for the update (if community to be updated)
   * @param newUserName the new value for the update (if username to be updated)
   * @param newPassword the new value for the update (if password to be updated)
   * @return The number of datasources which were not updated
   */
  int bulkCredentialUpdate( Map<Long, Collection<String>> dataSourceToUpdate, Boolean community, String newCommunity,
      String newUserName, String newPassword )  throws AcquisitionServerException;

  /**
   * Update all device password to be in a new location of vault
   *
   * @param newVaultDir
   *          where the new vault directory is located
   * @throws AcquisitionServerException
   *           unable to update the password
   */
  void updateDevicePasswords( Path newVaultDir ) throws AcquisitionServerException;

}
