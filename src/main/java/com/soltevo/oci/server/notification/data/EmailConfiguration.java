/*
 * Holds six notification settings as a serializable value: SMTP server, sender address, SMTP user
 * name and password, signature, and a set of recipient addresses. The public constructor sets
 * every field, and the getters only read them back. equals accepts null fields through
 * Objects.equals. hashCode calls hashCode on each field, so it needs all six to be non-null.
 */
package com.soltevo.oci.server.notification.data;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

public class EmailConfiguration implements Serializable
{
	private static final long serialVersionUID = 6497890295852459011L;


	private String smtpServer;
	private String senderEmail;
	private String smtpUserName;
	private String smtpPassword;
	private String signature;
	/**
	 * Stored as passed, with no copy, so later changes to the caller's set show through
	 * getEmailAddresses and change equality and hash.
	 */
	private Set<String> emailAddresses;

	/**
	 * Leaves every field null, and only code inside this class can call it.
	 */
	private EmailConfiguration()
	{
	}

	public EmailConfiguration(String smtpServer, String senderEmail, String smtpUserName, String smtpPassword, String signature,
			Set<String> emailAddresses)
	{
		this.smtpServer = smtpServer;
		this.senderEmail = senderEmail;
		this.smtpUserName = smtpUserName;
		this.smtpPassword = smtpPassword;
		this.signature = signature;
		this.emailAddresses = emailAddresses;
	}

	public String getSmtpServer()
	{
		return smtpServer;
	}

	public String getSenderEmail()
	{
		return senderEmail;
	}

	public String getSmtpUserName()
	{
		return smtpUserName;
	}

	public String getSmtpPassword()
	{
		return smtpPassword;
	}

	public String getSignature()
	{
		return signature;
	}

	public Set<String> getEmailAddresses()
	{
		return emailAddresses;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		EmailConfiguration that = (EmailConfiguration) o;
		return Objects.equals(emailAddresses, that.emailAddresses) &&
				Objects.equals(senderEmail, that.senderEmail) &&
				Objects.equals(signature, that.signature) &&
				Objects.equals(smtpPassword, that.smtpPassword) &&
				Objects.equals(smtpServer, that.smtpServer) &&
				Objects.equals(smtpUserName, that.smtpUserName);
	}

	@Override
	public int hashCode()
	{
		// Uses the same six fields as equals with the multiply-by-31 scheme, so equal objects get
		// equal hashes.
		int result = smtpServer.hashCode();
		result = 31 * result + senderEmail.hashCode();
		result = 31 * result + smtpUserName.hashCode();
		result = 31 * result + smtpPassword.hashCode();
		result = 31 * result + signature.hashCode();
		result = 31 * result + emailAddresses.hashCode();
		return result;
	}
}
