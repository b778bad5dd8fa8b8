package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.NodeMap;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

public abstract class BrocadeCollection<P, K extends Key, N extends XMLNode> extends NodeMap <P, K, N> {

    protected BrocadeCollection(P parent) {
        super(parent);
    }

    /**
     * If the key is already present, the existing item is returned and the argument is discarded.
     * Callers must use the returned object.
     */
    public N addOrGetItem(N item) {
        return put((K) item.getKey(), item);
    }

    /**
     * Removes oldItem and stores newItem under its own key, even if that key is already present.
     */
    public N replace(N oldItem, N newItem) {
        // super.put is called directly to bypass the keep-first rule in put.
        remove(oldItem.getKey());
        super.put((K) newItem.getKey(), newItem);
        return newItem;
    }

    /**
     * We overwrite put(Key, Node) to not overwrite the present values in map
     */
    @Override
    public N put(K key, N value) {
        // The first value stored under a key wins. Later puts with the same key return that
        // original value.
        if (containsKey(key))
            return get(key);
        else
            super.put(key, value);
        {
            return value;
        }
    }

}
