/*
 * Serializable record of a zone configuration, holding its id, its fabric id, its name and whether
 * it is active; all of these are fixed by the constructor.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

import java.io.Serializable;

public class ZoneConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long fabricId;
	private String name;
	/**
	 * The active flag is package-private rather than private, so other classes in this package can
	 * read or write it directly, not only through isActive().
	 */
	boolean active;
	
	public ZoneConfig(Long id, Long fabricId, String name, boolean active) {
		this.id = id;
		this.active = active;
		this.name = name;
		this.fabricId = fabricId;
	}

	public Long getFabricId() {
		return fabricId;
	}

	public Long getId() {
		return id;
	}

	public boolean isActive() {
		return active;
	}

	public String getName() {
		return name;
	}
}
