/*
 * Holds the sizes of one named file system under a cluster, keyed by name, as three nullable Long
 * figures for total, used and available space. Setters fill the figures, and marshalling writes
 * the name and all three as attributes after the base attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class IsilonFileSystem extends XMLNode<IsilonCluster>
{
  private final IsilonFileSystemKey key;
  /**
   * Each figure stays null until its setter is called, so a missing value is never read as zero
   * here.
   */
  private Long totalK;
  private Long usedK;
  private Long availableK;

  /**
   * The name is fixed in the key at construction, so it cannot change after the file system is
   * stored in a map.
   */
  IsilonFileSystem(IsilonCluster parent, String name)
  {
    super(parent, IsilonFileSystem.class.getSimpleName());
    key = new IsilonFileSystemKey(name);
  }

  @Override
  public IsilonFileSystemKey getKey()
  {
    return key;
  }

  public Long getTotalK()
  {
    return totalK;
  }

  public void setTotalK(Long totalK)
  {
    this.totalK = totalK;
  }

  public Long getUsedK()
  {
    return usedK;
  }

  public void setUsedK(Long usedK)
  {
    this.usedK = usedK;
  }

  public Long getAvailableK()
  {
    return availableK;
  }

  public void setAvailableK(Long availableK)
  {
    this.availableK = availableK;
  }

  /**
   * Order, equality and hash use the name alone, so two file systems with the same name share one
   * map entry. The name must be non-null, or compareTo, hashCode and equals will throw.
   */
  public static final class IsilonFileSystemKey implements Key<IsilonFileSystemKey>
  {
    private final String name;

    public IsilonFileSystemKey(String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return name;
    }

    @Override
    public String toString()
    {
      return name;
    }

    @Override
    public int compareTo(IsilonFileSystemKey o)
    {
      return name.compareTo(o.name);
    }

    @Override
    public int hashCode()
    {
      return name.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o)
      {
        return true;
      }
      if (o == null || getClass() != o.getClass())
      {
        return false;
      }

      IsilonFileSystemKey fsKey = (IsilonFileSystemKey) o;

      if (!name.equals(fsKey.name))
      {
        return false;
      }

      return true;
    }
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException
  {
    super.marshallAttributes(writer);
    // Passes the key object itself, whose toString returns the plain name.
    addAttribute(writer, "Name", getKey());
    addAttribute(writer, "TotalK", totalK);
    addAttribute(writer, "UsedK", usedK);
    addAttribute(writer, "AvailableK", availableK);
  }
}
