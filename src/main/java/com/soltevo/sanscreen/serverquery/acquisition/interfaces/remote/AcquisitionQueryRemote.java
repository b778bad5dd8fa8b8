/*
 * Declares the remote EJB view for reading acquisition data: datasources, acquisition units,
 * datasource types and originators. Results come back as lists, a count, a single unit, or maps
 * keyed by id. Each method carries an @InvalidatedBy tag naming the update types tied to its
 * result. The datasource lookups also list DATA_SOURCE_AUDIT, and the originator lookup lists
 * ORIGINATOR_ACCESS.
 */
package com.soltevo.sanscreen.serverquery.acquisition.interfaces.remote;

import com.soltevo.sanscreen.serverquery.acquisition.interfaces.data.AcquisitionUnit;
import com.soltevo.sanscreen.serverquery.acquisition.interfaces.data.Datasource;
import com.soltevo.sanscreen.serverquery.acquisition.interfaces.data.DatasourceType;
import com.soltevo.sanscreen.serverquery.acquisition.interfaces.data.Originator;
import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface AcquisitionQueryRemote {
	/**
	 * Portable global JNDI name in the java:global/app/bean!interface form, used by clients to
	 * look up this interface, so it has to match the deployed bean.
	 */
	public static final String JNDI_NAME = "java:global/compose/AcquisitionQueryBean!com.soltevo.sanscreen.serverquery.acquisition.interfaces.remote.AcquisitionQueryRemote";

	@InvalidatedBy({ UpdateType.DATA_SOURCES, UpdateType.DATA_SOURCE_AUDIT })
	Map<Long, Datasource> getAllDatasources();

	@InvalidatedBy({ UpdateType.DATA_SOURCES, UpdateType.DATA_SOURCE_AUDIT })
	Map<Long, Datasource> getDatasources(Set<Long> datasourceIds);

	@InvalidatedBy({ UpdateType.DATA_SOURCES, UpdateType.DATA_SOURCE_AUDIT })
	List<Datasource> getDatasourcesByAcquisitionUnit(String acquisitionUnit);

	@InvalidatedBy({ UpdateType.DATA_SOURCES, UpdateType.DATA_SOURCE_AUDIT })
	int getDatasourceCountByAcquisitionUnitId(Long acquisitionUnitId);

	/**
	 * Takes a long lastUpdate rather than ids, and unlike the four datasource lookups above it is
	 * tagged with DATA_SOURCES alone.
	 */
	@InvalidatedBy(UpdateType.DATA_SOURCES)
	List<Datasource> getDatasourcesByPatch(long lastUpdate);

	@InvalidatedBy(UpdateType.DATA_SOURCES)
	List<AcquisitionUnit> getAcquisitionUnits();

	@InvalidatedBy(UpdateType.DATA_SOURCES)
	AcquisitionUnit getAcquisitionUnitById(long id);

	@InvalidatedBy(UpdateType.DATA_SOURCES)
	Map<Long, DatasourceType> getAllDatasourceTypes();

	@InvalidatedBy({ UpdateType.DATA_SOURCES, UpdateType.ORIGINATOR_ACCESS })
	Map<Long, Originator> getOriginators(Set<Long> originatorIds);

}
