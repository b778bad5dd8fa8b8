/*
 * Models one image of a mirror on an array, keyed by the array's key, the mirror view name and the
 * image UID. The node refers to other mirror images by key only: one optional primary reference
 * and a sorted set of secondary references. marshallAttributes writes the mirror's own values and
 * the primary key; marshallChildren lists the secondary keys by their string form.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

public final class ClariionMirror extends XMLNode<ClariionInstance> {

	private final MirrorKey key;

	private String storageUID;

	private String volumeUID;

	private MirrorKey primaryKeyRef;

	/**
	 * A TreeSet orders by MirrorKey.compareTo: name, then image UID, then array serial. Keys that
	 * compare equal there are kept once, and a key with a null name, image UID or serial makes the
	 * comparison throw.
	 */
	private final Set<MirrorKey> secondaryKeyRefs = new TreeSet<>();

	/**
	 * A Boolean so that null can stand for "not known", distinct from true and false.
	 */
	private Boolean isSynchronous;

	private String imageCondition;

	/**
	 * Null name or image UID is rejected, but empty strings are accepted. Because the key includes
	 * the parent's key, the same name and image UID on two arrays give two different keys.
	 */
	public ClariionMirror(ClariionInstance parent, String mirrorViewName, String imageUID) throws SchemaException {
		super(parent, "Mirror");

		if (mirrorViewName == null) {
			throw new SchemaException(getNodeName() + " Type requires non-null MirrorView Name");
		}

		if (imageUID == null) {
			throw new SchemaException(getNodeName() + " Type requires non-null image UID");
		}


		key = new MirrorKey(parent.getKey(), mirrorViewName, imageUID);
	}

	@Override
	public MirrorKey getKey() {
		return key;
	}

	@Override
	public final String toString() {
		return "mirror " + getKey();
	}

	public String getName() {
		return getKey().getMirrorViewName();
	}

	public String getVolumeUID() {
		return volumeUID;
	}

	public String getStorageUID() {
		return storageUID;
	}

	public void setStorageUID(String storageUID) {
		this.storageUID = storageUID;
	}

	public void setVolumeUID(String volumeUID) {
		this.volumeUID = volumeUID;
	}

	public MirrorKey getPrimaryKeyRef() {
		return primaryKeyRef;
	}

	public void setPrimaryKeyRef(MirrorKey primaryKeyRef) {
		this.primaryKeyRef = primaryKeyRef;
	}

	public Set<MirrorKey> getSecondaryKeyRefs() {
		return secondaryKeyRefs;
	}

	public Boolean isSynchronous() {
		return isSynchronous;
	}

	public void setSynchronous(Boolean synchronous) {
		isSynchronous = synchronous;
	}

	public String getImageCondition() {
		return imageCondition;
	}

	public void setImageCondition(String imageCondition) {
		this.imageCondition = imageCondition;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		// Name and image UID come from the key, since the key is their only store.
		addAttribute(writer, "name", getKey().getMirrorViewName());
		addAttribute(writer, "imageUID", getKey().getImageUID());
		addAttribute(writer, "synchronous", isSynchronous);
		addAttribute(writer, "imageCondition", imageCondition);

		// Passed as the key object rather than a string; it is null until setPrimaryKeyRef is
		// called.
		addAttribute(writer, "primaryKey", primaryKeyRef);
		addAttribute(writer, "storageUID", storageUID);
		addAttribute(writer, "volumeUID", volumeUID);
	}

	/**
	 * Unlike the meta LUN block, the "SecondaryMirrorRefs" wrapper is written even when the set is
	 * empty, as an open tag followed directly by its close tag.
	 */
	@Override
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		String nodeName = "SecondaryMirrorRefs";
		addTabulation(writer, tabs);
		writer.append("<").append(nodeName).append(">").append(lineSeperator);

		// Entries come out in TreeSet order; each key attribute is MirrorKey.toString, for example
		// serial "SN1", name "mvA" and image "U1" give key="SN1:mvA:U1".
		for (MirrorKey key : secondaryKeyRefs) {
			addTabulation(writer, tabs + 1);
			writer.append("<SecondaryMirrorRef key=\"");
			writer.append(key.toString());
			writer.append("\" />").append(lineSeperator);
		}

		addTabulation(writer, tabs);
		writer.append("</").append(nodeName).append(">").append(lineSeperator);
	}


	/**
	 * Equality and hashing use all three parts and tolerate nulls; ordering compares name, then
	 * image UID, then the array key, and throws NullPointerException if any compared part is null.
	 */
	public final static class MirrorKey implements Key<MirrorKey> {

		private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;

		private final String mirrorViewName;
		private final String imageUID;

		public MirrorKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String mirrorViewName, String imageUID) {
			this.clariionInstanceKey = clariionInstanceKey;
			this.mirrorViewName = mirrorViewName;
			this.imageUID = imageUID;
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			MirrorKey that = (MirrorKey) o;

			if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null)
				return false;
			if (mirrorViewName != null ? !mirrorViewName.equals(that.mirrorViewName) : that.mirrorViewName != null)
				return false;
			if (imageUID != null ? !imageUID.equals(that.imageUID) : that.imageUID != null) return false;

			return true;
		}

		@Override
		public final int hashCode() {
			// Mixes the three parts with multiplier 29: hash of array key h1, name h2 and image h3
			// give (29 * h1 + h2) * 29 + h3, with any null part counted as 0.
			int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
			result = 29 * result + (mirrorViewName != null ? mirrorViewName.hashCode() : 0);
			result = 29 * result + (imageUID != null ? imageUID.hashCode() : 0);
			return result;
		}

		@Override
		public int compareTo(MirrorKey otherKey) {
			// Name comes first in the ordering so keys from different arrays sort together by
			// mirror name before the array is considered.
			int i = mirrorViewName.compareTo(otherKey.mirrorViewName);
			if (i != 0) return i;

			i = imageUID.compareTo(otherKey.imageUID);
			if (i != 0) return i;

			return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
		}

		/**
		 * Joins serial, name and image UID with colons; this string is what marshallChildren
		 * writes as each secondary reference.
		 */
		@Override
		public String toString() {
			return clariionInstanceKey.toString() + ":" + mirrorViewName + ":" + imageUID;
		}

		public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
			return clariionInstanceKey;
		}

		public String getMirrorViewName() {
			return mirrorViewName;
		}

		public String getImageUID() {
			return imageUID;
		}
	}
}
