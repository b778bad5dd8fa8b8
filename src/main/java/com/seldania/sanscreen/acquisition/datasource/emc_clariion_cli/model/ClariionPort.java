/*
 * Model node for one port of a storage processor, keyed by the processor's key plus a non-negative
 * index. Node UID, port UID and status are optional strings set after construction, and all four
 * values are written as XML attributes. PortKey supplies the equality, hashing and ordering used
 * to store ports in ClariionPorts, and the "processor:index" text that toString shows.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public final class ClariionPort extends XMLNode<ClariionStorageProcessor>
{
	private final PortKey key;

	private String nodeUID = null;

	private String portUID = null;

	/**
	 * Feeds only the portIndex attribute; getIndex reads the same number from the key.
	 */
	private Integer portIndex = null;

	private String status;

	protected ClariionPort(final ClariionStorageProcessor parent, final int portIndex) throws SchemaException
	{
		super(parent, "Port");

		// A negative index is rejected before the key is built, so every PortKey made here has an
		// index of zero or more.
		if (portIndex < 0)
		{
			throw new SchemaException(this.getNodeName() + " Type requires non-negative index");
		}

		this.portIndex = portIndex;
		this.key = new PortKey(parent.getKey(), portIndex);
	}

	@Override
	public final PortKey getKey()
	{
		return this.key;
	}

	@Override
	public final String toString()
	{
		return "port " + this.getKey();
	}

	public int getIndex()
	{
		return this.getKey().getIndex();
	}

	public String getNodeUID()
	{
		return this.nodeUID;
	}

	public void setNodeUID(String nodeUID)
	{
		this.nodeUID = nodeUID;
	}

	public String getPortUID()
	{
		return this.portUID;
	}

	public void setPortUID(String portUID)
	{
		this.portUID = portUID;
	}

	public String getStatus()
	{
		return this.status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException
	{
		this.addAttribute(writer, "portIndex", this.portIndex);
		this.addAttribute(writer, "portUID", this.portUID);
		this.addAttribute(writer, "nodeUID", this.getNodeUID());
		this.addAttribute(writer, "status", this.status);
	}

	public static final class PortKey implements Key<PortKey>
	{
		private final ClariionStorageProcessor.StorageProcessorKey storageProcessorKey;

		private final int index;

		public PortKey(
				final ClariionStorageProcessor.StorageProcessorKey storageProcessorKey, final int index)
		{
			this.storageProcessorKey = storageProcessorKey;
			this.index = index;
		}

		@Override
		public final boolean equals(final Object o)
		{
			if (this == o)
			{
				return true;
			}
			if ((o == null) || (this.getClass() != o.getClass()))
			{
				return false;
			}

			final PortKey that = (PortKey) o;

			if (this.storageProcessorKey != null
					? !this.storageProcessorKey.equals(that.storageProcessorKey)
					: that.storageProcessorKey != null)
			{
				return false;
			}
			if (this.index != that.index)
			{
				return false;
			}

			return true;
		}

		@Override
		public final int hashCode()
		{
			int result = (this.storageProcessorKey != null ? this.storageProcessorKey.hashCode() : 0);
			// For example, a processor hash of 3 and index 2 give 29*3+2 = 89; a null processor
			// key contributes 0.
			result = 29 * result + this.index;
			return result;
		}

		@Override
		public int compareTo(final PortKey otherKey)
		{
			// Index goes first and sorts in descending order: this 1 against other 4 gives 3, so
			// the higher index comes first. Ties fall to the processor key, which is dereferenced
			// here, whereas equals and hashCode accept a null one.
			final int i = otherKey.index - this.index;

			if (i != 0)
			{
				return i;
			}

			return this.storageProcessorKey.compareTo(otherKey.getStorageProcessorKey());
		}

		@Override
		public String toString()
		{
			return this.storageProcessorKey.toString() + ":" + this.index;
		}

		public ClariionStorageProcessor.StorageProcessorKey getStorageProcessorKey()
		{
			return this.storageProcessorKey;
		}

		public int getIndex()
		{
			return this.index;
		}
	}
}
