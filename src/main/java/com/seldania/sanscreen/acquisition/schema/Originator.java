package com.seldania.sanscreen.acquisition.schema;

/**
 * This class links an originator ID to content being provided with its OriginatorType
 */
public class Originator extends PCData {

	/**
	 * Constructor
	 * @param originatorID - the originatorID of the element
	 */
	public Originator(long originatorID) {
		super("Originator", Long.toString(originatorID));
	}

	/**
	 * @return a unique identifier that identifies the instance of an authorized entity that originated the events in a SAN Screen schema file
	 */
	public long getOriginatorID() {
		// The text always comes from Long.toString in the constructor, so parsing gives back the
		// same ID.
		return Long.parseLong(getPCData());
	}
}
