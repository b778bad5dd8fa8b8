/*
 * Serializable holder that keeps a task's inventory, validation data and DR data together; the
 * values are set only in the constructor and read through getters. The transaction context inside
 * TaskValidationData is transient, so it is not carried through serialization.
 */
package com.seldania.sanscreen.task;

import com.seldania.sanscreen.server.dr.data.DRData;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class TaskObjects implements Serializable {
	private static final long serialVersionUID = 1L;

	static final transient Logger logger = Logger.getLogger("com.seldania.sanscreen.task");

	private TaskInventory taskInventory;
	private TaskValidationData taskValidationData;
	private DRData dRData;


	public TaskObjects(TaskInventory taskInventory, TaskValidationData taskValidationData, DRData dRData) {
		this.taskInventory = taskInventory;
		this.taskValidationData = taskValidationData;
		this.dRData = dRData;

	}

	public TaskInventory getTaskInventory() {
		return taskInventory;
	}

	public TaskValidationData getTaskValidationData() {
		return taskValidationData;
	}

	public DRData getdRData() {
		return dRData;
	}


}
