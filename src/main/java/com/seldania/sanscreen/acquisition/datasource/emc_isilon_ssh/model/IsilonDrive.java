/*
 * Models one drive in a node bay, keyed by the owning node's logical number and the bay. Setters
 * fill its identity, size and raw status text. Three methods derive values from those fields:
 * getBlockSize picks a block length based on purpose, getStatusEnum maps the status text to a
 * fixed set of states, and isValid combines block count, serial number and status to reject
 * unusable drives. Marshalling writes the raw fields, not the derived ones, as XML attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class IsilonDrive extends XMLNode<IsilonNode>
{
  private final IsilonDriveKey key;
  /**
   * Fallback that getBlockSize returns when the block length it chose was never set.
   */
  private static final Integer DEFAULT_BLOCK_SIZE = 512;
  private Long lNum;
  private Long blocks;
  private String manufacturer;
  private String model;
  private String serialNumber;
  private String firmware;
  private String status;
  private String interfaceType;
  private String mediaType;

  private String purpose;
  private Integer logicalBlockLength;
  private Integer physicalBlockLength;

  IsilonDrive(IsilonNode parent, String bayNum)
  {
    super(parent, IsilonDrive.class.getSimpleName());
    // The node number is captured from the parent here, so the parent must already have its
    // logical number. Later changes on the parent do not alter this key.
    key = new IsilonDriveKey(parent.getLogicalNodeNum(), bayNum);
  }

  public String getInterfaceType()
  {
    return interfaceType;
  }

  public void setInterfaceType(String interfaceType)
  {
    this.interfaceType = interfaceType;
  }

  public String getMediaType()
  {
    return mediaType;
  }

  public void setMediaType(String mediaType)
  {
    this.mediaType = mediaType;
  }

  public Long getLNum()
  {
    return lNum;
  }

  public void setLNum(Long lNum)
  {
    this.lNum = lNum;
  }

  /**
   * returns the block size of the drive in bytes: the physical block length for L3 drives,
   * the logical one otherwise, and 512 when unknown
   */
  public Integer getBlockSize()
  {
    Integer blockSize;
    // Example: purpose "L3" with a physical length of 4096 and a logical length of 512 gives 4096.
    // Any other purpose, including null, uses the logical length, and if that is null the result
    // is 512.
    if ("L3".equals(purpose))
    {
      blockSize = physicalBlockLength;
    }
    else
    {
      blockSize = logicalBlockLength;
    }
    return blockSize != null ? blockSize : DEFAULT_BLOCK_SIZE;
  }

  public Long getBlocks()
  {
    return blocks;
  }

  public void setBlocks(Long blocks)
  {
    this.blocks = blocks;
  }

  public String getManufacturer()
  {
    return manufacturer;
  }

  public void setManufacturer(String manufacturer)
  {
    this.manufacturer = manufacturer;
  }

  public String getModel()
  {
    return model;
  }

  public void setModel(String model)
  {
    this.model = model;
  }

  public String getSerialNumber()
  {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber)
  {
    this.serialNumber = serialNumber;
  }

  public void setPurpose(String purpose)
  {
    this.purpose = purpose;
  }

  public void setLogicalBlockLength(Integer logicalBlockLength)
  {
    this.logicalBlockLength = logicalBlockLength;
  }

  public void setPhysicalBlockLength(Integer physicalBlockLength)
  {
    this.physicalBlockLength = physicalBlockLength;
  }

  public String getFirmware()
  {
    return firmware;
  }

  public void setFirmware(String firmware)
  {
    this.firmware = firmware;
  }

  public String getStatus()
  {
    return status;
  }

  /**
   * Maps status text to an enum state. Null gives UNMAPPED. Otherwise the text is matched
   * case-insensitively against the constant names, so "healthy" gives HEALTHY, but NO_STATS only
   * matches text spelled with the underscore.
   */
  public IsilonDriveStatus getStatusEnum()
  {
    if (status == null)
    {
      return IsilonDriveStatus.UNMAPPED;
    }
    for (IsilonDriveStatus isilonDriveStatus : IsilonDriveStatus.values())
    {
      if (status.equalsIgnoreCase(isilonDriveStatus.toString()))
      {
        return isilonDriveStatus;
      }
    }

    // Reached only when no constant name matched. Any text containing "statistics unavailable", in
    // any case, gives NO_STATS.
    if (status.toLowerCase().contains("statistics unavailable"))
    {
      return IsilonDriveStatus.NO_STATS;
    }

    return IsilonDriveStatus.UNMAPPED;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  /**
   * UNMAPPED is also the result for null or unrecognised status text, so it does not always mean a
   * reported state.
   */
  public enum IsilonDriveStatus
  {
    UNMAPPED,
    HEALTHY,
    REPLACE,
    STALLED,
    L3,
    JOURNAL,
    NEW,
    NO_STATS,
    EMPTY
  }

  /**
   * Returns false when the block count equals IsilonCommon.INVALID_LONG, the serial number is null
   * or empty, or the status maps to REPLACE, EMPTY or NO_STATS. All other statuses pass, including
   * UNMAPPED, NEW and STALLED.
   */
  public boolean isValid()
  {
    if (IsilonCommon.INVALID_LONG.equals(getBlocks()))
    {
      return false;
    }
    if (StringUtils.isEmpty(getSerialNumber()))
    {
      return false;
    }
    switch (getStatusEnum())
    {
      case REPLACE:
      case EMPTY:
      case NO_STATS:
        return false;
      default:
        return true;
    }
  }

  public String getBayNum()
  {
    return key.getBayNum();
  }

  @Override
  public IsilonDriveKey getKey()
  {
    return key;
  }

  /**
   * Orders by node number, then by bay compared as text, so bay "10" sorts before bay "9".
   * Equality and hash use both parts, and neither part may be null.
   */
  public static final class IsilonDriveKey implements Key<IsilonDriveKey>
  {
    private final Integer nodeNum;
    private final String bayNum;

    public IsilonDriveKey(Integer nodeNum, String bayNum)
    {
      this.nodeNum = nodeNum;
      this.bayNum = bayNum;
    }

    public String getBayNum()
    {
      return bayNum;
    }

    public int getNodeNum()
    {
      return nodeNum;
    }

    @Override
    public String toString()
    {
      // For example, node 3 and bay "7" give "3:7".
      return nodeNum + ":" + bayNum;
    }

    @Override
    public int compareTo(IsilonDriveKey o)
    {
      int result = nodeNum.compareTo(o.nodeNum);
      if (result != 0)
      {
        return result;
      }
      return bayNum.compareTo(o.bayNum);
    }

    @Override
    public int hashCode()
    {
      int result = nodeNum.hashCode();
      result = 31 * result + bayNum.hashCode();
      return result;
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

      IsilonDriveKey driveKey = (IsilonDriveKey) o;

      if (!nodeNum.equals(driveKey.nodeNum))
      {
        return false;
      }
      if (!bayNum.equals(driveKey.bayNum))
      {
        return false;
      }

      return true;
    }
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException
  {
    // Writes both stored block lengths and the purpose as set, rather than the value getBlockSize
    // derives, and takes the bay from the key.
    super.marshallAttributes(writer);
    addAttribute(writer, "LNum", lNum);
    addAttribute(writer, "DriveBay", getBayNum());
    addAttribute(writer, "Blocks", blocks);
    addAttribute(writer, "purpose", purpose);
    addAttribute(writer, "PhysicalBlockLength", physicalBlockLength);
    addAttribute(writer, "LogicalBlockLength", logicalBlockLength);
    addAttribute(writer, "Manufacturer", manufacturer);
    addAttribute(writer, "Model", model);
    addAttribute(writer, "SerialNumber", serialNumber);
    addAttribute(writer, "Firmware", firmware);
    addAttribute(writer, "Status", status);
    addAttribute(writer, "InterfaceType", interfaceType);
    addAttribute(writer, "MediaType", mediaType);
  }
}
