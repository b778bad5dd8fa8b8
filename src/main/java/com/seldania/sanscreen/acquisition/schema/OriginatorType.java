package com.seldania.sanscreen.acquisition.schema;

import java.util.Objects;

/**
 * This class describes the type of content being provided along with an originator ID.
 */
public class OriginatorType extends PCData {

	/**
	 * Constructor
	 * @param pcdata the originator type
	 */
	public OriginatorType(String pcdata) {
		super("OriginatorType", pcdata);
	}

	/**
	 * Equality and hash use only the text; the node name is not involved. Two null texts compare
	 * equal.
	 */
	@Override
	public int hashCode() {
	    return Objects.hash(getPCData());
	}

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof OriginatorType)) {
            return false;
        }

        OriginatorType originatorType = (OriginatorType) obj;
        return Objects.equals(getPCData(), originatorType.getPCData());
    }
}
