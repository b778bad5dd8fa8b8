/*
 * Maps GUID strings to 64-bit object IDs, keeping one IdMap per object type, built lazily on first
 * access and filled from the loader function before any caller can see it. Lookups run under the
 * map's read lock. Creation first tries a read, then takes the write lock and checks again before
 * asking the supplier for a new ID. Each GUID is stored as its UTF-8 bytes, or as their SHA-256
 * hash when longer than 32 bytes. When enabled, an hourly task reloads every map whose last load
 * is 12 or more hours old.
 */
package com.seldania.sanscreen.server.tables.idgenerator;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.seldania.sanscreen.types.ObjectType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for {@link IdCache} implementations. Maintains the caches of mappings from {@link
 * ObjectType} objects to {@link IdMap}. Each {@link IdMap}, in turn, maintains a cache of GUID key
 * to ID mappings.
 *
 * <p>This class only maintains an in-memory cache.
 *
 */
abstract class IdCacheBase implements IdCache {

    private static final Logger logger = LogManager.getLogger(IdCacheBase.class);

    /**
     * Called with a type when that type's map is first built and again at each reload of it; a
     * null result is treated as an empty map.
     */
    private final Function<ObjectType, Map<String, Long>> guidToObjIdMapLoader;
    /**
     * Filled only by getCreateIdMap; reset empties it, so the next access for a type builds and
     * loads a fresh map.
     */
    private final ConcurrentMap<ObjectType, IdMap> typeToIdMaps = new ConcurrentHashMap<>();
    /**
     * A single thread, so scheduled reloads never overlap one another.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    /**
     * Constructor.
     *
     * @param guidToObjIdMapLoader Loads all GUID key to ID mappings for a given object type.
     * @param scheduleReloads Set to {@code true} to schedule ID cache reloads,
     * {@link #forceReload(ObjectType)} method notwithstanding.
     */
    protected IdCacheBase(Function<ObjectType, Map<String, Long>> guidToObjIdMapLoader, boolean scheduleReloads) {

        this.guidToObjIdMapLoader = Preconditions.checkNotNull(guidToObjIdMapLoader);
        // The first check runs one hour after construction, and each later check starts one hour
        // after the previous one finishes.
        if (scheduleReloads) {
            // Checks hourly; each map reloads only once its reload period has elapsed
            executor.scheduleWithFixedDelay(this::reload, 1, 1, TimeUnit.HOURS);
        }
    }

    @Override
    public Long getId(ObjectType type, String guidKey) {
        Preconditions.checkNotNull(type);
        // A null GUID returns null before getCreateIdMap runs, so it never triggers loading a
        // type's map; any other lookup loads the map on first use.
        return guidKey == null ? null : getCreateIdMap(type).getId(guidKey);
    }

    @Override
    public Long getId(ObjectType type, List<String> guidKeys) {
        Preconditions.checkNotNull(type);
        // A null or empty list returns null without touching the cache.
        return guidKeys == null || guidKeys.isEmpty() ? null : getCreateIdMap(type).getId(guidKeys);
    }

    @Override
    public IdResult getCreateId(ObjectType type, List<String> guids, LongSupplier nextId) {

        Preconditions.checkNotNull(type);
        Preconditions.checkArgument(guids != null && !guids.isEmpty());

        // A single key takes the simpler path; the list overload requires at least two keys.
        if (guids.size() == 1) {
            return getCreateIdMap(type).getCreateId(guids.get(0), nextId);
        }
        else {
            return getCreateIdMap(type).getCreateId(guids, nextId);
        }
    }

    @Override
    public void reset() {
        typeToIdMaps.clear();
    }

    void forceReload(ObjectType type) {
        // Reloads whether or not the 12-hour period has passed.
        typeToIdMaps.get(type).reload();
    }

    private IdMap getCreateIdMap(ObjectType objectType) {

        // Most calls find the map here without locking; only a miss enters the synchronized block,
        // where the second get stops two threads from both building and loading the same type.
        IdMap idMap = typeToIdMaps.get(objectType);

        if (idMap == null) {
            synchronized (this) {
                idMap = typeToIdMaps.get(objectType);
                if (idMap == null) {
                    idMap = new IdMap(objectType, () -> guidToObjIdMapLoader.apply(objectType));
                    // Loading happens before the put, so other threads never see an unloaded map.
                    // If the loader throws, nothing is stored and the next call tries again.
                    idMap.reload();
                    typeToIdMaps.put(objectType, idMap);
                }
            }
        }

        return idMap;
    }

    private void reload() {

        int reloadCount = 0;
        int cacheCount = typeToIdMaps.size();

        // Failures are logged per map, so one failing loader does not stop the others. A failed
        // map keeps its old lastLoadTime and is retried at the next hourly check.
        for (IdMap idMap : typeToIdMaps.values()) {
            if (idMap.shouldReload()) {
                try {
                    idMap.reload();
                    reloadCount++;
                }
                catch (RuntimeException e) {
                    logger.error("Failed to reload ID cache", e);
                }
            }
        }

        logger.debug("Reloaded {} of {} ID caches", reloadCount, cacheCount);
    }

    private static <K, V> Map<K, V> nullToEmpty(Map<K, V> map) {
        return map == null ? Collections.emptyMap() : map;
    }

    private static class IdMap {

        private static final HashFunction GUID_HASH_FUNCTION = Hashing.sha256();
        /**
         * GUIDs of at most 32 UTF-8 bytes are kept raw; longer ones are replaced by their 32-byte
         * SHA-256 digest, which bounds the memory used by each key.
         */
        private static final int GUID_HASH_LENGTH = 32;
        private static final int RELOAD_PERIOD_HOURS = 12;

        private final ObjectType type;
        private final Supplier<Map<String, Long>> guidToObjIdMapLoader;

        /**
         * A plain HashMap; every read and write of it happens while holding the read or write
         * lock.
         */
        private final Map<IdKey, Long> keyToIdMap = new HashMap<>(256);
        private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        /**
         * Volatile because shouldReload reads it from the scheduler thread without taking the
         * lock.
         */
        private volatile long lastLoadTime = Long.MIN_VALUE;

        IdMap(ObjectType type, Supplier<Map<String, Long>> guidToObjIdMapLoader) {
            this.type = type;
            this.guidToObjIdMapLoader = guidToObjIdMapLoader;
        }

        Long getId(String guidKey) {

            Lock readLock = lock.readLock();
            readLock.lock();
            try {
                return keyToIdMap.get(guidKeyToIdKey(guidKey));
            }
            finally {
                readLock.unlock();
            }
        }

        Long getId(List<String> guidKeys) {

            Lock readLock = lock.readLock();
            readLock.lock();
            try {
                // Returns the ID of the first mapped key in list order; for example, with [a, b]
                // where only b maps to 7, the result is 7.
                for (String guidKey : guidKeys) {
                    Long id = keyToIdMap.get(guidKeyToIdKey(guidKey));
                    if (id != null) {
                        return id;
                    }
                }
                return null;
            }
            finally {
                readLock.unlock();
            }
        }

        IdResult getCreateId(String guid, LongSupplier nextId) {

            Lock readLock = lock.readLock();
            // The key is derived before locking, which keeps the hashing out of the locked
            // section.
            final IdKey key = guidKeyToIdKey(guid);

            readLock.lock();
            try {
                Long id = keyToIdMap.get(key);
                if (id != null) {

                    return new IdResult(id, false);
                }
            }
            finally {
                readLock.unlock();
            }

            Lock writeLock = lock.writeLock();
            writeLock.lock();
            try {
                // Checked again because another thread may have added the key between the read
                // unlock and the write lock; without this check the same GUID could receive two
                // IDs.
                Long id = keyToIdMap.get(key);
                boolean cacheUpdated;
                if (id == null) {
                    cacheUpdated = true;
                    // The supplier runs under the write lock, so it is called at most once for
                    // each new key and blocks this type's readers while it runs.
                    id = nextId.getAsLong();
                    keyToIdMap.put(key, id);
                }
                else {
                    cacheUpdated = false;
                }
                return new IdResult(id, cacheUpdated);
            }
            finally {
                writeLock.unlock();
            }
        }

        IdResult getCreateId(List<String> guids, LongSupplier nextId) {

            Preconditions.checkArgument(guids.size() >= 2, "Invalid key count: %s", guids.size());

            Lock readLock = lock.readLock();
            readLock.lock();
            try {
                // The fast path checks only the first (object) key; if that key is mapped, the
                // related keys are neither examined nor added.
                Long id = keyToIdMap.get(guidKeyToIdKey(guids.get(0)));
                if (id != null) {
                    return new IdResult(id, false);
                }
            }
            finally {
                readLock.unlock();
            }

            Lock writeLock = lock.writeLock();
            writeLock.lock();
            try {
                List<IdKey> unmappedIdKeys = new ArrayList<>(guids.size());
                Long id = null;
                // Example: for [a, b, c] where a is unmapped, b maps to 5 and c maps to 9, id
                // becomes 5, a and c are remapped to 5, an error is logged, and the result is (5,
                // true).
                for (String guid : guids) {
                    IdKey idKey = guidKeyToIdKey(guid);
                    Long cachedId = keyToIdMap.get(idKey);
                    if (cachedId == null) {
                        unmappedIdKeys.add(idKey);
                    }
                    else if (id == null) {
                        id = cachedId;
                    }
                    else if (!id.equals(cachedId)) {
                        unmappedIdKeys.add(idKey);
                        logger.error("Keys {} map to object IDs {} and {} of type {}", guids, id, cachedId, type);
                    }
                }
                // None of the keys was mapped, so one new ID is drawn and every key is mapped to
                // it.
                if (id == null) {
                    id = nextId.getAsLong();
                }
                for (IdKey idKey : unmappedIdKeys) {
                    keyToIdMap.put(idKey, id);
                }
                return new IdResult(id, !unmappedIdKeys.isEmpty());
            }
            finally {
                writeLock.unlock();
            }
        }

        boolean shouldReload() {

            // Truncates to whole hours, so an age of 11 h 59 min gives 11 and no reload.
            long dtHours = TimeUnit.HOURS.convert(System.nanoTime() - lastLoadTime, TimeUnit.NANOSECONDS);

            return dtHours >= RELOAD_PERIOD_HOURS;
        }

        void reload() {

            long t0 = System.nanoTime();

            Lock writeLock = lock.writeLock();

            writeLock.lock();
            try {
                Map<IdKey, Long> keyToIdMap = this.keyToIdMap;
                // Drops entries that were already old at the previous reload, then marks the
                // survivors old. Only keys created by getCreateId since the previous reload are
                // still recent at this point.
                keyToIdMap.keySet().removeIf(IdKey::isOld);
                keyToIdMap.keySet().forEach(IdKey::setOld);

                for (Map.Entry<String, Long> entry : nullToEmpty(guidToObjIdMapLoader.get()).entrySet()) {

                    // Loaded keys enter as old. For a key that is already present, HashMap.put
                    // keeps the existing key object and replaces only its value, so the key's flag
                    // does not change. A created key that the loader does not return survives one
                    // reload and is removed at the next.
                    keyToIdMap.put(guidKeyToIdKey(entry.getKey(), false), entry.getValue());
                }

                // Set only after the loader succeeds, so a failed reload is retried.
                lastLoadTime = System.nanoTime();
            }
            finally {
                writeLock.unlock();
            }

            if (logger.isDebugEnabled()) {
                long dtMs = TimeUnit.MILLISECONDS.convert(System.nanoTime() - t0, TimeUnit.NANOSECONDS);
                logger.debug("Reloaded ID cache of type {} in {} ms, new size: {}", type, dtMs, keyToIdMap.size());
            }
        }

        private static IdKey guidKeyToIdKey(String guid) {
            return guidKeyToIdKey(guid, true);
        }

        private static IdKey guidKeyToIdKey(String guid, boolean recent) {
            Preconditions.checkNotNull(guid);

            byte[] guidBytes;
            byte[] utf8Guid = guid.getBytes(StandardCharsets.UTF_8);

            // For example, a 36-character ASCII GUID is 36 bytes, so it is stored as its 32-byte
            // hash instead.
            if (utf8Guid.length <= GUID_HASH_LENGTH) {
                guidBytes = utf8Guid;
            }
            else {
                Hasher hasher = GUID_HASH_FUNCTION.newHasher();
                hasher.putBytes(utf8Guid);
                guidBytes = hasher.hash().asBytes();
            }

            Preconditions.checkState(guidBytes.length <= GUID_HASH_LENGTH,
                "Unexpected GUID bytes length: %s", guidBytes.length);

            return new IdKey(guidBytes, recent);
        }
    }

    /**
     * Equality and hash depend only on the bytes, not on the recent flag, so changing the flag
     * never moves an entry within the HashMap.
     */
    private static class IdKey {

        private final byte[] key;
        /**
         * Volatile, and changed only inside reload while the write lock is held.
         */
        private volatile boolean recent;

        IdKey(byte[] key, boolean recent) {
            this.key = Preconditions.checkNotNull(key);
            this.recent = recent;
        }

        public boolean isRecent() {
            return recent;
        }

        public boolean isOld() {
            return !recent;
        }

        public void setOld() {
            recent = false;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof IdKey && Arrays.equals(key, ((IdKey)obj).key);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(key);
        }

        @Override
        public String toString() {
            // Printable ASCII bytes are shown as they are; other bytes appear as 'x' followed by
            // two hex digits, for example 0x0A becomes "x0a".
            StringBuilder buf = new StringBuilder(3 * key.length);
            for (byte b : key) {
                if (b >= 32 && b < 127) {
                    buf.append((char)b);
                }
                else {
                    int value = b & 0xFF;
                    buf.append('x');
                    if (value < 16) {
                        buf.append('0');
                    }
                    buf.append(Integer.toHexString(value));
                }
            }
            return buf.toString();
        }
    }
}
