/*
 * Models an enclosure of a cluster as an "Enclosure" XML node with an ID and an optional
 * ProductMTM string, written as the ID and ProductMTM attributes. Unlike the other keys in this
 * package, its Key holds only the enclosure ID and not the cluster key.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcEnclosure extends XMLNode<IbmSvcCluster>
{
  private final Key key;
  private String productMTM;

  IbmSvcEnclosure(IbmSvcCluster parent, String id) {
    super(parent, "Enclosure");
    key = new Key(id);
  }

  @Override
  public Key getKey()
  {
    return key;
  }


  public String getProductMTM()
  {
    return productMTM;
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException
  {
    super.marshallAttributes(writer);
    addAttribute(writer, "ID", key.id);
    addAttribute(writer, "ProductMTM", productMTM);
  }

  public void setProductMTM(String productMTM) {
    this.productMTM = productMTM;
  }

  public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key>
  {
    private final String id;


    public Key(String id)
    {
      this.id = id;
    }

    @Override
    public int compareTo(Key o)
    {
      // Orders by plain string comparison of the ID, so "10" comes before "2"; the ID must be
      // non-null.
      return id.compareTo(o.id);
    }

    @Override
    public String getKeyValue()
    {
      return id;
    }
  }
}
