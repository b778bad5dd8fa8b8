/*
 * Serializable record of a zone, holding its id, its name and the id of the fabric it belongs to;
 * of these, only the fabric id can be changed after construction.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

import java.io.Serializable;

public class Zone implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private Long fabricId;

	public Zone(Long id, String name, Long fabricId) {
		this.id = id;
		this.name = name;
		this.fabricId = fabricId;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getFabricId() {
		return fabricId;
	}

	/**
	 * Lets the fabric link be assigned or replaced after the zone is built.
	 */
	public void setFabricId(Long fabricId) {
		this.fabricId = fabricId;
	}

	/**
	 * fabricId is a Long, but it is printed inside single quotes like a string.
	 */
	@Override
	public String toString() {
		return "Zone{" + "id=" + id + ", name='" + name + '\'' + ", fabricId='" + fabricId + '\'' + '}';
	}
}
