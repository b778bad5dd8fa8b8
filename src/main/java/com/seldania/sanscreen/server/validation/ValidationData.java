/*
 * Holds a snapshot, for one point in time, of validation state read from a history repository: FC,
 * iSCSI, generic, NAS and physical paths, violations, approves, and iSCSI host, path and global
 * policies. Each kind lives in an id-keyed primary map. build() derives secondary indexes from
 * those maps: a combined logical-path map, lookups by host/storage/volume triple through the inner
 * PathFinder key (NAS uses a compute-resource/storage/share key), a host-id index for iSCSI host
 * policies, and violations grouped by type. The add, update and remove methods pass each batch,
 * with its primary map, to inherited helpers and then patch the matching indexes by hand, so
 * indexes only stay in step while changes go through these methods. The find lookups return null
 * or an empty set on a miss, while the get variants throw ValidationException.
 */
package com.seldania.sanscreen.server.validation;

import com.soltevo.oci.platform.common.InternalServerException;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.sanscreen.server.framework.Param;
import com.seldania.commons.types.Period;
import com.seldania.commons.util.CopyOnWriteMap;
import com.seldania.commons.util.MapOfSets;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.approve.GlobalApproveRepository;
import com.seldania.sanscreen.server.approve.IscsiPoliciesHelper;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.GenericLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiCapacityGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiHostPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPathPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiStorageGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiVolumeTypesGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.LogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.NasPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.PathBase;
import com.seldania.sanscreen.server.dataobject.historyobject.path.PhysicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dataobject.repository.HistoryObjectDataContainer;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepositoryInterface;
import com.seldania.sanscreen.server.interfaces.impl.inventory.CoreInventoryWrapper;
import com.seldania.sanscreen.server.interfaces.impl.validation.ValidationDataWrapper;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.server.tables.history.HistoryTableType;
import com.seldania.sanscreen.server.tables.history.ViolationTable;
import com.seldania.sanscreen.types.ViolationType;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The time field used here is inherited from the container. It is both the time every repository
 * query uses while loading and the start time stamped on added or updated global policies.
 */
public class ValidationData extends HistoryObjectDataContainer {
    /**
     * Config key read by getExpiredDeferredViolations; when it is not configured, 60 minutes is
     * used.
     */
    private static final String PARAM_VIOLATION_NOTIFICATION_TIMEOUT_MINS = "VIOLATION_NOTIFICATION_TIMEOUT_MINS";
    /**
     * This param specifies the TTL in days for global path outage entries.
     */
    public static final String PARAM_GLOBAL_PATH_OUTAGE_TTL_DAYS = "GLOBAL_PATH_OUTAGE_TTL_DAYS";
    /**
     * Fallback that getGlobalPathOutageTtlMillis passes to Param when the TTL parameter is not
     * configured.
     */
    public static final int PARAM_GLOBAL_PATH_OUTAGE_TTL_DAYS_DEFAULT_VALUE = 14; // 2 weeks

    private static final long serialVersionUID = 1L;

    /**
     * Primary maps, keyed by history object id. The constructors load or copy these, and build
     * derives every index below from them.
     */
    private Map<Long, FcLogicalPath> idToFcLogicalPath = new HashMap<Long, FcLogicalPath>();
    private Map<Long, IscsiLogicalPath> idToIscsiLogicalPath = new HashMap<Long, IscsiLogicalPath>();
    private Map<Long, GenericLogicalPath> idToGenericLogicalPath = new HashMap<Long, GenericLogicalPath>();
    private Map<Long, NasPath> idToNasPath = new HashMap<Long, NasPath>();
    private Map<Long, PhysicalPath> idToPhysicalPath = new HashMap<Long, PhysicalPath>();

    /**
     * Violations and approves by their own ids; getViolation, findViolation(Long) and the approve
     * id lookups read these directly rather than an index.
     */
    private Map<Long, Violation> idToViolation = new HashMap<Long, Violation>();
    private Map<Long, Approve> idToApprove = new HashMap<Long, Approve>();
    /**
     * findViolationsForPolicy looks a policy id up in these two maps when it is not an approve id.
     */
    private Map<Long, IscsiPathPolicy> idToIscsiPathPolicy = new HashMap<Long, IscsiPathPolicy>();
    private Map<Long, IscsiHostPolicy> idToIscsiHostPolicy = new HashMap<Long, IscsiHostPolicy>();
    /**
     * Map of global iSCSI policies by policy type. There is one global policy per type.
     */
    private Map<Class<? extends IscsiGlobalPolicy>, IscsiGlobalPolicy> iscsiGlobalPolicies =
        new HashMap<Class<? extends IscsiGlobalPolicy>, IscsiGlobalPolicy>();

    /**
     * Derived indexes. build creates them from the primary maps, and the add, update and remove
     * methods then patch them; every one stays null until build runs.
     */
    private Map<Long, LogicalPath> idToLogicalPath;
    /**
     * Violations grouped by type. removeViolations takes a violation out of its type set but
     * leaves an emptied set in place.
     */
    private MapOfSets<ViolationType, Violation> violationTypeToViolations;
    /**
     * Several violations may share one triple, hence a set per key; removeViolations drops the key
     * once its set becomes empty.
     */
    private MapOfSets<PathFinder, Violation> pathFinderToViolations;
    /**
     * Holds one approve per triple, so the approve put last under a triple wins and getApproves
     * can return fewer entries than idToApprove holds.
     */
    private Map<PathFinder, Approve> pathFinderToApprove;
    private Map<PathFinder, IscsiPathPolicy> pathFinderToIscsiPathPolicy;
    /**
     * Keyed by host id, so findIscsiHostPolicy can reach at most one iSCSI host policy per host.
     */
    private Map<Long, IscsiHostPolicy> hostIdToIscsiHostPolicy;
    /**
     * One triple index per technology; a path whose triple equals that of another path of the same
     * technology replaces it in the index.
     */
    private Map<PathFinder, FcLogicalPath> pathFinderToFcLogicalPaths;
    private Map<PathFinder, IscsiLogicalPath> pathFinderToIscsiLogicalPaths;
    private Map<PathFinder, GenericLogicalPath> pathFinderToGenericLogicalPaths;
    /**
     * NAS paths are keyed by compute resource, storage and share ids rather than host, storage and
     * volume.
     */
    private Map<NasPathFinder, NasPath> pathFinderToNasPath;
    /**
     * Not derived from the primary maps: build never touches it, the copy constructor starts it
     * empty, and callers fill and read it through getMatchedHvLunIdByMapMask.
     */
    private Set<Long> matchedHvLunIdByMapMask = new HashSet<>();


    /**
     * Leaves the derived index fields null, because build runs only from the other two
     * constructors. Methods that read or patch those indexes need an instance made by one of those
     * constructors.
     */
    public ValidationData() {
    }

    /**
     * Takes the other snapshot's time and wraps each of its primary maps with
     * CopyOnWriteMap.newHashMap. It marks every value UNCHANGED, then runs build to compute fresh
     * indexes from the new maps instead of reusing the other instance's ones.
     * matchedHvLunIdByMapMask keeps the empty set from its field initializer.
     */
    public ValidationData(ValidationData other) {
        this.time = other.time;
        this.idToIscsiHostPolicy = CopyOnWriteMap.newHashMap(other.idToIscsiHostPolicy);
        // Objects reached through this snapshot start as UNCHANGED, just as they do when the
        // repository constructor loads them.
        setObjectStateUnchanged(this.idToIscsiHostPolicy);

        this.idToIscsiPathPolicy = CopyOnWriteMap.newHashMap(other.idToIscsiPathPolicy);
        setObjectStateUnchanged(this.idToIscsiPathPolicy);

        this.idToFcLogicalPath = CopyOnWriteMap.newHashMap(other.idToFcLogicalPath);
        setObjectStateUnchanged(this.idToFcLogicalPath);

        this.idToIscsiLogicalPath = CopyOnWriteMap.newHashMap(other.idToIscsiLogicalPath);
        setObjectStateUnchanged(this.idToIscsiLogicalPath);

        this.idToGenericLogicalPath = CopyOnWriteMap.newHashMap(other.idToGenericLogicalPath);
        setObjectStateUnchanged(this.idToGenericLogicalPath);

        this.idToNasPath = CopyOnWriteMap.newHashMap(other.idToNasPath);
        setObjectStateUnchanged(this.idToNasPath);

        this.idToPhysicalPath = CopyOnWriteMap.newHashMap(other.idToPhysicalPath);
        setObjectStateUnchanged(this.idToPhysicalPath);

        this.idToViolation = CopyOnWriteMap.newHashMap(other.idToViolation);
        setObjectStateUnchanged(this.idToViolation);

        this.idToApprove = CopyOnWriteMap.newHashMap(other.idToApprove);
        setObjectStateUnchanged(this.idToApprove);

        this.iscsiGlobalPolicies = CopyOnWriteMap.newHashMap(other.iscsiGlobalPolicies);
        setObjectStateUnchanged(this.iscsiGlobalPolicies);

        // Must come after all the map assignments, since every index is computed from the primary
        // maps.
        build();
    }

    /**
     * Loads every kind of object valid at the given time, marks each UNCHANGED and builds the
     * indexes; build has to run last. A TableException from any load is wrapped in
     * ValidationException carrying the time, so the constructor throws instead of handing back a
     * partly loaded instance.
     */
    public ValidationData(HistoryRepositoryInterface historyRepositoryInterface, long time) throws ValidationException {
        try {
            this.time = time;
            loadMap(historyRepositoryInterface, this.idToFcLogicalPath, FcLogicalPath.class);
            loadMap(historyRepositoryInterface, this.idToIscsiLogicalPath, IscsiLogicalPath.class);
            loadMap(historyRepositoryInterface, this.idToGenericLogicalPath, GenericLogicalPath.class);
            loadMap(historyRepositoryInterface, this.idToNasPath, NasPath.class);
            loadMap(historyRepositoryInterface, this.idToPhysicalPath, PhysicalPath.class);

            loadMap(historyRepositoryInterface, this.idToViolation, Violation.class);
            loadMap(historyRepositoryInterface, this.idToApprove, Approve.class);
            loadMap(historyRepositoryInterface, this.idToIscsiHostPolicy, IscsiHostPolicy.class);
            loadMap(historyRepositoryInterface, this.idToIscsiPathPolicy, IscsiPathPolicy.class);

            // Only these three global policy types are loaded. Each is stored under the requested
            // class, which is the key getIscsiGlobalPolicy looks up.
            loadGlobalPolicy(historyRepositoryInterface, IscsiCapacityGlobalPolicy.class);
            loadGlobalPolicy(historyRepositoryInterface, IscsiStorageGlobalPolicy.class);
            loadGlobalPolicy(historyRepositoryInterface, IscsiVolumeTypesGlobalPolicy.class);

            build();

        } catch (TableException e) {
            // The time in the message is the one requested, which is set before any load starts.
            throw new ValidationException("Fail load network from database time:" + this.time, e);
        }
    }

    /**
     * Marks every value of the map UNCHANGED; an empty map leaves nothing to do.
     */
    private <K, V extends HistoryObject> void setObjectStateUnchanged(Map<K, V> idToHistoryObject) {
        for (V historyObject : idToHistoryObject.values()) {
            historyObject.setObjectStateType(HistoryObject.ObjectStateType.UNCHANGED);
        }
    }

    /**
     * Stores a policy only when the repository returns exactly one object of that type at this
     * time. With none, or with two or more, the type gets no entry and getIscsiGlobalPolicy
     * returns null for it.
     */
    private <T extends IscsiGlobalPolicy> void loadGlobalPolicy(HistoryRepositoryInterface historyRepositoryInterface,
        Class<T> objectClass) throws TableException {
        Collection<T> historyObjects = historyRepositoryInterface.getAllByTime(objectClass, time);
        if (!historyObjects.isEmpty() && historyObjects.size() == 1) {
            T historyObject = historyObjects.iterator().next();
            historyObject.setObjectStateType(HistoryObject.ObjectStateType.UNCHANGED);
            this.iscsiGlobalPolicies.put(objectClass, historyObject);
        }
    }

    /**
     * Fills the given primary map, putting each object under getId(). If two returned objects
     * share an id, the one iterated later replaces the earlier.
     */
    private <T extends HistoryObject> void loadMap(HistoryRepositoryInterface historyRepositoryInterface,
        Map<Long, T> map,
        Class<T> objectClass) throws TableException {
        for (T historyObject : historyRepositoryInterface.getAllByTime(objectClass, time)) {
            historyObject.setObjectStateType(HistoryObject.ObjectStateType.UNCHANGED);
            map.put(historyObject.getId(), historyObject);
        }
    }

    /**
     * Recreates every derived index from the primary maps and discards the earlier index objects.
     * For example, an FC path with id 7 and ids (1, 2, 3) ends up under 7 in idToLogicalPath and
     * under PathFinder(1, 2, 3) in pathFinderToFcLogicalPaths. Physical paths get no index, and
     * NAS paths are indexed only by NasPathFinder, never in idToLogicalPath.
     */
    private void build() {
        // Combined id index over FC, iSCSI and generic paths. An id present in two kinds keeps
        // only the kind put later, in the order FC, iSCSI, generic.
        this.idToLogicalPath = new HashMap<Long, LogicalPath>(this.idToFcLogicalPath.size() + this.idToIscsiLogicalPath
            .size());
        this.pathFinderToFcLogicalPaths = new HashMap<PathFinder, FcLogicalPath>(this.idToFcLogicalPath.size());
        this.pathFinderToIscsiLogicalPaths = new HashMap<PathFinder, IscsiLogicalPath>(this.idToIscsiLogicalPath.size());
        this.pathFinderToGenericLogicalPaths = new HashMap<PathFinder, GenericLogicalPath>(
            this.idToGenericLogicalPath.size());

        for (FcLogicalPath fcLogicalPath : this.idToFcLogicalPath.values()) {
            this.idToLogicalPath.put(fcLogicalPath.getId(), fcLogicalPath);
            this.pathFinderToFcLogicalPaths.put(new PathFinder(fcLogicalPath), fcLogicalPath);
        }

        for (IscsiLogicalPath iscsiLogicalPath : this.idToIscsiLogicalPath.values()) {
            this.idToLogicalPath.put(iscsiLogicalPath.getId(), iscsiLogicalPath);
            this.pathFinderToIscsiLogicalPaths.put(new PathFinder(iscsiLogicalPath), iscsiLogicalPath);
        }

        for (GenericLogicalPath genericLogicalPath : this.idToGenericLogicalPath.values()) {
            this.idToLogicalPath.put(genericLogicalPath.getId(), genericLogicalPath);
            this.pathFinderToGenericLogicalPaths.put(new PathFinder(genericLogicalPath), genericLogicalPath);
        }

        this.pathFinderToApprove = new HashMap<PathFinder, Approve>(this.idToApprove.size());
        for (Approve approve : this.idToApprove.values()) {
            // Approves are keyed by the triple they carry; an approve sharing a triple with an
            // earlier one replaces it in this index only.
            this.pathFinderToApprove.put(new PathFinder(approve), approve);
        }

        this.pathFinderToIscsiPathPolicy = new HashMap<PathFinder, IscsiPathPolicy>(this.idToIscsiPathPolicy.size());
        for (IscsiPathPolicy iscsiPathPolicy : this.idToIscsiPathPolicy.values()) {
            this.pathFinderToIscsiPathPolicy.put(new PathFinder(iscsiPathPolicy), iscsiPathPolicy);
        }

        this.hostIdToIscsiHostPolicy = new HashMap<Long, IscsiHostPolicy>(this.idToIscsiHostPolicy.size());
        for (IscsiHostPolicy iscsiHostPolicy : this.idToIscsiHostPolicy.values()) {
            // A second host policy for the same host id replaces the first here, while both stay
            // in idToIscsiHostPolicy.
            this.hostIdToIscsiHostPolicy.put(iscsiHostPolicy.getHostId(), iscsiHostPolicy);
        }

        this.pathFinderToViolations = new MapOfSets<PathFinder, Violation>(this.idToViolation.size());
        this.violationTypeToViolations = new MapOfSets<ViolationType, Violation>(7);
        // Each violation is filed twice, under its type and under its triple; removeViolations
        // later expects to find it in both places.
        for (Violation violation : this.idToViolation.values()) {
            ViolationType violationType = violation.getViolationType();
            this.violationTypeToViolations.add(violationType, violation);

            PathFinder pathFinder = new PathFinder(violation);
            this.pathFinderToViolations.add(pathFinder, violation);
        }

        this.pathFinderToNasPath = new HashMap<NasPathFinder, NasPath>();
        for (NasPath nasPath : this.idToNasPath.values()) {
            // Every NAS path must have non-null compute resource, storage and share ids, since
            // NasPathFinder hashes all three.
            this.pathFinderToNasPath.put(new NasPathFinder(nasPath), nasPath);
        }
    }

    /* ========================================================================================================================= */

    public void addPhysicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<PhysicalPath> physicalPaths) throws InternalServerException {
        // Physical paths have only their primary map, so add, update and remove just hand the
        // batch and that map to the inherited helpers, with no index to patch.
        addHistoryObjectsToRepositoryAndMap(historyRepositoryInterface, physicalPaths, this.idToPhysicalPath);
    }

    public void updatePhysicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<PhysicalPath> physicalPaths) throws InternalServerException {
        updateHistoryObjectsInRepositoryAndMap(historyRepositoryInterface, physicalPaths, this.idToPhysicalPath);
    }

    public void removePhysicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<PhysicalPath> physicalPaths) throws InternalServerException {
        removeHistoryObjectsFromRepositoryAndMap(historyRepositoryInterface, physicalPaths, this.idToPhysicalPath);
    }

    /* ========================================================================================================================= */

    public void addFcLogicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<FcLogicalPath> fcLogicalPaths) throws InternalServerException {
        // The inherited helper gets the batch and the primary map. The loop then adds each path to
        // the combined id index and the FC triple index, where a path with an already indexed
        // triple replaces the older entry.
        addHistoryObjectsToRepositoryAndMap(historyRepositoryInterface, fcLogicalPaths, this.idToFcLogicalPath);
        for (FcLogicalPath fcLogicalPath : fcLogicalPaths) {
            this.idToLogicalPath.put(fcLogicalPath.getId(), fcLogicalPath);
            this.pathFinderToFcLogicalPaths.put(new PathFinder(fcLogicalPath), fcLogicalPath);
        }
    }

    public void addIscsiLogicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiLogicalPath> iscsiLogicalPaths) throws InternalServerException {
        // Same index maintenance as for FC paths, using the iSCSI triple index.
        addHistoryObjectsToRepositoryAndMap(historyRepositoryInterface, iscsiLogicalPaths, this.idToIscsiLogicalPath);
        for (IscsiLogicalPath iscsiLogicalPath : iscsiLogicalPaths) {
            this.idToLogicalPath.put(iscsiLogicalPath.getId(), iscsiLogicalPath);
            this.pathFinderToIscsiLogicalPaths.put(new PathFinder(iscsiLogicalPath), iscsiLogicalPath);
        }
    }

    public void addGenericLogicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<GenericLogicalPath> genericLogicalPaths) throws InternalServerException {
        // Generic paths also enter the combined id index, so findPath(Long) and getPaths see them.
        // findPath with a triple does not search them; findGenericPath does.
        addHistoryObjectsToRepositoryAndMap(historyRepositoryInterface, genericLogicalPaths, this.idToGenericLogicalPath);
        for (GenericLogicalPath genericLogicalPath : genericLogicalPaths) {
            this.idToLogicalPath.put(genericLogicalPath.getId(), genericLogicalPath);
            this.pathFinderToGenericLogicalPaths.put(new PathFinder(genericLogicalPath), genericLogicalPath);
        }
    }

    public void addNasPaths(HistoryRepositoryInterface historyRepositoryInterface, Collection<NasPath> nasPaths) throws
        InternalServerException {
        // Apart from the primary map, only the NAS triple index is patched; NAS paths never enter
        // idToLogicalPath.
        addHistoryObjectsToRepositoryAndMap(historyRepositoryInterface, nasPaths, this.idToNasPath);
        for (NasPath nasPath : nasPaths) {
            this.idToNasPath.put(nasPath.getId(), nasPath);
            this.pathFinderToNasPath.put(new NasPathFinder(nasPath), nasPath);
        }
    }

    /* ========================================================================================================================= */

    public void updateFcLogicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<FcLogicalPath> fcLogicalPaths) throws InternalServerException {
        // Updated paths are put again by id and by triple, which replaces the old index entries
        // whenever the triple is the same.
        updateHistoryObjectsInRepositoryAndMap(historyRepositoryInterface, fcLogicalPaths, this.idToFcLogicalPath);
        for (FcLogicalPath fcLogicalPath : fcLogicalPaths) {
            this.idToLogicalPath.put(fcLogicalPath.getId(), fcLogicalPath);
            this.pathFinderToFcLogicalPaths.put(new PathFinder(fcLogicalPath), fcLogicalPath);
        }
    }

    public void updateIscsiLogicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiLogicalPath> iscsiLogicalPaths) throws InternalServerException {
        // Same re-put as for FC updates, on the iSCSI indexes.
        updateHistoryObjectsInRepositoryAndMap(historyRepositoryInterface, iscsiLogicalPaths, this.idToIscsiLogicalPath);
        for (IscsiLogicalPath iscsiLogicalPath : iscsiLogicalPaths) {
            this.idToLogicalPath.put(iscsiLogicalPath.getId(), iscsiLogicalPath);
            this.pathFinderToIscsiLogicalPaths.put(new PathFinder(iscsiLogicalPath), iscsiLogicalPath);
        }
    }

    public void updateGenericLogicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<GenericLogicalPath> genericLogicalPaths) throws InternalServerException {
        // Same re-put as for FC updates, on the generic triple index and the combined id index.
        updateHistoryObjectsInRepositoryAndMap(historyRepositoryInterface, genericLogicalPaths, this.idToGenericLogicalPath);
        for (GenericLogicalPath genericLogicalPath : genericLogicalPaths) {
            this.idToLogicalPath.put(genericLogicalPath.getId(), genericLogicalPath);
            this.pathFinderToGenericLogicalPaths.put(new PathFinder(genericLogicalPath), genericLogicalPath);
        }

    }

    /* ======================================================================================================================== */

    public void removeFcLogicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<FcLogicalPath> fcLogicalPaths) throws InternalServerException {
        // Index entries are removed by the passed objects' current id and triple. The objects must
        // therefore carry the same host, storage and volume ids they were indexed under, or the
        // triple entry is left behind.
        removeHistoryObjectsFromRepositoryAndMap(historyRepositoryInterface, fcLogicalPaths, this.idToFcLogicalPath);
        for (FcLogicalPath fcLogicalPath : fcLogicalPaths) {
            this.idToLogicalPath.remove(fcLogicalPath.getId());
            this.pathFinderToFcLogicalPaths.remove(new PathFinder(fcLogicalPath));
        }
    }

    public void removeIscsiLogicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiLogicalPath> iscsiLogicalPaths) throws InternalServerException {
        removeHistoryObjectsFromRepositoryAndMap(historyRepositoryInterface, iscsiLogicalPaths, this.idToIscsiLogicalPath);
        for (IscsiLogicalPath iscsiLogicalPath : iscsiLogicalPaths) {
            this.idToLogicalPath.remove(iscsiLogicalPath.getId());
            this.pathFinderToIscsiLogicalPaths.remove(new PathFinder(iscsiLogicalPath));
        }
    }

    public void removeGenericLogicalPaths(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<GenericLogicalPath> genericLogicalPaths) throws InternalServerException {
        removeHistoryObjectsFromRepositoryAndMap(historyRepositoryInterface, genericLogicalPaths, this
            .idToGenericLogicalPath);
        for (GenericLogicalPath genericLogicalPath : genericLogicalPaths) {
            this.idToLogicalPath.remove(genericLogicalPath.getId());
            this.pathFinderToGenericLogicalPaths.remove(new PathFinder(genericLogicalPath));
        }
    }

    public void removeNasPaths(HistoryRepositoryInterface historyRepositoryInterface, Collection<NasPath> nasPaths)
        throws InternalServerException {
        // The NAS key is rebuilt from the passed path, so its compute resource, storage and share
        // ids must match the ones used when it was indexed.
        removeHistoryObjectsFromRepositoryAndMap(historyRepositoryInterface, nasPaths, this.idToNasPath);
        for (NasPath nasPath : nasPaths) {
            this.idToNasPath.remove(nasPath.getId());
            this.pathFinderToNasPath.remove(new NasPathFinder(nasPath));
        }
    }

    /**
     * Returns the live index rather than a copy; writing to it directly bypasses the repository
     * and the other maps.
     */
    public Map<Long, LogicalPath> getIdToLogicalPath() {
        return idToLogicalPath;
    }

    /**
     * Live primary map; direct changes skip the repository and leave idToLogicalPath and the FC
     * triple index out of step.
     */
    public Map<Long, FcLogicalPath> getIdToFcLogicalPath() {
        return idToFcLogicalPath;
    }

    public Map<Long, IscsiLogicalPath> getIdToIscsiLogicalPath() {
        return idToIscsiLogicalPath;
    }

    public Map<Long, NasPath> getIdToNasPath() {
        return idToNasPath;
    }

    /**
     * Values views of the primary maps, so they reflect later add and remove calls.
     */
    public Collection<FcLogicalPath> getFcPaths() {
        return this.idToFcLogicalPath.values();
    }

    public Collection<IscsiLogicalPath> getIscsiPaths() {
        return this.idToIscsiLogicalPath.values();
    }

    public Collection<GenericLogicalPath> getGenericLogicalPaths() {
        return this.idToGenericLogicalPath.values();
    }

    /**
     * Returned directly so callers can add to and read the same set; nothing else in this class
     * reads or writes it.
     */
    public Set<Long> getMatchedHvLunIdByMapMask() {
        return matchedHvLunIdByMapMask;
    }

    public Collection<NasPath> getNasPaths() {
        return this.idToNasPath.values();
    }

    /**
     * Covers FC, iSCSI and generic paths only; NAS and physical paths are reached through their
     * own getters.
     */
    public Collection<LogicalPath> getPaths() {
        return this.idToLogicalPath.values();
    }

    public Collection<PhysicalPath> getPhysicalPaths() {
        return this.idToPhysicalPath.values();
    }

    public Map<Long, PhysicalPath> getIdToPhysicalPath() {
        return this.idToPhysicalPath;
    }

    /**
     * Same lookup as findPath, but a miss throws ValidationException with the id instead of
     * returning null.
     */
    public LogicalPath getPath(Long pathId) throws ValidationException {
        LogicalPath logicalPath = findPath(pathId);
        if (logicalPath == null) {
            throw new ValidationException("Failed the logicalPath by id:" + pathId);
        }
        return logicalPath;
    }

    public LogicalPath findPath(Long pathId) {
        return this.idToLogicalPath.get(pathId);
    }

    /**
     * removeViolations and addViolations change the set held in the type index, so callers holding
     * the result see those later changes.
     */
    public Set<Violation> getViolations(ViolationType violationType) {
        return this.violationTypeToViolations.get(violationType);
    }

    /**
     * Each added violation joins the set for its type and the set for its triple; a triple that
     * already has violations simply gains one more.
     */
    public void addViolations(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<Violation> addedViolations) throws InternalServerException {
        addHistoryObjectsToRepositoryAndMap(historyRepositoryInterface, addedViolations, this.idToViolation);
        for (Violation violation : addedViolations) {
            this.violationTypeToViolations.add(violation.getViolationType(), violation);
            this.pathFinderToViolations.add(new PathFinder(violation), violation);
        }
    }

    /**
     * The inherited helper runs first, then each violation is taken out of its triple set and its
     * type set. A violation missing from either index raises ValidationException, and violations
     * earlier in the batch stay removed.
     */
    public void removeViolations(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<Violation> removedViolations) throws InternalServerException {
        removeHistoryObjectsFromRepositoryAndMap(historyRepositoryInterface, removedViolations, this.idToViolation);
        for (Violation violation : removedViolations) {
            PathFinder pathFinder = new PathFinder(violation);
            Set<Violation> existingViolations = this.pathFinderToViolations.get(pathFinder);
            if (existingViolations == null) {
                throw new ValidationException("Synchronization error there is no violation:" + violation);
            }
            existingViolations.remove(violation);
            // An emptied triple set is dropped, so findViolation then returns its empty-set result
            // for that triple.
            if (existingViolations.size() == 0) {
                this.pathFinderToViolations.remove(pathFinder);
            }

            Set<Violation> set = this.violationTypeToViolations.get(violation.getViolationType());
            if (set == null) {
                throw new ValidationException("Synchronization error there are no violation type of:" + violation
                    .getViolationType());
            }
            set.remove(violation);
        }
    }

    /**
     * Writes the transaction time as the notify time into both the current and the history
     * violation tables for all the given ids. It then sets the same time on the in-memory
     * violations and returns them. Every id must be in idToViolation. An unknown id raises
     * ValidationException after both table updates have been issued, and violations handled
     * earlier in the loop keep their new time.
     */
    public Set<Violation> updateViolationNotificationTimes(TransactionContext transactionContext,
        Set<Long> violationIds) throws InternalServerException {
        ViolationTable violationTableCurrent =
            new ViolationTable(transactionContext.getConnection(), HistoryTableType.CURRENT);
        ViolationTable violationTableHistory =
            new ViolationTable(transactionContext.getConnection(), HistoryTableType.HISTORY);
        // Both tables get the same time, so the current and history rows agree with the in-memory
        // value set below.
        violationTableCurrent.updateNotifyTime(violationIds, transactionContext.getTime());
        violationTableHistory.updateNotifyTime(violationIds, transactionContext.getTime());

        Set<Violation> updatedViolations = new HashSet<Violation>();
        for (Long violationId : violationIds) {
            Violation violation = this.idToViolation.get(violationId);
            if (violation == null) {
                throw new ValidationException("Synchronization error there are no violation with id:" + violationId);
            }
            violation.setNotifyTime(transactionContext.getTime());
            updatedViolations.add(violation);
        }
        return updatedViolations;
    }

    /**
     * Returns expired deferred violations.
     *
     * Expiration is based on {@link Violation#getStartTime()} of the violation;
     * if more than {@link #PARAM_VIOLATION_NOTIFICATION_TIMEOUT_MINS} minutes have elapsed since the violation start
     * time, the violation will be considered as "expired".
     *
     * @param transactionContext we use {@link TransactionContext#getTime()} as the current time.
     * @return the deferred violations that are expired.
     */
    public Set<Violation> getExpiredDeferredViolations(final TransactionContext transactionContext) {
        final Set<Violation> expiredDeferredViolations = new HashSet<Violation>();
        for (final Violation violation : getViolations()) {
            if (!violation.isDeferred()) {
                // process only deferred violations
                continue;
            }

            // Strict comparison: with the default of 60 minutes, a violation that started at T is
            // returned at context time T + 61 minutes, but not at exactly T + 60 minutes. The
            // parameter is read again for each deferred violation.
            if (transactionContext.getTime() - violation.getStartTime() >
                Param.getInstance().getInt(PARAM_VIOLATION_NOTIFICATION_TIMEOUT_MINS, 60) * Period.MINUTE.milliseconds()) {
                expiredDeferredViolations.add(violation);
            }
        }
        return expiredDeferredViolations;
    }

    /**
     * Live values view of the primary map, so every stored violation is included, unlike
     * getApproves, which reads an index.
     */
    public Collection<Violation> getViolations() {
        return this.idToViolation.values();
    }

    /**
     * Throwing counterpart of findViolation(Long), which returns null for an unknown id.
     */
    public Violation getViolation(Long violationId) throws ValidationException {
        Violation violation = this.idToViolation.get(violationId);
        if (violation == null) {
            throw new ValidationException("Failed to find violation by violation Id: " + violationId);
        }
        return violation;
    }

    public Violation findViolation(Long violationId) {
        return this.idToViolation.get(violationId);
    }


    public Map<Long, Violation> getIdToViolation() {
        return idToViolation;
    }

    public Map<Long, Approve> getIdToApprove() {
        return idToApprove;
    }

    public Map<Long, IscsiPathPolicy> getIdToIscsiPathPolicy() {
        return idToIscsiPathPolicy;
    }

    public Map<Long, IscsiHostPolicy> getIdToIscsiHostPolicy() {
        return idToIscsiHostPolicy;
    }

    /**
     * Indexes each added approve by its triple. Approves sharing a triple replace one another in
     * pathFinderToApprove while all of them stay in idToApprove.
     */
    public void addApproves(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<Approve> addedApproves) throws InternalServerException {
        addHistoryObjectsToRepositoryAndMap(historyRepositoryInterface, addedApproves, this.idToApprove);
        for (Approve approve : addedApproves) {
            this.pathFinderToApprove.put(new PathFinder(approve), approve);
        }
    }

    /**
     * Index removal is by triple, not by identity, so whatever approve is indexed under the
     * removed approve's triple is dropped.
     */
    public void removeApproves(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<Approve> approves) throws InternalServerException {
        removeHistoryObjectsFromRepositoryAndMap(historyRepositoryInterface, approves, this.idToApprove);
        for (Approve approve : approves) {
            this.pathFinderToApprove.remove(new PathFinder(approve));
        }
    }

    public void updateApproves(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<Approve> updatedApproves) throws InternalServerException {
        // A re-put under the triple makes the updated approve the one returned by findApprove with
        // three ids.
        updateHistoryObjectsInRepositoryAndMap(historyRepositoryInterface, updatedApproves, this.idToApprove);
        for (Approve approve : updatedApproves) {
            this.pathFinderToApprove.put(new PathFinder(approve), approve);
        }
    }

    /**
     * Values of the triple index, so at most one approve per host/storage/volume triple appears
     * here.
     */
    public Collection<Approve> getApproves() {
        return this.pathFinderToApprove.values();
    }

    /**
     * Looks up by approve id; the three-argument overload looks up by triple instead.
     */
    public Approve findApprove(Long aId) {
        return this.idToApprove.get(aId);
    }

    public Approve getApprove(Long aId) throws ValidationException {
        Approve approve = this.idToApprove.get(aId);
        if (approve == null) {
            throw new ValidationException("Fail find Approve by approve Id:" + aId);
        }
        return approve;
    }

    /**
     * Never returns null: a triple without violations gives an immutable empty set, and a matching
     * triple gives the live set from the index.
     */
    public Set<Violation> findViolation(Long hostId, Long storageId, Long volumeId) {
        Set<Violation> violations = this.pathFinderToViolations.get(new PathFinder(hostId, storageId, volumeId));
        if (violations == null) {
            return Collections.emptySet();
        }
        return violations;
    }

    /**
     * Tries the FC index first and falls back to iSCSI only when no FC path has this triple;
     * generic and NAS paths are not searched.
     */
    public LogicalPath findPath(Long hostId, Long storageId, Long volumeId) {
        LogicalPath result = findFcPath(hostId, storageId, volumeId);
        return result != null ? result : findIscsiPath(hostId, storageId, volumeId);
    }

    public FcLogicalPath findFcPath(Long hostId, Long storageId, Long volumeId) {
        return this.pathFinderToFcLogicalPaths.get(new PathFinder(hostId, storageId, volumeId));
    }

    public IscsiLogicalPath findIscsiPath(Long hostId, Long storageId, Long volumeId) {
        return this.pathFinderToIscsiLogicalPaths.get(new PathFinder(hostId, storageId, volumeId));
    }

    public GenericLogicalPath findGenericPath(Long hostId, Long storageId, Long volumeId) {
        return this.pathFinderToGenericLogicalPaths.get(new PathFinder(hostId, storageId, volumeId));
    }

    /**
     * Here the first id is matched against NAS paths' compute resource id, since that is what
     * NasPathFinder keys on.
     */
    public NasPath findNasPath(Long hostId, Long storageId, Long shareId) {
        return this.pathFinderToNasPath.get(new NasPathFinder(hostId, storageId, shareId));
    }

    public Approve findApprove(Long hostId, Long storageId, Long volumeId) {
        return this.pathFinderToApprove.get(new PathFinder(hostId, storageId, volumeId));
    }

    public IscsiHostPolicy findIscsiHostPolicy(Long hostId) {
        return this.hostIdToIscsiHostPolicy.get(hostId);
    }

    public IscsiPathPolicy findIscsiPathPolicy(Long hostId, Long storageId, Long volumeId) {
        return this.pathFinderToIscsiPathPolicy.get(new PathFinder(hostId, storageId, volumeId));
    }

    /**
     * The id is resolved against approves first and iSCSI path policies second. A path-specific
     * approve, or an iSCSI path policy, yields the violations on its own triple straight from the
     * index. Otherwise a host-level policy is sought: the host of an approve that is a host
     * policy, or, when the id is not an approve, the host of the iSCSI host policy with that id.
     * If no host is found, as for global policies or unknown ids, UnsupportedOperationException is
     * thrown.
     */
    public Set<Violation> findViolationsForPolicy(Connection connection, Inventory inventory, Long policyId) throws
        InventoryException, TableException {
        Approve approve = findApprove(policyId);
        if (approve == null) {
            IscsiPathPolicy iscsiPathPolicy = this.idToIscsiPathPolicy.get(policyId);
            if (iscsiPathPolicy != null) {
                return findViolation(iscsiPathPolicy.getHostId(), iscsiPathPolicy.getStorageId(), iscsiPathPolicy
                    .getVolumeId());
            }
        } else if (approve.isSpecificPathPolicy()) {
            return findViolation(approve.getHostId(), approve.getStorageId(), approve.getVolumeId());
        }

        // Technology is FC whenever the id named an approve and iSCSI otherwise. This choice
        // decides which resolver checks each candidate violation below.
        TechnologyType technologyType = TechnologyType.FC;
        Long hostId = null;
        if (approve == null) {
            technologyType = TechnologyType.ISCSI;
            IscsiHostPolicy iscsiHostPolicy = this.idToIscsiHostPolicy.get(policyId);
            if (iscsiHostPolicy != null) {
                hostId = iscsiHostPolicy.getHostId();
            }
        } else if (approve.isHostPolicy()) {
            hostId = approve.getHostId();
        }

        if (hostId != null) {
            Set<Violation> result = new HashSet<Violation>();

            GlobalApproveRepository approveRepository = GlobalApproveRepository.getInstance();

            // Both wrappers are built once and reused for every violation scanned, giving the
            // lookup helpers access to the inventory and this snapshot.
            CoreInventoryWrapper coreInventoryWrapper = new CoreInventoryWrapper(inventory);
            ValidationDataWrapper validationDataWrapper = new ValidationDataWrapper(this);

            // Scans every triple of the host and keeps a violation only if the policy in effect
            // for its path matches. For FC, the approve the repository resolves must be a host
            // policy. For iSCSI, the resolved policy must have exactly this id. Example: iSCSI
            // host policy 5 on host 1 keeps a violation on (1, 2, 3) only if findIscsiPolicy
            // returns a policy with id 5 for that triple, not when it resolves to another policy,
            // such as a path policy.
            for (Map.Entry<PathFinder, Set<Violation>> entry : this.pathFinderToViolations.entrySet()) {
                if (hostId.equals(entry.getKey().getHostId())) {
                    for (Violation hostViolation : entry.getValue()) {
                        if (technologyType == TechnologyType.FC) {
                            Approve fcPolicy = approveRepository.findApprove(connection,
                                                                             coreInventoryWrapper,
                                                                             validationDataWrapper,
                                                                             hostViolation.getHostId(),
                                                                             hostViolation.getStorageId(),
                                                                             hostViolation.getVolumeId());
                            if (fcPolicy.isHostPolicy()) {
                                result.add(hostViolation);
                            }
                        } else { // iSCSI
                            IscsiPolicy iscsiPolicy = IscsiPoliciesHelper.findIscsiPolicy(connection,
                                                                                          coreInventoryWrapper,
                                                                                          validationDataWrapper,
                                                                                          hostViolation.getHostId(),
                                                                                          hostViolation.getStorageId(),
                                                                                          hostViolation.getVolumeId());
                            if (iscsiPolicy != null && iscsiPolicy.getId().equals(policyId)) {
                                result.add(hostViolation);
                            }
                        }
                    }
                }
            }

            return result;
        } else {
            throw new UnsupportedOperationException("GlobalPolicy is not supported by this method yet");
        }
    }

    /**
     * Returns the global policy of the specified type.
     *
     * @param clasz policy type.
     * @param <T> policy class.
     * @return {@code null} if there is no global policy defined.
     */
    public <T extends IscsiGlobalPolicy> T getIscsiGlobalPolicy(Class<T> clasz) {
        // The unchecked cast holds because each entry is stored under its own class:
        // loadGlobalPolicy uses the requested class, and the add and update methods use
        // getClass().
        @SuppressWarnings("unchecked")
        final T globalPolicy = (T) iscsiGlobalPolicies.get(clasz);
        return globalPolicy;
    }

    public Map<Class<? extends IscsiGlobalPolicy>, IscsiGlobalPolicy> getIscsiGlobalPolicies() {
        return this.iscsiGlobalPolicies;
    }

    /**
     * Stamps each policy with this container's time and CREATED state, writes it, then stores it
     * under its runtime class, replacing any previous policy of that class. A TableException stops
     * the loop and is wrapped in ValidationException; policies handled before it remain in the
     * map.
     */
    public void addIscsiGlobalPolicies(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiGlobalPolicy> addedPolicies) throws ValidationException {
        try {
            for (IscsiGlobalPolicy iscsiGlobalPolicy : addedPolicies) {
                iscsiGlobalPolicy.setStartTime(time);
                iscsiGlobalPolicy.setObjectStateType(HistoryObject.ObjectStateType.CREATED);
                historyRepositoryInterface.create(iscsiGlobalPolicy);

                iscsiGlobalPolicies.put(iscsiGlobalPolicy.getClass(), iscsiGlobalPolicy);
            }
        } catch (TableException e) {
            throw new ValidationException("Failed to add iscsi global policy", e);
        }
    }

    /**
     * Same flow as addIscsiGlobalPolicies, with UPDATED state and a repository update. The new
     * object replaces the mapped policy of its class.
     */
    public void updateIscsiGlobalPolicies(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiGlobalPolicy> updatedPolicies) throws ValidationException {
        try {
            for (IscsiGlobalPolicy iscsiGlobalPolicy : updatedPolicies) {
                iscsiGlobalPolicy.setStartTime(time);
                iscsiGlobalPolicy.setObjectStateType(HistoryObject.ObjectStateType.UPDATED);
                historyRepositoryInterface.update(iscsiGlobalPolicy);

                iscsiGlobalPolicies.put(iscsiGlobalPolicy.getClass(), iscsiGlobalPolicy);
            }
        } catch (TableException e) {
            throw new ValidationException("Failed to update iscsi global policy", e);
        }
    }

    public void addIscsiPathPolicies(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiPathPolicy> addedPolicies) throws InternalServerException {
        // Path policies are indexed by triple for findIscsiPathPolicy; a later policy with the
        // same triple replaces the earlier one in that index.
        addHistoryObjectsToRepositoryAndMap(historyRepositoryInterface, addedPolicies, this.idToIscsiPathPolicy);
        for (IscsiPathPolicy iscsiPathPolicy : addedPolicies) {
            this.pathFinderToIscsiPathPolicy.put(new PathFinder(iscsiPathPolicy), iscsiPathPolicy);
        }
    }

    public void updateIscsiPathPolicies(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiPathPolicy> updatedPolicies) throws InternalServerException {
        updateHistoryObjectsInRepositoryAndMap(historyRepositoryInterface, updatedPolicies, this.idToIscsiPathPolicy);
        for (IscsiPathPolicy iscsiPathPolicy : updatedPolicies) {
            this.pathFinderToIscsiPathPolicy.put(new PathFinder(iscsiPathPolicy), iscsiPathPolicy);
        }
    }

    public void removeIscsiPathPolicies(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiPathPolicy> removedPolicies) throws InternalServerException {
        // Removal from the triple index is by triple, so the removed policies must keep the ids
        // they were indexed under.
        removeHistoryObjectsFromRepositoryAndMap(historyRepositoryInterface, removedPolicies, this.idToIscsiPathPolicy);
        for (IscsiPathPolicy iscsiPathPolicy : removedPolicies) {
            this.pathFinderToIscsiPathPolicy.remove(new PathFinder(iscsiPathPolicy));
        }
    }

    public void addIscsiHostPolicies(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiHostPolicy> addedPolicies) throws InternalServerException {
        // Host policies are indexed by host id. A second policy for the same host replaces the
        // first in that index, and removing either one drops the host's entry.
        addHistoryObjectsToRepositoryAndMap(historyRepositoryInterface, addedPolicies, this.idToIscsiHostPolicy);
        for (IscsiHostPolicy iscsiHostPolicy : addedPolicies) {
            this.hostIdToIscsiHostPolicy.put(iscsiHostPolicy.getHostId(), iscsiHostPolicy);
        }
    }

    public void updateIscsiHostPolicies(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiHostPolicy> updatedPolicies) throws InternalServerException {
        updateHistoryObjectsInRepositoryAndMap(historyRepositoryInterface, updatedPolicies, this.idToIscsiHostPolicy);
        for (IscsiHostPolicy iscsiHostPolicy : updatedPolicies) {
            this.hostIdToIscsiHostPolicy.put(iscsiHostPolicy.getHostId(), iscsiHostPolicy);
        }
    }

    public void removeIscsiHostPolicies(HistoryRepositoryInterface historyRepositoryInterface,
        Collection<IscsiHostPolicy> removedPolicies) throws InternalServerException {
        removeHistoryObjectsFromRepositoryAndMap(historyRepositoryInterface, removedPolicies, this.idToIscsiHostPolicy);
        for (IscsiHostPolicy iscsiHostPolicy : removedPolicies) {
            this.hostIdToIscsiHostPolicy.remove(iscsiHostPolicy.getHostId());
        }
    }

    /**
     * Reads the TTL in days on each call and converts it to milliseconds. With the default of 14
     * days this gives 14 × 86,400,000 = 1,209,600,000 ms.
     */
    public long getGlobalPathOutageTtlMillis() {
        return TimeUnit.DAYS.toMillis(Param.getInstance().getLong(
            PARAM_GLOBAL_PATH_OUTAGE_TTL_DAYS,
            PARAM_GLOBAL_PATH_OUTAGE_TTL_DAYS_DEFAULT_VALUE));
    }

    /**
     * Value key made from a host, storage and volume id, used by every triple index in this class.
     * All three ids must be non-null, because equals and hashCode call methods on them and a null
     * id throws NullPointerException when the key is hashed.
     */
    private class PathFinder implements Serializable {
        private static final long serialVersionUID = 1L;

        protected final Long hostId;
        protected final Long storageId;
        protected final Long volumeId;

        /**
         * Both single-argument constructors copy the same three ids, so any objects carrying equal
         * ids produce equal keys.
         */
        public PathFinder(PathBase pathBase) {
            this(pathBase.getHostId(), pathBase.getStorageId(), pathBase.getVolumeId());
        }

        public PathFinder(LogicalPath path) {
            this(path.getHostId(), path.getStorageId(), path.getVolumeId());
        }

        public PathFinder(Long hostId, Long storageId, Long volumeId) {
            this.hostId = hostId;
            this.storageId = storageId;
            this.volumeId = volumeId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The getClass comparison means only exact PathFinder instances can be equal.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PathFinder pathFinder = (PathFinder) o;

            return hostId.equals(pathFinder.hostId) && storageId.equals(pathFinder.storageId) && volumeId.equals(
                pathFinder.volumeId);

        }

        @Override
        public int hashCode() {
            // Example: ids (1, 2, 3) give 1, then 29 × 1 + 2 = 31, then 29 × 31 + 3 = 902;
            // Long.hashCode of a small non-negative value is the value itself.
            int result = hostId.hashCode();
            result = 29 * result + storageId.hashCode();
            result = 29 * result + volumeId.hashCode();
            return result;
        }

        /**
         * Only the host id is exposed, because findViolationsForPolicy filters index entries by
         * host.
         */
        public Long getHostId() {
            return hostId;
        }
    }

    /**
     * Key for NAS paths made from compute resource, storage and share ids; as with PathFinder, all
     * three must be non-null. Being static, it holds no reference to an enclosing ValidationData.
     */
    private static class NasPathFinder implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Long computeResourceId;
        private final Long storageId;
        private final Long shareId;

        /**
         * Used by findNasPath to build a lookup key from raw ids; the public constructor reads the
         * same three ids from a path.
         */
        private NasPathFinder(Long computeResourceId, Long storageId, Long shareId) {
            this.computeResourceId = computeResourceId;
            this.storageId = storageId;
            this.shareId = shareId;
        }

        public NasPathFinder(NasPath nasPath) {
            this.computeResourceId = nasPath.getComputeResourceId();
            this.storageId = nasPath.getStorageId();
            this.shareId = nasPath.getShareId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            NasPathFinder that = (NasPathFinder) o;
            // Share is compared before storage, but equality needs all three ids equal, so the
            // order does not change the result.
            return this.computeResourceId.equals(that.computeResourceId) &&
                this.shareId.equals(that.shareId) &&
                this.storageId.equals(that.storageId);

        }

        @Override
        public int hashCode() {
            // Example: (1, 2, 3) gives 1, then 31 × 1 + 2 = 33, then 31 × 33 + 3 = 1026.
            int result = computeResourceId.hashCode();
            result = 31 * result + storageId.hashCode();
            result = 31 * result + shareId.hashCode();
            return result;
        }
    }

    @Override
    public long getTime() {
        // The inherited time this snapshot was loaded or copied for.
        return time;
    }

    @Override
    public void setTime(long time) {
        // Changes only the stored time; loaded objects and indexes stay as they are, but later
        // global policy add and update calls stamp the new value.
        this.time = time;
    }
}
