/*
 * A path element list, extending FcPathElementList, that also carries the WWN strings of the
 * path's source and target ends. The copy constructor copies the elements through the superclass
 * and then both WWNs.
 */
package com.seldania.sanscreen.server.dr.Replica;

import com.seldania.sanscreen.server.logical.algorithm.FcPathElementList;

public class ReplicaPathElementList extends FcPathElementList{
	
	private static final long serialVersionUID = 1L;
	private String sourceWwn;
	private String targetWwn;
	public ReplicaPathElementList(String sourceWwn, String targetWwn){
		this.sourceWwn = sourceWwn;	
		this.targetWwn = targetWwn;
	}
	
	public ReplicaPathElementList(ReplicaPathElementList other) {
        super(other);
        sourceWwn = other.sourceWwn;   
        targetWwn = other.targetWwn;
    }
	
	public String getSourceWwn() {
		return sourceWwn;
	}
	public String getTargetWwn() {
		return targetWwn;
	}
	
	/**
	 * Return the hops count, not including the source and target PE.
	 * @return hops
	 */
	public int getHopsCount(){
		// A five-element list gives 3; a list with fewer than two elements gives a negative count.
		return size() - 2;
	}

}
