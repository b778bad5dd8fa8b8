/*
 * Holds the capacity figures for one named disk pool under a cluster, as an XML node keyed by the
 * pool name. Setters fill four nullable Long byte counts. The IsilonCapacityPool accessors return
 * those same values, and hasAllCapacities reports whether every one of them has been set. When the
 * pool is marshalled, it writes its name and the four counts as attributes after whatever the base
 * class writes.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class IsilonDiskPool extends XMLNode<IsilonCluster> implements IsilonCapacityPool
{
  /**
   * Fixed at construction, so a pool's name cannot change after it has been stored in a map under
   * this key.
   */
  private final IsilonDiskPoolKey key;

  /**
   * Each capacity stays null until its setter is called, so null means the figure was not
   * reported, not that it is zero.
   */
  private Long totalCapacityBytes;
  private Long freeCapacityBytes;
  private Long availableCapacityBytes;
  private Long vhsCapacityBytes;

  public IsilonDiskPool(IsilonCluster parent, String name)
  {
    super(parent, IsilonDiskPool.class.getSimpleName());
    key = new IsilonDiskPoolKey(name);
  }

  @Override
  public IsilonDiskPoolKey getKey()
  {
    return key;
  }

  public Long getTotalCapacityBytes()
  {
    return totalCapacityBytes;
  }

  public void setTotalCapacityBytes(Long totalCapacityBytes)
  {
    this.totalCapacityBytes = totalCapacityBytes;
  }

  public Long getFreeCapacityBytes()
  {
    return freeCapacityBytes;
  }

  public void setFreeCapacityBytes(Long freeCapacityBytes)
  {
    this.freeCapacityBytes = freeCapacityBytes;
  }

  public Long getAvailableCapacityBytes()
  {
    return availableCapacityBytes;
  }

  public void setAvailableCapacityBytes(Long availableCapacityBytes)
  {
    this.availableCapacityBytes = availableCapacityBytes;
  }

  public Long getVhsCapacityBytes()
  {
    return vhsCapacityBytes;
  }

  public void setVhsCapacityBytes(Long vhsCapacityBytes)
  {
    this.vhsCapacityBytes = vhsCapacityBytes;
  }

  @Override
  public boolean hasAllCapacities()
  {
    // True only when all four figures are non-null. For example, a pool with total and free set
    // but VHS still null returns false.
    return totalCapacityBytes != null && freeCapacityBytes != null && availableCapacityBytes != null && vhsCapacityBytes != null;
  }

  /**
   * The interface accessors delegate to the bean getters, so both names always return the same
   * stored value.
   */
  @Override
  public Long getAvailableBytes()
  {
    return getAvailableCapacityBytes();
  }

  @Override
  public Long getVirtualHotSpareBytes()
  {
    return getVhsCapacityBytes();
  }

  @Override
  public Long getTotalBytes()
  {
    return getTotalCapacityBytes();
  }

  @Override
  public Long getFreeBytes()
  {
    return getFreeCapacityBytes();
  }

  /**
   * Order, equality and hash all use the name alone, so two pools with the same name map to the
   * same entry. The name must be non-null, or compareTo, hashCode and equals will throw.
   */
  public static final class IsilonDiskPoolKey implements Key<IsilonDiskPoolKey>
  {
    private final String name;

    public IsilonDiskPoolKey(String name)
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
      return getName();
    }

    @Override
    public int compareTo(IsilonDiskPoolKey o)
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

      IsilonDiskPoolKey isilonDiskPoolKey = (IsilonDiskPoolKey) o;

      if (!name.equals(isilonDiskPoolKey.name))
      {
        return false;
      }

      return true;
    }
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException
  {
    // Base attributes come first, then the pool's own attributes in a fixed order of name, total,
    // free, available and VHS.
    super.marshallAttributes(writer);
    addAttribute(writer, "Name", key.getName());
    addAttribute(writer, "Total", totalCapacityBytes);
    addAttribute(writer, "Free", freeCapacityBytes);
    addAttribute(writer, "Available", availableCapacityBytes);
    addAttribute(writer, "VHS", vhsCapacityBytes);
  }
}
