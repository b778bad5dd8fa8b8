/*
 * Builds a sorted map from storage key to a subclass-defined element, calling createElement once
 * for each storage in a storage root. The map's key set serves as the summary keys, and getElement
 * looks up the element for one key.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.context;

import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("nls")
public abstract class MultiElementFoundationSummaryData<ELEM> implements FoundationSummaryData<Storage.StorageKey>
{
   /**
    * A TreeMap keeps getKeys in the natural order of the storage keys.
    */
   private final Map<Storage.StorageKey,ELEM> entries = new TreeMap<>();

   public MultiElementFoundationSummaryData()
   {

   }

   public MultiElementFoundationSummaryData(StorageRoot root) 
   {
      setOdata(root);
   }
   
   /**
    * Entries are added without clearing earlier ones, and a storage with an existing key replaces
    * that key's element.
    */
   public void setOdata(StorageRoot root){
      for(Storage storage : root.getStorages().values()){
         entries.put(storage.getKey(), createElement(storage));
      }
   }

   /**
    * Create the element matching the given ODATA storage element. Called once for every storage element.
    * @param storage ODATA storage element.
    * @return mapped element.
    */
   protected abstract ELEM createElement(Storage storage);

   @Override
   public Collection<Storage.StorageKey> getKeys()
   {
      // Returns the map's live key view, so storages added by later setOdata calls also appear in
      // it.
      return entries.keySet();
   }

   public ELEM getElement(Storage.StorageKey key)
   {
      // Returns null when no storage with this key was loaded.
      return entries.get(key);
   }
}
