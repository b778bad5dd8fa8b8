/*
 * Records that a datastore is backed by a NAS share, as an HV_DataStoreToNasShare node under
 * VirtualizationRoot. Its identity is the pair of the DataStore key and the NasShare key.
 * Marshalling writes each key as the OID of its end, and the combined key text as this link's own
 * OID.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class DataStoreToNasShare extends XMLNode<VirtualizationRoot> {

  private final DataStoreToNasShareKey key;

  DataStoreToNasShare(final VirtualizationRoot parent,
                      final DataStore.DataStoreKey dataStoreKey,
                      final NasShare.NasShareKey nasShareKey) throws SchemaException {
    super(parent, "HV_DataStoreToNasShare");
    this.key = new DataStoreToNasShareKey(dataStoreKey, nasShareKey);
  }

  @Override
  public DataStoreToNasShareKey getKey() {
    return key;
  }

  @Override
  protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
    super.marshallAttributes(writer);

    // Passes the key objects themselves to addAttribute, whereas the link's own OID below is
    // passed as an explicit toString result.
    addAttribute(writer, "HV_DataStore_OID",
            key.dataStoreKey);
    addAttribute(writer, "HV_NasShare_OID",
            key.nasShareKey);
    addAttribute(writer, "OID",
            key.toString());
  }

  public static class DataStoreToNasShareKey implements Key<DataStoreToNasShareKey> {

    private final DataStore.DataStoreKey dataStoreKey;
    private final NasShare.NasShareKey nasShareKey;

    public DataStoreToNasShareKey(final DataStore.DataStoreKey dataStoreKey,
                                  final NasShare.NasShareKey nasShareKey)
        throws SchemaException {

      // Both keys are required, so compareTo and toString can use them without null checks.
      if (dataStoreKey == null ||
              nasShareKey == null) {
        throw new SchemaException(
            "DataStoreToNasShare must have DataStoreKey and NasShareKey");
      }

      this.dataStoreKey = dataStoreKey;
      this.nasShareKey = nasShareKey;
    }

    @Override
    public int compareTo(final DataStoreToNasShareKey o) {
      // Sorts by NAS share first and datastore second, so links to one share sit together in
      // order; equals and hashCode take the same pair in the other order.
      final int result = this.nasShareKey.compareTo(o.nasShareKey);
      if (result != 0) return result;
      return this.dataStoreKey.compareTo(o.dataStoreKey);
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      // Uses instanceof, unlike the getClass check in DataStoreKey, so an instance of a subclass
      // can compare equal.
      if (!(o instanceof DataStoreToNasShareKey)) return false;

      final DataStoreToNasShareKey that = (DataStoreToNasShareKey) o;

      if (dataStoreKey != null ? !dataStoreKey.equals(that.dataStoreKey) : that.dataStoreKey != null)
        return false;
      if (nasShareKey != null ? !nasShareKey.equals(that.nasShareKey) : that.nasShareKey != null)
        return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = dataStoreKey != null ? dataStoreKey.hashCode() : 0;
      result = 31 * result + (nasShareKey != null ? nasShareKey.hashCode() : 0);
      return result;
    }

    @Override
    public String toString() {
      // For example, datastore key ds-1:ip1 with share key text N gives ds-1:ip1:N, so the text
      // also carries the datastore key's own colon.
      return new StringBuilder().append(dataStoreKey).append(':').append(nasShareKey).toString();
    }
  }

}
