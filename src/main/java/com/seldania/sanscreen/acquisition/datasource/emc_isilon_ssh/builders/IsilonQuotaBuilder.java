/*
 * Collects directory, user and group quotas of an Isilon cluster. build chooses the parser from
 * the cluster's version: from v7 on, parseQuotaV7 reads the comma separated quota list line by
 * line, and before v7 the whole XML export is read into a string and parseQuota walks each domain
 * element. Both parsers create one quota per record from its type, user or group name and path,
 * add it to the cluster, and then set usage, thresholds and file count only where that field is
 * non-empty. convertTypeStr maps the raw type text for both formats.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonQuota;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no state of its own; both parsers are static and write straight into the cluster passed
 * in.
 */
public class IsilonQuotaBuilder extends IsilonBaseBuilder {
    
    private static final Logger logger = Logger.getLogger(IsilonQuotaBuilder.class);
        
    /**
     * Matches one v7 record: three comma-free text fields, a True/False flag, eight digit fields
     * that may each be empty, another True/False flag, an optional third flag and any trailing
     * text. The parser reads the returned groups at positions 0, 1, 2, 4, 5, 6, 8, 9 and 10.
     */
    private static final Pattern quotaPatternV7 = 
            Pattern.compile("([^,]+),([^,]+),([^,]+),(True|False),(\\d*),(\\d*),(\\d*),(\\d*),(\\d*),(\\d*),(\\d*),(\\d*),(True|False),(True|False)?.*"
            );
    
    
    /**
     * Constructor
     * 
     * @param client
     * @param isilonConfiguration 
     */
    public IsilonQuotaBuilder(
          SSHClient client,
          IsilonConfiguration isilonConfiguration) {
        super(client, isilonConfiguration);
    }
    
    
    /**
     * Parses the comma separated v7 'isi quota list' output.
     *     
     * @param quotaReader
     * @param cluster 
     * @throws IOException 
     * @throws DataSourceErrorException 
     */
    static public void parseQuotaV7(
            IsilonCLIReader quotaReader,
            IsilonCluster cluster) throws IOException, DataSourceErrorException {
        
        // The first line is discarded unchecked as the column header, so a record placed there
        // would be lost.
        quotaReader.readLine();  // skip header line
        
        // parse each line in the section into properties
        while (true) {
            // A null read is not pushed back; the only way out of this loop is
            // returnGroupsFromMatchedPatterns returning null.
            String line = quotaReader.readLine();
            if (line != null) {
                // Separator and total lines are consumed here and never reach the matcher.
                if ((line.startsWith("----")) || (line.startsWith("Total:"))) {
                    continue;
                }
                // Any other line is pushed back so the matcher reads this same line instead of the
                // one after it.
                quotaReader.reuseCachedLineOnce();
            }
            
            IsilonCLIReader.Match quotaMatch = 
                    quotaReader.returnGroupsFromMatchedPatterns(new Pattern[]{quotaPatternV7});
            if (quotaMatch == null) {
                break;
            }

            // When no pattern is reported as matched, nothing is recorded for the line and the
            // loop continues.
            if (quotaMatch.getPatternMatched() != null) {
                // retrieve type
                String typeStr = quotaMatch.getGroupsReturned()[0];
                IsilonQuota.IsilonQuotaType type = convertTypeStr(typeStr);
                
                // retrieve path
                String path = quotaMatch.getGroupsReturned()[2];

                // retrieve username
                String userOrGroup = quotaMatch.getGroupsReturned()[1];

                // Position 0 is the type, 1 the user or group and 2 the path; for example a record
                // beginning "user,u1,/ifs/p," gives a USER quota for u1 on /ifs/p.
                IsilonQuota quota = cluster.createQuota(type, userOrGroup, path);
                cluster.getQuotas().add(quota);

                // Positions 9 and 10 feed usage with and without overhead, 4 to 6 the hard, soft
                // and advisory thresholds, and 8 the file count; an empty digit field leaves that
                // value unset instead of storing zero.
                String usageStrWithOverhead = quotaMatch.getGroupsReturned()[9];
                if (!usageStrWithOverhead.isEmpty()) {
                    quota.setUsageBytesWithOverhead(IsilonCommon.getLongValue(usageStrWithOverhead, "Quota Usage With Overhead"));
                }

                String usageStrWithoutOverhead = quotaMatch.getGroupsReturned()[10];
                if (!usageStrWithoutOverhead.isEmpty()) {
                    quota.setUsageBytesWithoutOverhead(IsilonCommon.getLongValue(usageStrWithoutOverhead, "Quota Usage Without Overhead"));
                }

                String hardThresholdStr = quotaMatch.getGroupsReturned()[4];
                if (!hardThresholdStr.isEmpty()) {
                    quota.setHardThresholdBytes(IsilonCommon.getLongValue(hardThresholdStr, "Quota Hard Threshold"));
                }

                String softThresholdStr = quotaMatch.getGroupsReturned()[5];
                if (!softThresholdStr.isEmpty()) {
                    quota.setSoftThresholdBytes(IsilonCommon.getLongValue(softThresholdStr, "Quota Soft Threshold"));
                }

                String advisoryThresholdStr = quotaMatch.getGroupsReturned()[6];
                if (!advisoryThresholdStr.isEmpty()) {
                    quota.setAdvisoryThresholdBytes(IsilonCommon.getLongValue(advisoryThresholdStr, "Quota Advisory Threshold"));
                }

                String filesStr = quotaMatch.getGroupsReturned()[8];
                if (!filesStr.isEmpty()) {
                    quota.setFileCount(IsilonCommon.getLongValue(filesStr, "Quota File Count"));
                }
            }
        }
        
        // The warning checks the cluster's whole quota collection, so quotas already present from
        // an earlier call also keep it silent.
        if (cluster.getQuotas().isEmpty()) {
            logger.warn(PackageContext.getLogPrefix() + " - Failed to get quotas");
        }
    }
    
    
    /**
     * Parses the XML output of 'isi quota list --export', used before v7.
     * The domain type attribute is mapped by convertTypeStr.
     * 
     * @param reader
     * @param cluster 
     * @throws IOException 
     */
    static public void parseQuota(Reader reader, IsilonCluster cluster) throws IOException {
        // Parse, XPath and parser configuration errors are logged and swallowed, so quotas added
        // before the failure stay on the cluster and the caller sees no error; an IOException from
        // the reader propagates.
        try {
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setNamespaceAware(true);
            // do not resolve external entities or DTDs
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            domFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(reader));
            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();

            // //domain selects every domain element at any depth; each expression below is
            // evaluated relative to one domain.
            XPathExpression exprDomain = xpath.compile("//domain");
            NodeList domainNodes = (NodeList) exprDomain.evaluate(doc, XPathConstants.NODESET);

            for (int i = 0; i < domainNodes.getLength(); ++i) {
                Node domainNode = domainNodes.item(i);
                
                // retrieve type
                String typeStr = (String) xpath.compile("@type").evaluate(domainNode, XPathConstants.STRING);
                // XPath string evaluation yields an empty string, never null, when a node is
                // missing, so a domain with no type attribute maps to UNMAPPED and a missing path
                // or name is stored as empty.
                IsilonQuota.IsilonQuotaType type = convertTypeStr(typeStr);
                
                // retrieve path
                String path = (String) xpath.compile("path/text()").evaluate(domainNode, XPathConstants.STRING);

                // retrieve username
                String userOrGroup = (String) xpath.compile("id-name/text()").evaluate(domainNode, XPathConstants.STRING);

                IsilonQuota quota = cluster.createQuota(type, userOrGroup, path);
                cluster.getQuotas().add(quota);

                // Logical usage is stored as usage without overhead and physical usage as usage
                // with overhead, the same two fields the v7 parser fills from its columns.
                String usageLogicalStr = (String) xpath.compile("usage[@resource='logical']/text()").evaluate(domainNode, XPathConstants.STRING);
                if (!usageLogicalStr.isEmpty()) {
                    quota.setUsageBytesWithoutOverhead(IsilonCommon.getLongValue(usageLogicalStr, "Quota Logical Usage"));
                }
                
                String usagePhysicalStr = (String) xpath.compile("usage[@resource='physical']/text()").evaluate(domainNode, XPathConstants.STRING);
                if (!usagePhysicalStr.isEmpty()) {
                    quota.setUsageBytesWithOverhead(IsilonCommon.getLongValue(usagePhysicalStr, "Quota Physical Usage"));
                }
                
                // Each limit is picked by the enforcement element's type attribute; if several
                // match, string evaluation takes the text of the first in document order.
                String hardThresholdStr = (String) xpath.compile("enforcements/enforcement[@type='hard']/limit/text()").evaluate(domainNode, XPathConstants.STRING);
                if (!hardThresholdStr.isEmpty()) {
                    quota.setHardThresholdBytes(IsilonCommon.getLongValue(hardThresholdStr, "Quota Hard Threshold"));
                }
                
                String softThresholdStr = (String) xpath.compile("enforcements/enforcement[@type='soft']/limit/text()").evaluate(domainNode, XPathConstants.STRING);
                if (!softThresholdStr.isEmpty()) {
                    quota.setSoftThresholdBytes(IsilonCommon.getLongValue(softThresholdStr, "Quota Soft Threshold"));
                }
                
                String advisoryThresholdStr = (String) xpath.compile("enforcements/enforcement[@type='advisory']/limit/text()").evaluate(domainNode, XPathConstants.STRING);
                if (!advisoryThresholdStr.isEmpty()) {
                    quota.setAdvisoryThresholdBytes(IsilonCommon.getLongValue(advisoryThresholdStr, "Quota Advisory Threshold"));
                }
                
                // The file count is taken from the inodes usage value.
                String inodesStr = (String) xpath.compile("usage[@resource='inodes']/text()").evaluate(domainNode, XPathConstants.STRING);
                if (!inodesStr.isEmpty()) {
                    quota.setFileCount(IsilonCommon.getLongValue(inodesStr, "Quota File Count"));
                }
            }
        } catch (SAXException ex) {
            logger.error(PackageContext.getLogPrefix() + " - Exception with SAX Parser", ex);
        } catch (XPathExpressionException ex) {
            logger.error(PackageContext.getLogPrefix() + " - Exception during XPath expression evaluation", ex);
        } catch (ParserConfigurationException ex) {
            logger.error(PackageContext.getLogPrefix() + " - Exception with SAX Parser Configuration", ex);
        }
    }
    
    
    @Override
    public void build(IsilonCluster cluster) throws DataSourceErrorException, IOException {
        // The version decides both the command and the parser; in the v7 branch failures propagate
        // to the caller, while the older branch logs them and returns normally.
        if (cluster.isV7orGreater()) {
            IsilonCLIReader quotaReader = IsilonCommand.execute(IsilonCommand.Command.ISI_LIST_QUOTAS_V7, getClient(),
                    getIsilonConfiguration());
            parseQuotaV7(quotaReader, cluster);
        } else {
            try {
                String output = IsilonCommand.executeGetString(IsilonCommand.Command.ISI_LIST_QUOTAS, getClient(), getIsilonConfiguration(), true);
                parseQuota(new StringReader(output), cluster);
            } catch (IOException | DataSourceErrorException ex) {
                // Only command and read failures reach this catch; XML errors are already logged
                // inside parseQuota.
                logger.error(PackageContext.getLogPrefix() + " - Failed to parse [isi quota list --export]", ex);
            }
        }
    }

    
    /**
     * convert a type returned by the isilon quota list command (typeStr) 
     * to the standard types (via the enum)
     * 
     * @param typeStr
     * @return 
     *  IsilonQuota.IsilonQuotaType
     */
    public static IsilonQuota.IsilonQuotaType convertTypeStr(String typeStr) {
        // Example: "ALL" and "directory" both give DIRECTORY, "default-user" gives DEFAULT_USER,
        // and "Directory" gives UNMAPPED because matching is case-sensitive. A null typeStr makes
        // the switch throw NullPointerException.
        switch (typeStr) {
        case "ALL":
            return IsilonQuota.IsilonQuotaType.DIRECTORY;
        case "directory":
            return IsilonQuota.IsilonQuotaType.DIRECTORY;
        case "user":
            return IsilonQuota.IsilonQuotaType.USER;
        case "default-user":
            return IsilonQuota.IsilonQuotaType.DEFAULT_USER;
        case "group":
            return IsilonQuota.IsilonQuotaType.GROUP;
        case "default-group":
            return IsilonQuota.IsilonQuotaType.DEFAULT_GROUP;
        default:
            return IsilonQuota.IsilonQuotaType.UNMAPPED;
        }
    }
}
