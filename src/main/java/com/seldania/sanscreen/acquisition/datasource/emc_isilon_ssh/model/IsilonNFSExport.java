/*
 * Represents one NFS export rule of a cluster, keyed by rule ID, with path, comment, options,
 * default permission and a validity flag that starts as true. Five client lists arrive as
 * comma-separated strings. Each setter replaces its set with the trimmed, deduplicated entries,
 * held in sorted order. Marshalling writes the scalar fields as attributes, then writes each
 * non-empty client set as a child element listing Client entries.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

public class IsilonNFSExport extends XMLNode<IsilonCluster>
{
  private final IsilonNFSExportKey key;
  private String path;
  private String comment;
  private String options;
  /**
   * Starts as true, and only setValid changes it.
   */
  private boolean valid = true;
  private String defaultPermission;

  /**
   * TreeSets keep entries sorted and unique, so clients are written in alphabetical order whatever
   * order they arrived in. The getters return these same final sets, so a caller's changes show up
   * in the export's output.
   */
  private final Set<String> clientSet;
  private final Set<String> rootClientSet;
  private final Set<String> readOnlyClientSet;
  private final Set<String> readWriteClientSet;
  private final Set<String> unresolvedClientSet;

  IsilonNFSExport(IsilonCluster parent, String ruleID)
  {
    super(parent, IsilonNFSExport.class.getSimpleName());
    key = new IsilonNFSExportKey(ruleID);
    clientSet = new TreeSet<>();
    rootClientSet = new TreeSet<>();
    readOnlyClientSet = new TreeSet<>();
    readWriteClientSet = new TreeSet<>();
    unresolvedClientSet = new TreeSet<>();
  }

  @Override
  public IsilonNFSExportKey getKey()
  {
    return key;
  }

  public String getRuleID()
  {
    return getKey().getRuleId();
  }

  public String getPath()
  {
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public String getDefaultPermission()
  {
    return defaultPermission;
  }

  public void setDefaultPermission(String defaultPermission)
  {
    this.defaultPermission = defaultPermission;
  }

  public String getOptions()
  {
    return options;
  }

  public void setOptions(String options)
  {
    this.options = options;
  }

  /**
   * Clears the target first, so each call replaces earlier contents, and null input leaves the set
   * empty. Example: " b, a,-,,a " gives {a, b}, because entries are trimmed, empty pieces and a
   * lone dash are dropped, and the repeated a is stored once.
   */
  private void parseAndAddToClientSet(String clients, Set<String> clientSet)
  {
    clientSet.clear();
    if (clients != null)
    {
      for (String s : clients.split(","))
      {
        s = s.trim();
        if (!s.isEmpty() && !"-".equals(s))
        {
          clientSet.add(s);
        }
      }
    }
  }

  public void setClients(String clients)
  {
    parseAndAddToClientSet(clients, clientSet);
  }

  public void setRootClients(String rootClients)
  {
    parseAndAddToClientSet(rootClients, rootClientSet);
  }

  public void setReadOnlyclients(String readOnlyclients)
  {
    parseAndAddToClientSet(readOnlyclients, readOnlyClientSet);
  }

  public void setReadWriteclients(String readWriteclients)
  {
    parseAndAddToClientSet(readWriteclients, readWriteClientSet);
  }

  public void setUnresolvedclients(String unresolvedclients)
  {
    parseAndAddToClientSet(unresolvedclients, unresolvedClientSet);
  }

  public Set<String> getClientSet()
  {
    return clientSet;
  }

  public Set<String> getRootClientSet()
  {
    return rootClientSet;
  }

  public Set<String> getReadOnlyClientSet()
  {
    return readOnlyClientSet;
  }

  public Set<String> getReadWriteClientSet()
  {
    return readWriteClientSet;
  }

  public Set<String> getUnresolvedClientSet()
  {
    return unresolvedClientSet;
  }

  public void setValid(boolean valid)
  {
    this.valid = valid;
  }

  public boolean isValid()
  {
    return valid;
  }

  /**
   * Order, equality and hash use the rule ID alone, compared as a string, so "10" sorts before
   * "2". The ID must be non-null, or these methods will throw.
   */
  public static final class IsilonNFSExportKey implements Key<IsilonNFSExportKey>
  {
    private final String ruleId;

    public IsilonNFSExportKey(String ruleId)
    {
      this.ruleId = ruleId;
    }

    public String getRuleId()
    {
      return ruleId;
    }

    @Override
    public String toString()
    {
      return getRuleId();
    }

    @Override
    public int compareTo(IsilonNFSExportKey o)
    {
      return ruleId.compareTo(o.ruleId);
    }

    @Override
    public int hashCode()
    {
      return ruleId.hashCode();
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

      IsilonNFSExportKey isilonNFSExportKey = (IsilonNFSExportKey) o;

      if (!ruleId.equals(isilonNFSExportKey.ruleId))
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
    addAttribute(writer, "RuleID", getKey().getRuleId());
    addAttribute(writer, "Path", path);
    addAttribute(writer, "Comment", comment);
    addAttribute(writer, "Options", options);
    addAttribute(writer, "Valid", Boolean.valueOf(valid));
    addAttribute(writer, "DefaultPermission", defaultPermission);
  }

  @Override
  protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException
  {
    // Base children come first, then the five client groups in a fixed order.
    super.marshallChildren(writer, tabs);
    marshallClients(writer, tabs, "Clients", clientSet);
    marshallClients(writer, tabs, "RootClients", rootClientSet);
    marshallClients(writer, tabs, "ReadOnlyClients", readOnlyClientSet);
    marshallClients(writer, tabs, "ReadWriteClients", readWriteClientSet);
    marshallClients(writer, tabs, "UnresolvedClients", unresolvedClientSet);
  }

  /**
   * An empty set writes nothing, not even the wrapper element. For example, RootClients holding
   * {h1} writes an opening RootClients line at the given indent, one Client line for h1 indented
   * one level deeper, and a closing line at the given indent.
   */
  protected final void marshallClients(Writer writer, int tabs, String nodeName, Set<String> clientSet) throws IOException, SchemaException
  {
    if (!clientSet.isEmpty())
    {
      addTabulation(writer, tabs);
      writer.append("<").append(nodeName).append(">").append(lineSeperator);
      for (String client : clientSet)
      {
        addTabulation(writer, tabs + 1);
        writer.append("<Client name=\"").append(client).append("\" />").append(lineSeperator);
      }
      addTabulation(writer, tabs);
      writer.append("</").append(nodeName).append(">").append(lineSeperator);
    }
  }
}
