/*
 * Identifies a director within one Symmetrix instance by a canonical id made of the type prefix, a
 * hyphen and a three-character zero-padded symbolic id. Keys come from a parsed raw id, from an
 * explicit type and symbolic, or from a definition that must agree with both. updateKey merges
 * keys for the same director and fills in the type and formatted id that a reference lacked.
 * Equality, hashing and ordering use only the instance key and canonical id, and updateKey changes
 * neither, so a merge never moves a key in a map or set.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;

public final class SymDirectorKey implements Key<SymDirectorKey> {
	private final SymmetrixInstance.SymKey symmetrixInstanceKey;
	/**
	 * Set for keys built from a director definition; once true, it stays true through updateKey.
	 */
	private boolean fromDefinition;
	private final String canonicalId;
	/**
	 * The raw id with its number padded; null for keys built from type and symbolic until a merge
	 * supplies one.
	 */
	private String formattedId;
	private SymmetrixDirector.Type type;
	/**
	 * True when the type was given explicitly rather than only derived from the raw id's prefix;
	 * explicit types must agree when keys merge.
	 */
	private boolean typeWasSupplied;
	private final String symbolic;

	// This constructor should not be called directly.
	SymDirectorKey(SymmetrixInstance.SymKey symmetrixInstanceKey, boolean fromDefinition,
							 String canonicalId, String formattedId, SymmetrixDirector.Type type,
							 String symbolic, boolean typeWasSupplied) {

		this.symmetrixInstanceKey = symmetrixInstanceKey;
		this.fromDefinition = fromDefinition;
		this.canonicalId = canonicalId;
		this.formattedId = formattedId;
		this.type = type;
		this.symbolic = symbolic;
		this.typeWasSupplied = typeWasSupplied;
	}

	/**
	 * Splits the raw id at the hyphen. Anything other than exactly two parts, or a prefix with no
	 * known type, throws. For a prefix part p and number part 7A, symbolic becomes 07A,
	 * formattedId becomes p-07A, and canonicalId is the type's prefix string followed by -07A.
	 */
	public static SymDirectorKey createReferenceKeyFromRawId(SymmetrixInstance.SymKey symmetrixInstanceKey, String rawId) {

		String[] parts = rawId.split("[\\-]");

		if (parts.length == 2) {
			SymmetrixDirector.Type type = SymmetrixDirector.Type.lookupByPrefix(parts[0]);
			if (type != SymmetrixDirector.Type.UNKNOWN) {
				String properlyFormatedDirectorSymbolicId = formatDirectorSymbolicId(parts[1]);
				String actualId =  parts[0] + "-" + properlyFormatedDirectorSymbolicId;
				String canonicalId = type.getPrefixString() +  "-" + properlyFormatedDirectorSymbolicId;
				return new SymDirectorKey(symmetrixInstanceKey, false, canonicalId, actualId, type, properlyFormatedDirectorSymbolicId, false);
			}
		}
		throw new IllegalArgumentException("Malformed director rawId: " + rawId);
	}

	/**
	 * Builds a reference key whose type counts as supplied. formattedId stays null because there
	 * is no raw id, and a type without a prefix string throws.
	 */
	public static SymDirectorKey createReferenceKeyFromTypeAndSymbolic(SymmetrixInstance.SymKey symmetrixInstanceKey,
														  SymmetrixDirector.Type type,
														  String symbolic) {
		String prefix = type.getPrefixString();
		if (prefix == null)
			throw new IllegalArgumentException("Unsupported director type for SymmetrixDirectorKey: " + type.getDisplayString());

		String properlyFormatedDirectorSymbolicId = formatDirectorSymbolicId(symbolic);
		String directorIdent = prefix + "-" + properlyFormatedDirectorSymbolicId;
		return new SymDirectorKey(symmetrixInstanceKey, false, directorIdent, null,
				type, properlyFormatedDirectorSymbolicId, true);
	}

	/**
	 * Parses rawId, then requires that its type and padded symbolic match the given ones. For
	 * example, symbolic 7A matches a number part of 07A, since both pad to 07A.
	 */
	public static SymDirectorKey createDefintionKey(SymmetrixInstance.SymKey symmetrixInstanceKey,
													String rawId, SymmetrixDirector.Type type, String symbolic) {

		SymDirectorKey key = createReferenceKeyFromRawId(symmetrixInstanceKey, rawId);
		String formattedSymbolic = formatDirectorSymbolicId(symbolic);
		if (key.getType() == type &&
				key.symbolic.equals(formattedSymbolic)) {
			return new SymDirectorKey(symmetrixInstanceKey, true,
									  key.canonicalId, key.formattedId,
					 				  type, formattedSymbolic, true);
		}

		throw new IllegalArgumentException("Mismatched Director key definition; rawId = " + rawId +
										   "; type = " + type.getDisplayString() +
		 								   "; symbolic = " + symbolic);
	}

	/**
	 * Any conflict throws: two definitions, unequal keys, differing non-null formatted ids, or
	 * differing explicit types. Otherwise the explicit type and the formatted id that this key
	 * lacks are taken from updateKey.
	 */
	public void updateKey(SymDirectorKey updateKey) {
		if (isFromDefinition() && updateKey.isFromDefinition()) {
			throw new IllegalArgumentException("Attempt to merge two Director definition keys. " +
											   canonicalId +  " and " + updateKey.canonicalId);
		}

		if (!equals(updateKey)) {
			throw new IllegalArgumentException("Attempt to merge to non-equal Director keys. " +
											   canonicalId + " vs. " + updateKey.canonicalId);
		}

		if (formattedId !=  null && updateKey.formattedId != null && !formattedId.equals(updateKey.formattedId))
			throw new IllegalArgumentException("Attempt to merge to Director keys with different formattedId. " +
											   formattedId + " vs. " + updateKey.formattedId);

		if  (typeWasSupplied) {
			if (updateKey.typeWasSupplied && type != updateKey.type) {
				throw new IllegalArgumentException("Attempt to merge to Director keys with different explicit types. " +
												   canonicalId +
												   "; this type = " + type.getDisplayString() +
												   "; update type = " + updateKey.type.getDisplayString());
			}

		} else if (updateKey.typeWasSupplied) {
			type = updateKey.type;
			typeWasSupplied = true;
		}


		// ignore variances on formattedId; just update our value based on the update value
		if (formattedId ==  null)
			formattedId = updateKey.formattedId;

		// A merge of a reference with a definition, in either order, leaves a definition key.
		fromDefinition = fromDefinition || updateKey.fromDefinition;
	}

	/**
	 * The number is 1-based. For 17, c = 32 / 16 = 2 and num = 1, giving 1B, padded to 01B. For
	 * 16, c = 1 and the remainder 0 becomes 16, giving 16A. Numbers below 1 or above 128 index
	 * outside the letter string and throw StringIndexOutOfBoundsException.
	 */
	public static String extractDirectorIdentFromDirectorNum(int director_num, SymmetrixDirector director)throws NumberFormatException  {

		SymmetrixDirector.Type directorType =  director.getTypeEnum();
		
		// Each letter covers sixteen director numbers, starting at 1
  		int c = (director_num + 15) / 16;
		int num = director_num % 16;
		if (num == 0) {
			num = 16;
		}
		// Shifting one down because arrays are zero base;
		String l = "ABCDEFGH";
    
		return directorType.getPrefixString() + "-"+ formatDirectorSymbolicId(Integer.toString(num) +"ABCDEFGH".charAt(c -1));

    
	}

	/**
	 * Zero-pads one or two characters to three, so 7 becomes 007 and 7A becomes 07A. Any length
	 * other than 1 to 3 throws.
	 */
	private static String formatDirectorSymbolicId(String symbolic) {
		String formatedId;
		if (symbolic.length() == 1) {
			formatedId = "00" + symbolic;			
		} else if (symbolic.length() == 2) {
			formatedId = "0" + symbolic;
		} else {
			if (symbolic.length() == 3) {
				formatedId = symbolic;
			} else {
				throw new IllegalArgumentException("Uknown Director id: " + symbolic);
			}
		}
		return formatedId;
	}

	public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
		return symmetrixInstanceKey;
	}

		/**
		 * The canonical CLI ID (same as the rawId, except the 'type' portion is expanded to
		 * the full prefix, and the rest of the numeric ID portion is zero-added so that it's
		 * three characters long).
		 * @return The canonical directed ID reference, such as IM-001D
		 */
		public String getCanonicalId() {
			return canonicalId;
		}

    public String getSymbolic() {
        return symbolic;
    }

    public SymmetrixDirector.Type getType() {
        return type;
    }

    public boolean isFromDefinition() {
		return fromDefinition;
	}

	public String getFormattedId() {
		return formattedId;
	}

	public boolean typeWasSupplied() {
		return typeWasSupplied;
	}


	/**
	 * Type, formatted id and flags are ignored, so a reference key and a definition key for the
	 * same director are equal and can be merged.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SymDirectorKey that = (SymDirectorKey) o;

		if (symmetrixInstanceKey != null ? !symmetrixInstanceKey.equals(that.symmetrixInstanceKey) : that.symmetrixInstanceKey != null)
			return false;
		if (canonicalId != null ? !canonicalId.equals(that.canonicalId) : that.canonicalId != null)
			return false;

		return true;
	}

	@Override
	public final int hashCode() {
		int result = symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode() : 0;
		result = 29 * result + (canonicalId != null ? canonicalId.hashCode() : 0);
		return result;
	}

	@Override
	public int compareTo(SymDirectorKey otherKey) {
		int i = canonicalId.compareTo(otherKey.canonicalId);
		if (i != 0)
			return i;
		
		return symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey);
	}

	@Override
	public String toString() {
		return symmetrixInstanceKey.toString() + ":" + canonicalId;
	}

}
