/*
 * Builds localized description text from a ResourceBundle: a decorated default value, a grouped
 * summary of APLs by host and storage alias, and a redundancy policy summary. Default value
 * lookups never throw: a missing value becomes "***key***", and a missing decorator falls back to
 * the bare {DEFAULT} keyword with an error logged. The APL and policy methods call getString
 * directly, so a missing key there throws MissingResourceException. SourceTargetPair serves both
 * as map key and as per-pair counter.
 */
package com.seldania.sanscreen.task.interfaces.data;

import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.task.interfaces.data.params.APL;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;
import com.seldania.util.enumeration.EnumPresentation;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class DescriptionUtil {
	
	static final Logger logger = Logger.getLogger("com.seldania.sanscreen.task.interfaces.data.actions");
	/**
	 * The regex form escapes the braces for replaceAll, and the plain form below is for contains.
	 */
	public static final transient String DEFAULT_VALUE_KEYWORD_REGEXP = "\\{DEFAULT\\}";
	public static final transient String DEFAULT_VALUE_DECORATOR_KEY = "general.DEFAULT_VALUE_DECORATION";
	public static final transient String DEFAULT_VALUE_KEYWORD = "{DEFAULT}";
	
	/**
	 * The default value may be pre-wrapped in decorated tags, which are stripped. Otherwise it is
	 * inserted into the decorator template in place of {DEFAULT}; for example "5" with template
	 * "(default: {DEFAULT})" gives "(default: 5)". A null bundle yields "***key***".
	 */
	public static String decoratedDefaultValue(final String defaultKey, final ResourceBundle resourceBundle)
	{
		if(resourceBundle != null)
		{	
			String defaultValue = defaultValue(resourceBundle,defaultKey);
			if(isDecorated(defaultValue))
			{	
				// 11 and 12 are the lengths of "<decorated>" and "</decorated>", so
				// "<decorated>N/A</decorated>" gives "N/A".
				return defaultValue.substring(11,defaultValue.length()-12);
			}
			else
			{
			String defaultValueDecorator = defaultValueDecorator(resourceBundle);
			if(defaultValueDecorator.contains(DEFAULT_VALUE_KEYWORD))
			{
				// The value is used as a replaceAll replacement string, so any $ or backslash in
				// it is read by Matcher replacement rules.
				return defaultValueDecorator.replaceAll(DEFAULT_VALUE_KEYWORD_REGEXP, defaultValue);
			}
			else
			{
					// A template without the keyword is returned as it is, and the value is
					// dropped.
					return defaultValueDecorator;
			}
			}
		}
		return "***"+ defaultKey +"***";
	}
	
	private static boolean isDecorated(String defaultValue) {
		return defaultValue.startsWith("<decorated>") && defaultValue.endsWith("</decorated>");
	}

	private static String defaultValue(final ResourceBundle resourceBundle,final String defaultKey) 
	{
		try
		{
			return resourceBundle.getString(defaultKey);
		}
		catch(MissingResourceException e)
		{
			//resource miss
			return "***"+ defaultKey +"***";
		}
	}

	
	/**
	 * Falling back to the bare keyword makes the caller's replaceAll return just the undecorated
	 * default value.
	 */
	protected static String defaultValueDecorator(ResourceBundle resourceBundle) {
		try
		{
			return resourceBundle.getString(DEFAULT_VALUE_DECORATOR_KEY);
		}
		catch(MissingResourceException e)
		{
		
			logger.error("No resource for key ["+DEFAULT_VALUE_DECORATOR_KEY+"]. Using default value ["+DEFAULT_VALUE_KEYWORD+"].",e);
		}
		return DEFAULT_VALUE_KEYWORD;
	}
	
	/**
	 * Counts APLs per distinct host and storage alias pair and formats each pair with the count,
	 * source and target. For example, two APLs from host1 to arr1 and one from host2 to arr1 give
	 * two entries with counts 2 and 1. HashMap order decides the output order, and the separator
	 * goes only between entries.
	 */
	public static String getAplListDetails(final ResourceBundle resources, final APL[] apls)
	{
		Map<SourceTargetPair, SourceTargetPair> aplSet = new HashMap<SourceTargetPair, SourceTargetPair>(apls.length);
		for(APL apl: apls)
		{
			SourceTargetPair pair = new SourceTargetPair(apl.getHostAlias(),apl.getStorageAlias());
			if(!aplSet.containsKey(pair))
			{
				aplSet.put(pair, pair);
			}
			// Fetches the instance stored first, so the count accumulates on one object per pair.
			pair = aplSet.get(pair);
			++pair.count;
		}
		MessageFormat aplListFormatter = new MessageFormat(resources.getString("general.APLS.details"));
		String aplSeparator = resources.getString("general.APLS.separator");
		StringBuilder sb = new StringBuilder();
		Iterator<SourceTargetPair> itr = aplSet.values().iterator();
		
		while(itr.hasNext())
		{
			SourceTargetPair pair = itr.next();
			// The count is passed as a String, so MessageFormat inserts it as plain text without
			// locale number formatting.
			Object[] args = {String.valueOf(pair.count),pair.source,pair.target};
			sb.append(aplListFormatter.format(args));
			if(itr.hasNext())
			{
				sb.append(aplSeparator);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Redundancy and share-volume scope are always listed. Host ports, storage ports and hops are
	 * appended only when they differ from Approve.UNSET. RedundancyType.NONE is shown as "No", and
	 * other values are shown by their EnumPresentation name looked up by type id.
	 */
	public static String getPolicyDetails(final ResourceBundle resources, final RedundancyType redundancy,
			                              final ShareVolumeScopeType shareVolumeScopeType,  
										  final int hostPortRedundancy, final int storagePortRedundancy, final int hopsNumber)
	{
		assert(redundancy != null) : "redundancy is null";
		assert(shareVolumeScopeType != null) : "shareVolumeScopeType is null";
		
		//Parse redundancy
		String redundancyString = RedundancyType.NONE.equals(redundancy) ? "No" : EnumPresentation.getDefaults().getAttributes("RedundancyId", String.valueOf(redundancy.getTypeId())).name;	
		Object[] args = {redundancyString};
		
		MessageFormat aplRedundancyFormatter = new MessageFormat(resources.getString("general.APL.policy.redundancy"));
		StringBuilder details = new StringBuilder(aplRedundancyFormatter.format(args));
		
		//Parse shareVolumeScope
		args = new Object[]{EnumPresentation.getDefaults().getAttributes("ShareVolumeScopeId", String.valueOf(shareVolumeScopeType.getTypeId())).name};
		MessageFormat aplShareVolumeScopeFormatter = new MessageFormat(resources.getString("general.APL.policy.shareVolumeScope"));
		details.append(new StringBuilder(aplShareVolumeScopeFormatter.format(args)));
		
		if(hostPortRedundancy != Approve.UNSET)
		{
			args = new Object[]{String.valueOf(hostPortRedundancy)};
			MessageFormat aplHostPortsFormatter = new MessageFormat(resources.getString("general.APL.policy.hostPorts"));
			details.append(aplHostPortsFormatter.format(args));
		}
		if(storagePortRedundancy != Approve.UNSET)
		{
			args = new Object[]{String.valueOf(storagePortRedundancy)};
			MessageFormat aplStoragePortsFormatter = new MessageFormat(resources.getString("general.APL.policy.storagePorts"));
			details.append(aplStoragePortsFormatter.format(args));
		}
		if(hopsNumber != Approve.UNSET)
		{
			args = new Object[]{String.valueOf(hopsNumber)};
			MessageFormat aplHopsFormatter = new MessageFormat(resources.getString("general.APL.policy.hops"));
			details.append(aplHopsFormatter.format(args));
		}
		
		return details.toString();
		
	}
	
	/**
	 * Equality and hash use only source and target, so count can change while the pair sits in a
	 * HashMap without breaking lookups.
	 */
	static class SourceTargetPair {
		
		String source;
		String target;
		int count;

		public SourceTargetPair(String source, String target) {
			super();
			this.source = source;
			this.target = target;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SourceTargetPair)) return false;

			final SourceTargetPair sourceTargetPair = (SourceTargetPair) o;

			if (!source.equals(sourceTargetPair.source)) return false;
			if (!target.equals(sourceTargetPair.target)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result;
			result = source.hashCode();
			result = 29 * result + target.hashCode();
			return result;
		}
		
		
		
	}



}
