/*
 * Holds the result of one CLI command run against a ZapiCluster: the command text, status, reason,
 * result value, error number and output text. The command is the node's identity: checkIntegrity
 * checks it, and getKey1 returns it unchanged rather than through the getKey call the other nodes
 * use. setCommand runs checkKeyAssign against the current value before storing the new one, while
 * the other setters store directly.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiCliOutput extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute
	private String command;
	@NodeAttribute
	private String status;
	@NodeAttribute
	private String reason;
	@NodeAttribute
	private Integer cliResultValue;
	@NodeAttribute
	private Integer errNo;
	@NodeAttribute
	private String cliOutput;

	ZapiCliOutput(ZapiCluster parent) {
		super(ZapiCliOutput.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(command, "command");
	}

	@Override
	public String getKey1() {
		// Returns the raw command, so the key is null until setCommand has run; toString is not
		// overridden to return it.
		return command;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		checkKeyAssign("command", this.command, command);
		this.command = command;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Integer getCliResultValue() {
		return cliResultValue;
	}

	public void setCliResultValue(Integer cliResultValue) {
		this.cliResultValue = cliResultValue;
	}

	public Integer getErrNo() {
		return errNo;
	}

	public void setErrNo(Integer errNo) {
		this.errNo = errNo;
	}

	public String getCliOutput() {
		return cliOutput;
	}

	public void setCliOutput(String cliOutput) {
		this.cliOutput = cliOutput;
	}
}
