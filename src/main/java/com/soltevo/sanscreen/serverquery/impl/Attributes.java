/*
 * Builds the SELECT-column lists for SQL queries over storage, network, host and virtualization
 * inventory tables, using MySQL functions such as IF, IFNULL, COALESCE, GREATEST and
 * unix_timestamp. Every public method writes its columns against short placeholder prefixes, then
 * calls the private replace helper once per prefix to swap in the caller's table or alias names.
 * The returned fragment is only the column list, so the caller supplies FROM, JOIN and, for the
 * MAX(...) pivot methods, the GROUP BY that makes one row per device. The methods share no state
 * and can be called in any order.
 */
package com.soltevo.sanscreen.serverquery.impl;

/**
 * Stateless holder of static fragment builders; the main method only prints three sample
 * fragments.
 */
public class Attributes {

    /**
     * Columns for one volume member row joined to its owning volume and to a data-access row that
     * supplies used capacity.
     */
    public static String volumeMember(String volumeMemberTable, String volumeTable, String daTable) {

        // A missing data-access row gives usedCapacityMB -1 rather than NULL, and NULL replica or
        // snapshot flags read as false; the volume's own name is returned as head and its capacity
        // as actualCapacityMB.
        String attributes = " vm.objid, vm.name, vm.label, vm.capacityMB, vm.rawCapacityMB, "
                + "IF(da.usedCapacityMB IS NULL, -1, da.usedCapacityMB) AS usedCapacityMB, vm.type, vm.rank, vm.volumeId, vm.storagePoolId, "
                + "vm.cylinders, vm.diskGroup, vm.uuid, vm.startTime, vm.endTime, vm.createTime, "
                + "v.capacityMB as actualCapacityMB, v.meta as meta, v.storageId as storageId, v.name as head, "
                + "IF(v.replicaSource IS NULL, false, v.replicaSource) as replicaSource, "
                + "IF(v.replicaTarget IS NULL, false, v.replicaTarget) as replicaTarget, "
                + "IF(v.snapshot IS NULL, false, v.snapshot) as snapshot";
        // Worked example: volumeMember("m", "vol", "acc") turns vm.diskGroup into m.diskGroup,
        // v.capacityMB into vol.capacityMB and da.usedCapacityMB into acc.usedCapacityMB.
        attributes = replace(attributes, "vm.", volumeMemberTable+".");
        attributes = replace(attributes, "v.", volumeTable+".");
        attributes = replace(attributes, "da.", daTable+".");

        return attributes;
    }


    /**
     * Disk columns, with the display name taken from the data-access table rather than the disk
     * table.
     */
    public static String disk(String diskTableName, String daTable) {
        // Solid-state disks report speed -1 whatever the stored speed is; every other typeEnum
        // keeps d.speed.
        String attributes = " d.objid, d.identifier, da.name, d.storageId, " +
                "IF(d.typeEnum = 'SSD', -1, d.speed) AS speed, " +
                "d.capacityGB, d.status, d.statusEnum, d.location, d.role, d.roleEnum, d.vendor, d.model, d.serialNumber, " +
                "d.type, d.typeEnum, d.diskGroup, d.isVirtual, d.changeId, d.startTime, d.endTime, d.createTime, d.isCreate, d.isTerminate ";
        // The "d." pass leaves "da." untouched because in "da." the d is followed by a, not a dot,
        // so the two prefixes never overlap.
        attributes = replace(attributes, "d.", diskTableName+".");
        attributes = replace(attributes, "da.", daTable+".");
        return attributes;
    }

    /**
     * Host columns that pivot name/value rows of the attribute table into one column per attribute
     * name, so the enclosing query must group by host.
     */
    public static String host(String hostTable, String computeResourceTable, String attributeTable) {
        // Each MAX(IF(a.name='X', a.value, null)) keeps the value of the row named X and ignores
        // the rest; the numeric pivots fall back to 0, so they never come out below 0. Memory and
        // CPU count of -1 are reported as 0. The three time columns take the larger of the host
        // start time and the newest attribute time, e.g. host 1000 and attributes 1500 give 1500,
        // and no attribute rows give 1000.
        String attributes = " d.objid, cr.name, cr.identifier, cr.ip, cr.os, " +
                "MAX(IF(a.name='HostOsClass', a.value, null)) AS osClass, " +
                "MAX(IF(a.name='HostOsLevel', a.value, null)) AS osLevel, " +
                "MAX(IF(a.name='HostOsRelease', a.value, null)) AS osRelease, " +
                "MAX(IF(a.name='HostModel', a.value, null)) AS model, " +
                "MAX(IF(a.name='Manufacturer' or a.name='HostVendorName', a.value, null)) AS vendorName, " +
                "MAX(IF(cr.memory=-1, 0, cr.memory)) AS installedMemory, " +
                "MAX(IF(a.name='HostFsFree', a.value, null)) AS fsFree, " +
                "MAX(IF(a.name='HostFsTotal', a.value, null)) AS fsTotal, " +
                "MAX(IF(a.name='HostFsUsed', a.value, null)) AS fsUsed, " +
                "MAX(IF(cr.cpuCount=-1, 0, cpuCount)) AS cpuCount, " +
                "MAX(IF(a.name='HostCpuSpeed', CAST(a.value AS SIGNED INTEGER), 0)) AS cpuSpeed, " +
                "MAX(IF(a.name='HostNicCount', CAST(a.value AS SIGNED INTEGER), 0)) AS nicCount, " +
                "MAX(IF(a.name='HostNicSpeed', CAST(a.value AS SIGNED INTEGER), 0)) AS nicSpeed, " +
                "MAX(IF(a.name='HostDbCount', CAST(a.value AS SIGNED INTEGER), 0)) AS dbCount, " +
                "cr.domain, " +
                "d.isdead as dead, " +
                "GREATEST(d.starttime, IF(MAX(a.starttime) IS NULL, 0, MAX(a.starttime))) AS startTime, " +
                "GREATEST(d.starttime, IF(MAX(a.endtime) IS NULL, 0, MAX(a.endtime))) AS endTime, " +
                "GREATEST(d.starttime, IF(MAX(a.createtime) IS NULL, 0, MAX(a.createtime))) AS createTime " ;

        // The "a." pass runs last over the whole string, so the host and compute-resource names
        // substituted before it must not end in the letter a.
        attributes = replace(attributes, "d.", hostTable+".");
        attributes = replace(attributes, "cr.", computeResourceTable+".");
        attributes = replace(attributes, "a.", attributeTable+".");
        return attributes;
    }


    /**
     * Tape library columns with vendor and serial number pivoted from the attribute table; the
     * same GREATEST time rule as host applies.
     */
    public static String tape(String tapeTable, String attributeTable) {
        String attributes = " d.objid, d.alias as name, d.identifier, d.ip, " +
                "MAX(IF(a.name='Manufacturer', a.value, null)) AS vendor, " +
                "MAX(IF(a.name='SerialNumber', a.value, null)) AS serialNumber, " +
                "d.isdead as dead, " +
                "GREATEST(d.starttime, IF(MAX(a.starttime) IS NULL, 0, MAX(a.starttime))) AS startTime, " +
                "GREATEST(d.starttime, IF(MAX(a.endtime) IS NULL, 0, MAX(a.endtime))) AS endTime, " +
                "GREATEST(d.starttime, IF(MAX(a.createtime) IS NULL, 0, MAX(a.createtime))) AS createTime " ;

        attributes = replace(attributes, "d.", tapeTable+".");
        attributes = replace(attributes, "a.", attributeTable+".");
        return attributes;
    }

    /**
     * Volume columns joined to two data-access tables: cda supplies used and written capacity (-1
     * when absent) and da supplies lastKnownAccessTime (0 when absent).
     */
    public static String volume(String volumeTable, String daTable, String capacityDaTable) {
        String attributes = " v.objid, v.name, v.label, v.capacityMB, v.rawCapacityMB, v.actualCapacityMB, " +
                "IF(cda.usedCapacityMB IS NULL, -1, cda.usedCapacityMB) AS usedCapacityMB, IF(cda.writtenCapacityMB IS NULL, -1, cda.writtenCapacityMB) AS writtenCapacityMB, " +
                "v.type, v.storageId, v.internalVolumeId, v.qtreeId, v.thinProvisioned, IF(v.replicasource IS NULL, false, v.replicasource) as replicaSource, IF(v.replicatarget IS NULL, false, v.replicatarget) as replicaTarget, " +
                "IF(v.snapshot IS NULL, false, v.snapshot) as snapshot, v.cylinders, v.diskgroup, v.isVirtual, v.meta, " +
                "v.virtualStorage, v.head, v.protectionType, v.autoTierPolicyId, v.autoTiering, v.uuid, IF(da.lastKnownAccessTime IS NULL, 0, da.lastKnownAccessTime) AS lastKnownAccessTime, " +
                "v.starttime, v.endtime, v.createTime ";
        // "cda." must be rewritten before "da." because "da." is a substring of "cda."; reversing
        // the order would turn cda.usedCapacityMB into a reference to the wrong table.
        attributes = replace(attributes, "v.", volumeTable+".");
        attributes = replace(attributes, "cda.", capacityDaTable+".");
        attributes = replace(attributes, "da.", daTable+".");
        return attributes;
    }

    /**
     * Returns only the three data-access columns that volume() reads, without the volume table
     * itself.
     */
    public static String volumeDa(String daTable, String capacityDaTable) {
        String attributes = " cda_.usedCapacityMB, cda_.writtenCapacityMB, da_.lastKnownAccessTime";
        // As in volume(), the longer "cda_." prefix is replaced first because "da_." occurs inside
        // it.
        attributes = replace(attributes, "cda_.", capacityDaTable+".");
        attributes = replace(attributes, "da_.", daTable+".");
        return attributes;
    }

    /**
     * Application columns with priority upper-cased and a NULL ignoreSharing read as false.
     */
    public static String application(String applicationTable) {
        String attributes = " a.objid, a.name, a.description, IF(a.ignoreSharing IS NULL, false, a.ignoreSharing) as ignoreSharing, UPPER(a.priority) as priority, a.starttime, a.endtime, a.createTime ";
        return replace(attributes, "a.", applicationTable+".");
    }

    /**
     * Data source type columns pivoted from the attribute table; the enclosing query must group by
     * type id.
     */
    public static String datasourceType(String dsTypeTable, String attributeTable) {
        // The two poll values are divided by 60 before output, so a stored 300 comes out as 5;
        // names that match no attribute row yield NULL.
        String attributes = " dt.id as objid, "
                + "dt.name, "
                + "dt.type, "
                + "dt.description, "
                + "MAX(IF(a.name='foundation.ip', a.value, null)) as foundationIp, "
                + "MAX(IF(a.name='nas.ip', a.value, null)) as nasIp, "
                + "MAX(IF(a.name='foundation.poll', a.value/60, null)) as foundationPoll, "
                + "MAX(IF(a.name='nas.poll', a.value/60, null)) as nasPoll, "
                + "MAX(IF(a.name='foundation.manage.url', a.value, null)) as manageURL, "
                + "MAX(IF(a.name='foundation.transport.crawl.supported', a.value, null)) as crawlSupported ";
        // Attribute names such as 'foundation.ip' contain no "a." or "dt." sequence, so only the
        // placeholder prefixes are rewritten.
        attributes = replace(attributes, "a.", attributeTable+".");
        attributes = replace(attributes, "dt.", dsTypeTable+".");
        return attributes;
    }

    /**
     * Data source columns combining its own row, its vendor/model row and pivoted attributes;
     * table id columns are renamed to camelCase aliases such as acquisitionUnitId.
     */
    public static String datasource(String datasourceTable, String attributeTable, String vendorModelTable) {
        String attributes = " ds.id as objid, "
                + "ds.name, "
                + "ds.type, "
                + "ds.au_id as acquisitionUnitId, "
                + "ds.ds_type_id as datasourceTypeId, "
                + "MAX(IF(a.name='foundation.ip', a.value, null)) as foundationIp, "
                + "MAX(IF(a.name='nas.ip', a.value, null)) as nasIp, "
                + "MAX(IF(a.name='foundation.poll', a.value/60, null)) as foundationPoll, "
                + "MAX(IF(a.name='nas.poll', a.value/60, null)) as nasPoll, "
                + "ds.vendor_model_id as VendorModelId, "
                + "vm.vendorName as vendor, "
                + "vm.modelName as model, "
                + "ds.status, ds.manual, "
                + "MAX(IF(a.name='foundation.manage.url', a.value, null)) as manageURL, "
                + "MAX(IF(a.name='foundation.transport.crawl.supported', a.value, null)) as crawlSupported, "
                + "ds.active, "
                + "ds.last_acquired as lastAcquired, "
                + "ds.last_poll as lastPoll, "
                + "ds.resume_time as resumeTime, "
                + "vm.doc_link as docLink";

        // The "a." pass runs first so it never scans the vendor-model or data source names
        // inserted by the later passes.
        attributes = replace(attributes, "a.", attributeTable+".");
        attributes = replace(attributes, "vm.", vendorModelTable+".");
        attributes = replace(attributes, "ds.", datasourceTable+".");

        return attributes;
    }

    /**
     * Acquisition unit columns, with the raw status returned as statusRaw.
     */
    public static String acquisitionUnit(String auTableName) {
        // leaseExpired compares nextleaserenewal against the current time in milliseconds
        // (unix_timestamp() seconds times 1000); a NULL renewal makes the comparison NULL, so IF
        // yields false.
        String attributes = " au.id as objid," +
                "au.name, au.ip, " +
                "au.status as statusRaw, " +
                "au.leaseperiod, " +
                "IF(au.nextleaserenewal < (unix_timestamp()*1000) , true, false) as leaseExpired ";

        return replace(attributes, "au.", auTableName+".");
    }

    /**
     * Originator columns renamed to dsId, deviceKey and lastAccessTime; a single prefix, so no
     * ordering concerns.
     */
    public static String originator(String originTableName) {
        String attributes = " o.id as objid,o.ds_id as dsId, o.deviceKey as deviceKey, " +
                "o.name as name, " +
                "o.lastAccessTime as lastAccessTime ";

        return replace(attributes, "o.", originTableName+".");
    }

    /**
     * All storage pool columns plus capacity figures from the capacity table; missing capacities
     * come out as -1, missing savings and raw-to-usable ratio as 0.
     */
    public static String storagePool(String spTable, String capacityDaTable) {
        String attributes = " sp.* ," +
                "COALESCE(sp.snapshotAllocatedCapacityMB, -1) AS snapshotAllocatedCapacityMB, " +
                "COALESCE(cda.snapshotUsedCapacityMB, -1) AS snapshotUsedCapacityMB, " +
                "COALESCE(cda.totalAllocatedMB, -1) AS totalAllocatedCapacityMB, " +
                "COALESCE(cda.totalUsedCapacityMB, -1) AS totalUsedCapacityMB, " +
                "COALESCE(sp.otherAllocatedCapacityMB, -1) AS otherAllocatedCapacityMB, " +
                "COALESCE(cda.otherUsedCapacityMB, -1) AS otherUsedCapacityMB, " +
                "COALESCE(cda.dedupeSavings, 0) AS dedupeSavings, " +
                "COALESCE(cda.compressionSavings, 0) AS compressionSavings, " +
                "COALESCE(sp.rawToUsableRatio, 0) AS rawToUsableRatio";

        attributes = replace(attributes, "sp.", spTable+".");
        return replace(attributes, "cda.", capacityDaTable+".");
    }

    /**
     * All internal volume columns plus capacity, snapshot count and last snapshot time; each IF(x
     * IS NOT NULL, x, default) acts like COALESCE, defaulting capacities and snapshot count to -1
     * and savings, ratio and lastSnapshotTime to 0.
     */
    public static String internalVolume(String ivTable, String daTable, String capacityDaTable) {
        String attributes = " iv.* ," +
                "IF(iv.snapshotAllocatedCapacityMB IS NOT NULL, iv.snapshotAllocatedCapacityMB, -1) AS snapshotAllocatedCapacityMB, " +
                "IF(cda.snapshotUsedCapacityMB IS NOT NULL, cda.snapshotUsedCapacityMB, -1) AS snapshotUsedCapacityMB, " +
                "IF(cda.dataUsedCapacityMB IS NOT NULL, cda.dataUsedCapacityMB, -1) AS dataUsedCapacityMB, " +
                "IF(cda.totalAllocatedMB IS NOT NULL, cda.totalAllocatedMB, -1) AS totalAllocatedCapacityMB, " +
                "IF(cda.totalUsedCapacityMB IS NOT NULL, cda.totalUsedCapacityMB, -1) AS totalUsedCapacityMB, " +
                "IF(cda.totalUsedCapacity2MB IS NOT NULL, cda.totalUsedCapacity2MB, -1) AS totalUsedCapacity2MB, " +
                "IF(iv.otherAllocatedCapacityMB   IS NOT NULL, iv.otherAllocatedCapacityMB  , -1) AS otherAllocatedCapacityMB  , " +
                "IF(cda.otherUsedCapacityMB IS NOT NULL, cda.otherUsedCapacityMB  , -1) AS otherUsedCapacityMB  , " +
                "IF(cda.totalCloneSavedCapacityMB   IS NOT NULL, cda.totalCloneSavedCapacityMB  , -1) AS totalCloneSavedCapacityMB  , " +
                "IF(cda.totalFreeCapacityMB  IS NOT NULL, cda.totalFreeCapacityMB  , -1) AS totalFreeCapacityMB  , " +
                "IF(da.snapshotCount IS NOT NULL, da.snapshotCount, -1) AS snapshotCount, " +
                "IF(cda.dedupeSavings IS NOT NULL, cda.dedupeSavings, 0) AS dedupeSavings, " +
                "IF(cda.compressionSavings IS NOT NULL, cda.compressionSavings, 0) AS compressionSavings, " +
                "IF(iv.rawToUsableRatio IS NOT NULL, iv.rawToUsableRatio, 0) AS rawToUsableRatio, " +
                "IF(da.lastSnapshotTime IS NOT NULL, da.lastSnapshotTime, 0) AS lastSnapshotTime ";

        // Order again matters: "cda." is rewritten before "da." so the shorter prefix cannot split
        // it.
        attributes = replace(attributes, "iv.", ivTable+".");
        attributes = replace(attributes, "cda.", capacityDaTable+".");
        return replace(attributes, "da.", daTable+".");
    }

    /**
     * All qtree columns plus quota used capacity, -1 when the capacity row is missing.
     */
    public static String qtree(String qtreeTable, String capacityDaTable) {
        String attributes = " qt.*, COALESCE(cda.quotaUsedCapacityMB, -1) AS quotaUsedCapacityMB ";
        attributes = replace(attributes, "qt.", qtreeTable+".");
        return replace(attributes, "cda.", capacityDaTable+".");
    }

    /**
     * All quota columns plus usage; a missing usage row yields 0 used files but -1 used capacity.
     */
    public static String quota(String quotaTable, String capacityDaTable) {
        String attributes = "q.* ," +
                "COALESCE(cda.usedFiles, 0) AS usedFiles, " +
                "COALESCE(cda.usedCapacityMB, -1) AS usedCapacityMB ";
        attributes = replace(attributes, "q.", quotaTable+".");
        return replace(attributes, "cda.", capacityDaTable+".");
    }

    /**
     * Wildcard selection of every share column under the given table name.
     */
    public static String share(String shareTable) {
        String attributes = " s.*";
        return replace(attributes, "s.", shareTable+".");
    }

    /**
     * Wildcard selection of every share initiator column.
     */
    public static String shareInitiator(String shareInitiatorTable) {
        String attributes = " si.*";
        return replace(attributes, "si.", shareInitiatorTable+".");
    }

    /**
     * Wildcard selection of every file share column.
     */
    public static String fileShare(String fileShareTable) {
        String attributes = " fs.*";
        return replace(attributes, "fs.", fileShareTable+".");
    }

    /**
     * Wildcard selection of every NAS path column.
     */
    public static String nasPath(String nasPathTable) {
        String attributes = " np.*";
        return replace(attributes, "np.", nasPathTable+".");
    }

    /**
     * All file system columns plus allocated and used capacity and last agent report time from the
     * data-access table, each -1 when NULL.
     */
    public static String fileSystem(String fileSystemTable, String daTable) {
        String attributes = "fs.* ," +
                "IFNULL(da.allocatedCapacityMB, -1) AS totalAllocatedCapacityMB, " +
                "IFNULL(da.usedCapacityMB, -1) AS totalUsedCapacityMB, " +
                "IFNULL(da.lastAgentReportTime, -1) AS lastAgentReportTime";
        attributes = replace(attributes, "fs.", fileSystemTable+".");
        return replace(attributes, "da.", daTable+".");
    }

    /**
     * Volume replica columns; the stored modeEnum is exposed as synchronizationMode.
     */
    public static String volumeReplica(String replicaTableName) {
        String attributes = "r.objid, r.sourcestorageid, r.sourcevolumeid, r.targetstorageid, " +
                "r.targetvolumeid, r.modeEnum AS synchronizationMode, " +
                "r.changeId, r.startTime, r.endTime, r.createTime, r.isCreate, r.isTerminate ";
        return replace(attributes, "r.", replicaTableName+".");
    }

    /**
     * Internal volume replica columns, keeping mode and technology under their stored names.
     */
    public static String internalVolumeReplica(String ivReplicaTableName) {
        String attributes = "ivr.objid, ivr.sourcestorageid, ivr.sourceinternalvolumeid, " +
                "ivr.targetstorageid, ivr.targetinternalvolumeid, " +
                "ivr.mode, ivr.technology, " +
                "ivr.changeId, ivr.startTime, ivr.endTime, ivr.createTime, ivr.isCreate, ivr.isTerminate ";
        return replace(attributes, "ivr.", ivReplicaTableName+".");
    }

    /**
     * Qtree replica columns with the same shape as the internal volume replica list.
     */
    public static String qtreeReplica(String qtReplicaTableName) {
        String attributes = "qtr.objid, qtr.sourcestorageid, qtr.sourceqtreeid, " +
                "qtr.targetstorageid, qtr.targetqtreeid, " +
                "qtr.mode, qtr.technology, " +
                "qtr.changeId, qtr.startTime, qtr.endTime, qtr.createTime, qtr.isCreate, qtr.isTerminate ";
        return replace(attributes, "qtr.", qtReplicaTableName+".");
    }

    /**
     * Generic device columns pivoted from the attribute table; isGenerated falls back to 0 instead
     * of NULL when no 'Generated' row exists.
     */
    public static String generic(String genericTable, String attributeTable) {
        String attributes = "d.objid, d.wwn, " +
                "MAX(IF(a.name='Manufacturer', a.value, null)) AS vendor, " +
                "MAX(IF(a.name='Model', a.value, null)) AS model, " +
                "MAX(IF(a.name='Firmware', a.value, null)) AS firmware, " +
                "MAX(IF(a.name='Driver', a.value, null)) AS driver, " +
                "MAX(IF(a.name='Generated', a.value, 0)) AS isGenerated, " +
                "d.isdead as dead, " +
                "GREATEST(d.starttime, IF(MAX(a.starttime) IS NULL, 0, MAX(a.starttime))) AS startTime, " +
                "GREATEST(d.starttime, IF(MAX(a.endtime) IS NULL, 0, MAX(a.endtime))) AS endTime, " +
                "GREATEST(d.starttime, IF(MAX(a.createtime) IS NULL, 0, MAX(a.createtime))) AS createTime";

        attributes = replace(attributes, "a.", attributeTable+".");
        return replace(attributes, "d.", genericTable+".");
    }

    /**
     * Fabric columns; vsanId falls back to -2147483648, the smallest 32-bit integer, so MAX
     * returns any real VSANId value and that floor only when none exists.
     */
    public static String fabric(String fabricTable, String attributeTable) {
        String attributes = "d.objid, d.alias AS name, d.wwn, " +
                "MAX(IF(a.name='VSANEnabled', a.value, 0)) AS vsanEnabled, " +
                "MAX(IF(a.name='VSANId', a.value, -2147483648)) AS vsanId, " +
                "d.isdead as dead, " +
                "GREATEST(d.starttime, IF(MAX(a.starttime) IS NULL, 0, MAX(a.starttime))) AS startTime, " +
                "GREATEST(d.starttime, IF(MAX(a.endtime) IS NULL, 0, MAX(a.endtime))) AS endTime, " +
                "GREATEST(d.starttime, IF(MAX(a.createtime) IS NULL, 0, MAX(a.createtime))) AS createTime";

        attributes = replace(attributes, "a.", attributeTable+".");
        return replace(attributes, "d.", fabricTable+".");
    }

    /**
     * Switch columns pivoted from up to seventeen attribute names; numeric ones are cast to signed
     * integers and default to 0, text ones default to NULL, and rootId is exposed as fabricId.
     */
    public static String switchAttr(String switchTable, String attributeTable) {
        String attributes = "d.objid, d.alias as name, d.identifier, d.ip, " +
                "MAX(IF(a.name='WWN', a.value, null)) AS wwn, " +
                "MAX(IF(a.name='Manufacturer', a.value, null)) AS vendor, " +
                "MAX(IF(a.name='Model', a.value, null)) AS model, " +
                "MAX(IF(a.name='Firmware', a.value, null)) AS firmware, " +
                "MAX(IF(a.name='ManageURL', a.value, null)) AS managementUrl, " +
                "MAX(IF(a.name='DomainId', CAST(a.value AS SIGNED INTEGER), 0)) AS domainId, " +
                "MAX(IF(a.name='DomainIdType', CAST(a.value AS SIGNED INTEGER), 0)) AS domainIdType, " +
                "MAX(IF(a.name='SerialNumber', a.value, null)) AS serialNumber, " +
                "MAX(IF(a.name='SwitchStatus', a.value, null)) AS status, " +
                "MAX(IF(a.name='SwitchState', CAST(a.value AS SIGNED INTEGER), 0)) AS state, " +
                "MAX(IF(a.name='SwitchRole', CAST(a.value AS SIGNED INTEGER), 0)) AS role, " +
                "MAX(IF(a.name='SwitchTimeZone', a.value, null)) AS timeZone, " +
                "MAX(IF(a.name='SANRouteEnabled', CAST(a.value AS SIGNED INTEGER), 0)) AS sanRouteEnabled, " +
                "d.isdead as dead, " +
                "MAX(IF(a.name='Priority', CAST(a.value AS SIGNED INTEGER), 0)) AS priority, " +
                "MAX(IF(a.name='VSANEnabled', CAST(a.value AS SIGNED INTEGER), 0)) AS vsanEnabled, d.rootId as fabricId, " +
                "MAX(IF(a.name='Generated', CAST(a.value AS SIGNED INTEGER), 0)) AS isGenerated, " +
                "MAX(IF(a.name='Type', a.value, null)) AS type, " +
                "GREATEST(d.starttime, IF(MAX(a.starttime) IS NULL, 0, MAX(a.starttime))) AS startTime, " +
                "GREATEST(d.starttime, IF(MAX(a.endtime) IS NULL, 0, MAX(a.endtime))) AS endTime, " +
                "GREATEST(d.starttime, IF(MAX(a.createtime) IS NULL, 0, MAX(a.createtime))) AS createTime";

        // "d." is rewritten before "a." here, so the switch table name must not end in the letter
        // a.
        attributes = replace(attributes, "d.", switchTable+".");
        return replace(attributes, "a.", attributeTable+".");
    }

    /**
     * Storage array columns; rawCapacity accepts either of two attribute names, and
     * virtualizedType is always NULL.
     */
    public static String storage(String storageTable, String attributeTable) {
        String attributes = "d.objid, d.alias as name, " +
                "d.identifier, d.ip, " +
                "MAX(IF(a.name='DisplayIP', a.value, null)) AS displayIp, " +
                "MAX(IF(a.name='SerialNumber', a.value, null)) AS serialNumber, " +
                "MAX(IF(a.name='Model', a.value, null)) AS model, " +
                "MAX(IF(a.name='Manufacturer', a.value, null)) AS vendor, " +
                "MAX(IF(a.name='Family', a.value, null)) AS family, " +
                "MAX(IF(a.name='MicrocodeVersion', a.value, null)) AS microCodeVersion, " +
                "MAX(IF(a.name='RawCapacity' or a.name='RawCapacityMB', CAST(a.value AS SIGNED INTEGER), 0)) AS rawCapacity, " +
                "MAX(IF(a.name='ManageURL', a.value, null)) AS managementUrl, " +
                "MAX(IF(a.name='Cluster', CAST(a.value AS SIGNED INTEGER), 0)) AS cluster, " +
                "d.isdead as dead, " +
                "GREATEST(d.starttime, IF(MAX(a.starttime) IS NULL, 0, MAX(a.starttime))) AS startTime, " +
                "GREATEST(d.starttime, IF(MAX(a.endtime) IS NULL, 0, MAX(a.endtime))) AS endTime, " +
                "GREATEST(d.starttime, IF(MAX(a.createtime) IS NULL, 0, MAX(a.createtime))) AS createTime,"+
                "null as virtualizedType";

        attributes = replace(attributes, "d.", storageTable+".");
        return replace(attributes, "a.", attributeTable+".");
    }

    /**
     * Zone set columns with lower-case stored names aliased to camelCase.
     */
    public static String zoneSet(String zoneSetTable) {
        String attributes = "zs.objid, zs.fabricid AS fabricId, zs.wwn, zs.active, " +
                "zs.configurationname AS configurationName, " +
                "zs.defaultzoningbehavior AS defaultZoningBehavior, " +
                "zs.mergeControl, " +
                "zs.starttime, zs.endtime, zs.createTime ";
        return replace(attributes, "zs.", zoneSetTable+".");
    }

    /**
     * Zone columns; the zonecapabilitiesid column is exposed as zoneSetId.
     */
    public static String zone(String zoneTable) {
        String attributes = "z.objid, z.zonename AS name, " +
                "z.zonetype AS type, " +
                "z.zonecapabilitiesid AS zoneSetId, " +
                "z.starttime, z.endtime, z.createTime ";
        return replace(attributes, "z.", zoneTable+".");
    }

    /**
     * Inter-VSAN routing zone columns.
     */
    public static String ivrZone(String ivrZoneTable) {
        String attributes = "z.objid, z.ivrZoneName AS zoneName, " +
                "z.ivrZoneSetId AS ivrZoneSetId, " +
                "z.starttime, z.endtime, z.createTime ";
        return replace(attributes, "z.", ivrZoneTable+".");
    }

    /**
     * Volume map columns; type is upper-cased and returned as technologyType.
     */
    public static String volumeMap(String volumeMapTable) {
        String attributes = "vm.objid, vm.storageport AS storagePort, vm.protocolcontroller AS protocolController, " +
                "vm.volumeid AS volumeId, vm.lun, vm.tid, vm.maskingrequired AS maskingRequired, " +
                "UPPER(vm.type) AS technologyType, " +
                "vm.starttime, vm.endtime, vm.createTime ";
        return replace(attributes, "vm.", volumeMapTable+".");
    }

    /**
     * Volume mask columns, the same shape as volumeMap but with an initiator instead of lun and
     * tid.
     */
    public static String volumeMask(String volumeMaskTable) {
        String attributes = "vm.objid, vm.storageport AS storagePort, vm.protocolcontroller AS protocolController, " +
                "vm.volumeid AS volumeId, vm.initiator, " +
                "UPPER(vm.type) AS technologyType, " +
                "vm.starttime, vm.endtime, vm.createTime ";
        return replace(attributes, "vm.", volumeMaskTable+".");
    }

    /**
     * Device group columns with storage management id and name.
     */
    public static String deviceGroup(String deviceGroupTable) {
        String attributes = "dg.objid, dg.name, dg.type, " +
                "dg.storagemanagementid AS storageManagementId, " +
                "dg.storagemanagementname AS storageManagementName, " +
                "dg.starttime, dg.endtime, dg.createTime ";
        return replace(attributes, "dg.", deviceGroupTable+".");
    }

    /**
     * iSCSI node columns; the CASE maps the one-letter type codes I, T and B to words, and any
     * other code yields NULL because there is no ELSE.
     */
    public static String iscsiNode(String iscsiNodeTable) {
        String attributes = "i.objid, i.name, i.alias, CASE i.type    " +
                "WHEN 'I' THEN 'INITIATOR'   " +
                "WHEN 'T' THEN 'TARGET'   " +
                "WHEN 'B' THEN 'BOTH'" +
                "END as type, " +
                "i.networkentityid AS networkEntityId, UPPER(i.networkentitytype) AS networkEntityType, " +
                "i.starttime, i.endtime, i.createTime ";
        return replace(attributes, "i.", iscsiNodeTable+".");
    }

    /**
     * iSCSI network portal columns.
     */
    public static String iscsiNetworkPortal(String iscsiNetworkPortalTable) {
        String attributes = "i.objid, i.portalgroupid AS portalGroupId, " +
                "i.nicname AS nicName, i.ip, i.tcpport AS tcpPort, " +
                "i.starttime, i.endtime, i.createTime ";
        return replace(attributes, "i.", iscsiNetworkPortalTable+".");
    }

    /**
     * iSCSI portal group columns, with the network entity type upper-cased.
     */
    public static String iscsiNetworkPortalGroup(String iscsiNetworkPortalTable) {
        String attributes = "i.objid, i.name, i.tag, " +
                "i.networkentityid AS networkEntityId, UPPER(i.networkentitytype) AS networkEntityType, " +
                "i.starttime, i.endtime, i.createTime ";
        return replace(attributes, "i.", iscsiNetworkPortalTable+".");
    }

    /**
     * iSCSI security columns, including inbound and outbound keywords and the storage id.
     */
    public static String iscsiSecurityInfo(String iscsiSecurityInfoTable) {
        String attributes = "i.objid, i.initiatornodename AS initiatorNodeName, " +
                "i.targetnodename AS targetNodeName, " +
                "i.authtype AS authenticationType, " +
                "i.inboundkeyword AS inboundKeyword, " +
                "i.outboundkeyword AS outboundKeyword, " +
                "i.storageid AS storageId, " +
                "i.starttime, i.endtime, i.createTime ";
        return replace(attributes, "i.", iscsiSecurityInfoTable+".");
    }
    /**
     * iSCSI session columns; the session identifiers come from the data-access table and the
     * remaining fields from the session table.
     */
    public static String iscsiSession(String iscsiSessionTable, String daTable) {
        String attributes = "i.objid, i.targetnodeid AS targetNodeId, i.initiatornodeid as initiatorNodeId, i.portalgroupid AS portalGroupId, " +
                "i.maxconnections AS maxNumberOfConnections, i.numofconnections AS numberOfConnections, i.security, " +
                "i.initiatorips AS initiatorIps, da.targetsessionid AS targetSessionId, da.initiatorsessionid AS initiatorSessionId, " +
                "i.starttime, i.endtime, i.createTime ";
        attributes = replace(attributes, "da.", daTable+".");
        return replace(attributes, "i.", iscsiSessionTable+".");
    }

    /**
     * Port columns for ports that belong to a child device of a root device: deviceId and
     * deviceType come from the parent table and nodeId from the child table. The output aliases
     * match port() column for column, so both lists can feed the same row reader.
     */
    public static String portFromChildDevices(String portTable, String daTable, String childTable, String parentTable) {
        String attributes = "p.objid, p.name, p.isdead AS dead, p.wwn, p.logicaldeviceid AS logicalDeviceId, " +
                "p.type, p.role, p.blade, " +
                "p.portnumber AS number, p.portspeed AS speed, p.classofservice AS classOfService, p.gbictype AS gbicType, " +
                "p.symbolicname AS symbolicName, p.controller, p.isGenerated, " +
                "root.objid as deviceId, UPPER(root.objecttype) as deviceType, " +
                "child.objid as nodeId," +
                "da.portstate AS state, da.portstatus AS status, da.rawportstatus AS rawPortStatus, da.portphysicalstate AS physicalState, da.fc4protocol AS fc4Protocol, " +
                "p.starttime, p.endtime, p.createTime ";
        // The three longer prefixes are rewritten before "p.", which is applied last to the whole
        // string.
        attributes = replace(attributes, "child.", childTable+".");
        attributes = replace(attributes, "root.", parentTable+".");
        attributes = replace(attributes, "da.", daTable+".");
        return replace(attributes, "p.", portTable+".");
    }


    /**
     * Port columns for ports attached directly to a device; nodeId is the constant -1 and a device
     * type of 'Unknown' is reported as 'GENERIC', otherwise upper-cased, e.g. 'Switch' becomes
     * 'SWITCH'.
     */
    public static String port(String portTable, String daTable, String deviceTable) {
        String attributes = "p.objid, p.name, p.isdead AS dead, p.wwn, p.logicaldeviceid AS logicalDeviceId, " +
                "p.type, p.role, p.blade , " +
                "p.portnumber AS number, p.portspeed AS speed, p.classofservice AS classOfService, p.gbictype AS gbicType, " +
                "p.symbolicname AS symbolicName, p.controller, p.isGenerated, " +
                "d.objid as deviceId, IF(d.objecttype='Unknown', 'GENERIC', UPPER(d.objecttype)) AS deviceType, " +
                "-1 as nodeId, " +
                "da.portstate AS state, da.portstatus AS status, da.rawportstatus AS rawPortStatus, da.portphysicalstate AS physicalState, da.fc4protocol AS fc4Protocol, " +
                "p.starttime, p.endtime, p.createTime ";
        attributes = replace(attributes, "d.", deviceTable+".");
        attributes = replace(attributes, "da.", daTable+".");
        return replace(attributes, "p.", portTable+".");
    }

    /**
     * Connectivity columns linking a source port to a target port.
     */
    public static String connectivity(String connectivityTable) {
        String attributes = "c.objid, c.sourceportid AS sourcePortId, " +
                "c.targetportid AS targetPortId, c.knownconnectivity AS knownConnectivity, " +
                "c.starttime, c.endtime, c.createTime ";
        return replace(attributes, "c.", connectivityTable+".");
    }

    /**
     * Zone member columns; wwnType 0 maps to 'HARD', and any other value, NULL included, maps to
     * 'SOFT'.
     */
    public static String zoneMember(String zoneMemberTable) {
        String attributes = "z.objid, z.zoneid AS zoneId, z.wwn, IF(z.wwnType=0, 'HARD', 'SOFT') AS type, " +
                "z.starttime, z.endtime, z.createTime ";
        return replace(attributes, "z.", zoneMemberTable+".");
    }

    /**
     * vsanId and afId carry no placeholder prefix, so no table name is substituted into them.
     */
    public static String ivrZoneMember(String ivrZoneMemberTable) {
        String attributes = "z.objid, z.ivrZoneId, z.wwn, vsanId, afId, " +
                "z.starttime, z.endtime, z.createTime ";
        return replace(attributes, "z.", ivrZoneMemberTable+".");
    }

    /**
     * All virtual machine columns plus used capacity, -1 when the capacity row is missing.
     */
    public static String virtualMachine(String virtualMachineTable, String capacityDaTable) {
        String attributes = "vm.*, " +
                "COALESCE(cda.usedCapacityMB, -1) AS usedCapacityMB";
        attributes = replace(attributes, "vm.", virtualMachineTable+".");
        return replace(attributes, "cda.", capacityDaTable+".");
    }

    /**
     * Wildcard selection of every hypervisor column.
     */
    public static String hypervisor(String hvServerTable) {
        String attributes = " hv.*";
        return replace(attributes, "hv.", hvServerTable+".");
    }

    /**
     * All datastore columns plus used and provisioned capacity, each -1 when missing.
     */
    public static String dataStore(String dataStoreTable, String capacityDaTable) {
        String attributes = "ds.*, COALESCE(cda.usedCapacityMB, -1) AS usedCapacityMB, " +
                "COALESCE(cda.provisionedCapacityMB, -1) AS provisionedCapacityMB";
        attributes = replace(attributes, "ds.", dataStoreTable+".");
        return replace(attributes, "cda.", capacityDaTable+".");
    }

    /**
     * All virtual disk columns plus two used-capacity figures, each -1 when missing.
     */
    public static String virtualDisk(String virtualDiskTable, String capacityDaTable) {
        String attributes = "vd.*, COALESCE(cda.usedCapacityMB, -1) AS usedCapacityMB, " +
                "COALESCE(cda.usedCapacityForReportingMB, -1) AS usedCapacityForReportingMB";
        attributes = replace(attributes, "vd.", virtualDiskTable+".");
        return replace(attributes, "cda.", capacityDaTable+".");
    }

    /**
     * Wildcard selection of every VM Fibre Channel logical path column.
     */
    public static String vmFcLogicalPath(String vmFcLogicalPathTable) {
        String attributes = " vfc.*";
        return replace(attributes, "vfc.", vmFcLogicalPathTable+".");
    }

    public static String vmNasPath(String vmNasPathTable) {
        String attributes = " vnas.*";
        return replace(attributes, "vnas.", vmNasPathTable+".");
    }

    /**
     * Datastore-level view of the Fibre Channel logical path table, limited to the ids that link
     * datastore, storage, volume and hypervisor LUN.
     */
    public static String dataStoreFcLogicalPath(String vmFcLogicalPathTable) {
        String attributes = " vfc.objid, vfc.dataStoreId, vfc.storageId, vfc.volumeId, vfc.hvLunId, vfc.type";
        return replace(attributes, "vfc.", vmFcLogicalPathTable+".");
    }

    /**
     * Datastore-level view of the NAS path table, limited to the ids that link datastore, storage,
     * share and internal volume.
     */
    public static String dataStoreNasPath(String vmNasPathTable) {
        String attributes = " vnas.objid, vnas.dataStoreId, vnas.storageId, vnas.shareId, vnas.internalVolumeId, vnas.hvNasShareId";
        return replace(attributes, "vnas.", vmNasPathTable+".");
    }

    /**
     * Shared column list for adapter() and controller(): name, driver, firmware, model and
     * manufacturer pivoted from attributes, plus the same GREATEST time rule as host.
     */
    private static String node(String deviceTable, String attributeTable) {
        String attributes = " d.objid, d.identifier, d.wwn, d.rootId, "
                + "MAX(IF(a.name='Name', a.value, null)) AS name, "
                + "MAX(IF(a.name='Driver', a.value, null)) AS driver, "
                + "MAX(IF(a.name='Firmware', a.value, null)) AS firmware, "
                + "MAX(IF(a.name='Model', a.value, null)) AS model, "
                + "MAX(IF(a.name='Manufacturer' or a.name='Vendor', a.value, null)) AS manufacturer, "
                + "d.isdead as dead, "
                + "GREATEST(d.starttime, IF(MAX(a.starttime) IS NULL, 0, MAX(a.starttime))) AS startTime, "
                + "GREATEST(d.starttime, IF(MAX(a.endtime) IS NULL, 0, MAX(a.endtime))) AS endTime, "
                + "GREATEST(d.starttime, IF(MAX(a.createtime) IS NULL, 0, MAX(a.createtime))) AS createTime " ;
        attributes = replace(attributes, "d.", deviceTable+".");
        return replace(attributes, "a.", attributeTable+".");
    }


    /**
     * Appends serialNumber to node(). The second replace pass scans the whole string again,
     * including names node() already substituted, so a table name that itself contains "d." or
     * "a." would be rewritten twice; e.g. an attribute table named data would become datdata.
     */
    public static String adapter(String deviceTable, String attributeTable) {
        String attributes = node(deviceTable,attributeTable) +
                ", MAX(IF(a.name='SerialNumber', a.value, null)) AS serialNumber";
        attributes = replace(attributes, "d.", deviceTable+".");
        return replace(attributes, "a.", attributeTable+".");
    }

    /**
     * Appends the device ip to node(); the same double rewrite applies as in adapter().
     */
    public static String controller(String deviceTable, String attributeTable) {
        String attributes = node(deviceTable, attributeTable) + ", d.ip";
        attributes = replace(attributes, "d.", deviceTable+".");
        return replace(attributes, "a.", attributeTable+".");
    }

    /**
     * Plain String.replace, so every occurrence of target is replaced, even inside words or inside
     * table names that earlier calls inserted. When the table name equals the placeholder, e.g.
     * "d" for "d.", the string is returned unchanged, which is also what replace would give. A
     * null table name becomes the text null. because of string concatenation.
     */
    private static String replace(String str, String target, String replacement) {
        if (target.equals(replacement))
            return str;
        else
            return str.replace(target, replacement);
    }

    /**
     * Policy/constraint columns; when no constraint row matches, as in an outer join, objId falls
     * back to the policy's own objid.
     */
    public static String autoTierPolicyConstraintInfo(String policyTable, String constraintTable) {
        String attributes = " COALESCE(c.objId,p.objId) as objId, p.objid as autoTierPolicyId, c.vendorTier, c.limitPercent, p.name as autoTierPolicyName ";
        attributes = replace(attributes, "p.", policyTable+".");
        return replace(attributes, "c.", constraintTable+".");
    }

    /**
     * Wildcard selection of every storage node column.
     */
    public static String storageNode(String storageNodeTable) {
		String attributes = "s.*";
		return replace(attributes, "s.", storageNodeTable+".");
	}

    /**
     * Wildcard selection of every Fibre Channel name server entry column.
     */
    public static String fcNameServerEntry(String fcNameServerTable) {
        String attributes = "fcne.*";
        return replace(attributes, "fcne.", fcNameServerTable+".");
    }

	/**
	 * Prints the host, data source and data source type fragments with X, Y and Z as table names,
	 * which shows which prefix each argument replaces.
	 */
	public static void main(String[] args) {
		System.out.println(host("X", "Y", "Z"));
		System.out.println(datasource("X", "Y", "Z"));
		System.out.println(datasourceType("X", "Y"));
	}
}
