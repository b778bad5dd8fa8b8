/*
 * Sends HTML email through an SMTP server set in the server sessions preferences, either with an
 * optional file attachment or with a file's content shown inline. The constructor reads server,
 * sender, signature, user and password from that node and keeps the stored password encrypted
 * through the vault: on first use it writes back the encrypted value and sets the passenced flag,
 * and later it decrypts. The public send methods build a Multipart and pass it to the private
 * send. That method looks up the container's mail session over JNDI, sets up STARTTLS on port 587
 * with the JVM trust store, and sends one message per recipient over a single connection.
 */
package com.seldania.util.transport;

import com.soltevo.oci.common.vault.VaultException;
import com.soltevo.oci.platform.common.InternalServerRuntimeException;
import com.soltevo.oci.common.vault.Vaults;
import com.seldania.commons.prefs.PreferencesWrapper;
import com.sun.mail.util.MailSSLSocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.InitialContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MailTransport
{
    private static final Logger logger = LogManager.getLogger(MailTransport.class);

    /**
     * Added as an inline plain-text part by createTextMultipart.
     */
    public final static String SENSITIVE_INFORMATION_DISCLAIMER = "This email can contain sensitive information";
    public final static String SMTP_PORT = "587"; // the port SMTP will connect to

    private String user;
    private String smtpServer;
    private String from;
    private String password;
    /**
     * Parsed from the from preference and left null when that value is blank; send then returns
     * false without sending.
     */
    private InternetAddress internetAddress;
    private String emailSignature;

    /**
     * MailTransport - get relevant values from the server sessions preferences
     * 
     */
    public MailTransport() throws TransportException
    {
        try
        {
            // Same path as ServerPrefs.SESSIONS_NODE, read again on each construction.
            PreferencesWrapper pe = PreferencesWrapper.systemRoot().node("/com/seldania/sanscreen/server/sessions");
            this.smtpServer = pe.get("smtp.server", "localhost");
            this.from = pe.get("from", "anonymous@localhost");
            this.emailSignature = pe.get("email.signature", "");

            this.user = pe.get("user", null);
            // An empty user becomes null, so the auth decision in send treats it as absent.
            this.user = "".equals(user) ? null : user;

            this.password = pe.get("password", null);
            // A whitespace-only password becomes null before the vault step, so it is neither
            // encrypted nor decrypted.
            if (this.password != null && this.password.trim().length() == 0)
            {
                this.password = null;
            }

            if (this.from != null && this.from.trim().length() > 0)
            {
                this.internetAddress = new InternetAddress(this.from);
            }

            // passenced marks that the stored password is already encrypted. When it is true the
            // value is decrypted for use. Otherwise the plain value stays in memory, its encrypted
            // form is written back and the flag is set, so the next construction takes the decrypt
            // branch.
            if ("true".equals(pe.get("passenced", "false")))
            {
                if (this.password != null)
                {
                    this.password = Vaults.SERVER.decrypt(this.password);
                    // A decrypt that yields an empty string counts as no password.
                    this.password = "".equals(this.password) ? null : this.password;
                }
            }
            else
            {
                if (this.password != null)
                {
                    pe.put("password", Vaults.SERVER.encrypt(this.password));
                }
                pe.put("passenced", "true");
            }
        }
        catch (AddressException ex)
        {
            // getRef on the AddressException gives the address text that failed to parse.
            throw new TransportException("Failed to contract MailTransport from:" + from + "  smtp:" + smtpServer + " Ref:" + ex.getRef(), ex);
        }
        catch (VaultException e)
        {
            // A vault failure is logged rather than thrown, so the object is still built. After a
            // failed decrypt the password keeps its stored form; after a failed encrypt it stays
            // plain and the flag is not set.
            logger.error("Error decrypting or encrypting password. Password may have been encrypted with security keys that are not current, " +
                    "causing failure to decrypt. Exception: " + e);
        }
    }

    public boolean send(Collection<String> addresses, String subject, String message) throws TransportException
    {
        // Delegates with no attachment, so the body is the message and the signature only.
        return send(addresses, subject, message, null, null);
    }

    public boolean sendTextFileAsContent(String address, String subject, File file) throws TransportException
    {
        Multipart mp = createTextMultipart(file);
        return send(Collections.singleton(address), subject, mp);
    }

    public boolean send(Collection<String> addresses, String subject, String message, File file, String fileName) throws TransportException
    {
        // With a null file the multipart has only the HTML body part.
        Multipart mp = createMultipart(message, file, fileName);
        return send(addresses, subject, mp);
    }

    private Multipart createMultipart(String message, File file, String fileName) throws TransportException
    {
        try
        {
            Multipart mp = new MimeMultipart();
            MimeBodyPart contentTypeMbt = new MimeBodyPart();

            // The message is sent as ISO-8859-1 HTML, with two line breaks between it and the
            // configured signature.
            contentTypeMbt.setContent(message + "<br><br>" + this.emailSignature, "text/html; charset=iso-8859-1");
            mp.addBodyPart(contentTypeMbt);

            if (file != null)
            {
                MimeBodyPart attachMbt = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(file);

                attachMbt.setDataHandler(new DataHandler(fds));
                // fileName is only the name shown for the attachment; the bytes come from file.
                attachMbt.setFileName(fileName);
                mp.addBodyPart(attachMbt);
            }
            return mp;
        }
        catch (MessagingException messageExp)
        {
            throw new TransportException("Could not send mail message - user: [" + this.user + "], SMTP: [" + this.smtpServer + "], from: [" + this.from +
                                         "]", messageExp);
        }
    }

    /**
     * Builds three inline parts in this order: the file's content marked as HTML, the plain-text
     * disclaimer, and the signature as HTML. The file is read through its data source when the
     * message is written out, not here.
     */
    private Multipart createTextMultipart(File file) throws TransportException
    {
        try
        {
            Multipart mp = new MimeMultipart();
            MimeBodyPart content = new MimeBodyPart();
            content.setDataHandler(new DataHandler(new FileDataSource(file)));
            // Declares the file content as ISO-8859-1 HTML whatever the file's name or extension.
            content.setHeader("Content-Type", "text/html; charset=iso-8859-1");
            content.setDisposition("inline");
            mp.addBodyPart(content);

            MimeBodyPart securityWarning = new MimeBodyPart();
            securityWarning.setText(SENSITIVE_INFORMATION_DISCLAIMER);
            securityWarning.setHeader("Content-Type", "text/plain; charset=iso-8859-1; name=SensitiveInformationWarning.txt");
            securityWarning.setDisposition("inline");
            mp.addBodyPart(securityWarning);

            MimeBodyPart contentSignature = new MimeBodyPart();
            contentSignature.setContent(this.emailSignature, "text/html; charset=iso-8859-1; name=signature.html");
            contentSignature.setDisposition("inline");
            mp.addBodyPart(contentSignature);

            return mp;
        }
        catch (MessagingException messageExp)
        {
            throw new TransportException("Could not send mail message - user: [" + this.user + "], SMTP: [" + this.smtpServer + "], from: [" + this.from +
                                         "]", messageExp);
        }
    }

    /**
     * Returns false without contacting the server when no sender address is configured, and true
     * once every recipient has been sent. Any failure, including one for a single recipient,
     * becomes a TransportException.
     */
    private boolean send(Collection<String> addresses, String subject, Multipart mp) throws TransportException
    {
        Transport t = null;
        try
        {
            if (this.internetAddress == null)
            {
                return false;
            }

            logger.debug("Sending emails");

            // The host, port and TLS settings below go into the looked-up session's own Properties
            // object, not a copy.
            Session javaMail = (Session) new InitialContext().lookup("java:jboss/mail/Default");

            Properties properties = javaMail.getProperties();
            properties.setProperty("mail.smtp.host", this.smtpServer);

            // The SSL socket factory trusts the certificates of the JVM default trust store (cacerts).
            MailSSLSocketFactory sf = new MailSSLSocketFactory();

            // get the default trust store
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loads the cacerts file under java.home; its password comes from
            // javax.net.ssl.trustStorePassword, with a fixed default when that property is unset.
            try (FileInputStream trustStoreIn = new FileInputStream(new File(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toString())))
            {
                ks.load(trustStoreIn, System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray());
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            // The TLS socket factory checks server certificates with trust managers built from
            // that store.
            sf.setTrustManagers(tmf.getTrustManagers());

            properties.put("mail.smtp.ssl.socketFactory", sf);
            // Setting fallback to false stops a retry with a plain socket when the secure one
            // can't be made; the connection starts plain on 587 and is upgraded by STARTTLS.
            properties.put("mail.smtp.socketFactory.fallback", "false");
            properties.put("mail.smtp.port", SMTP_PORT);
            properties.put("mail.smtp.starttls.enable", "true");

            // Authentication is requested only when both user and password are non-empty; connect
            // below still gets them as they are, nulls included.
            if (this.user != null && this.user.length() > 0 && this.password != null && this.password.length() > 0)
            {
                properties.put("mail.smtp.auth", "true");
            }
            else
            {
                properties.put("mail.smtp.auth", "false");
            }

            // One timestamp is shared, so every recipient's copy carries the same sent date.
            Date sentDate = new Date();

            t = javaMail.getTransport("smtp");
            // The lambda below needs an effectively final reference, and t stays assigned for the
            // finally block.
            Transport transport = t;

            transport.connect(this.smtpServer, this.user, this.password);

            // Each address gets its own message with a single To recipient, and every message
            // reuses the same Multipart. A bad address or a failed send throws an unchecked
            // exception out of forEach, which skips the remaining addresses; the outer catch turns
            // it into a TransportException.
            addresses.forEach((address) -> {
                try
                {
                    InternetAddress recipient = new InternetAddress(address);

                    MimeMessage mimeMsg = new MimeMessage(javaMail);
                    mimeMsg.setFrom(this.internetAddress);
                    mimeMsg.setContent(mp);
                    mimeMsg.setRecipient(Message.RecipientType.TO, recipient);
                    mimeMsg.setSubject(subject);
                    mimeMsg.setSentDate(sentDate);
                    mimeMsg.saveChanges();

                    logger.debug("Sending email to " + recipient);

                    transport.sendMessage(mimeMsg, new Address[] { recipient });
                }
                catch (MessagingException messageExp)
                {
                    logger.error("Could not send mail message to address: " + address, messageExp);
                    throw new InternalServerRuntimeException("Could not send mail message to address: " + address, messageExp);
                }
            });
        }
        catch (Exception ex)
        {
            logger.error("Could not send mail message - user: [" + this.user + "], SMTP: [" + this.smtpServer + "], from: [" + this.from + "]", ex);
            throw new TransportException("Could not send mail message - user: [" + this.user + "], SMTP: [" + this.smtpServer + "], from: [" + this.from +
                                         "]", ex);
        }
        finally
        {
            // Closes the connection whether sending succeeded or failed; an error while closing is
            // dropped so it can't hide the original outcome.
            if (t != null)
            {
                try
                {
                    t.close();
                }
                catch (MessagingException e)
                {
                    // nothing to do here
                }
            }
        }

        return true;
    }

    public String getUser()
    {
        return this.user;
    }

    /**
     * Reads the same node; because the default is localhost, it returns false only when a blank
     * server name is stored.
     */
    public static boolean isConfigured()
    {
        PreferencesWrapper pe = PreferencesWrapper.systemRoot().node("/com/seldania/sanscreen/server/sessions");
        String smtpServer = pe.get("smtp.server", "localhost");
        return smtpServer != null && smtpServer.trim().length() > 0;
    }
}
