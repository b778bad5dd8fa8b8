/*
 * Turns a package's property set into the settings one device data source needs, and then builds
 * the package that uses them. The constructor reads the connection, trap, filter, retirement,
 * dynamic-change and recording values once. Most of them stay fixed, but the filter, the
 * retirement flag and the OData flag can be replaced later through setters. instantiatePackage
 * makes one FoundationListener, which fills all four listener roles, and hands it with this
 * configuration to the package class named in the metadata. Subclasses must supply isMOID and may
 * override the recording sample count.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.config;

import com.seldania.sanscreen.acquisition.common.DeviceFilter;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationListener;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.BasePollingPackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the common device connection, trap, filter and recording settings from the package
 * properties.
 */
public abstract class FoundationConfiguration<FP extends BaseFoundationPackage> extends BasePollingPackageConfiguration<FP>
{
   /**
    * Taken from the props argument, unlike most settings here, so a false "enabled" there disables
    * the data source.
    */
   private final boolean enabled;
   private final String ip;
   private final String user;
   private final String password;
   private final boolean trapsEnabled;
   /**
    * Defaults to 10000 when trap.minimum is absent.
    */
   private final long trapMinimum;
   /**
    * Not final, so setFilter can swap it after construction and isFiltered then consults the new
    * one.
    */
   private DeviceFilter filter;
   private boolean retireUnreportedOriginators;
   private boolean efficiencyEnabled = false;
   private boolean forceCreateZipOfRecording = false;
   private boolean forceOdata = false;

   /**
    * The audit name the short constructor passes on when the caller does not give one.
    */
   private static final String PACKAGE_AUDIT_NAME = "Inventory";
   private final int ignoreDynamicChangesForHours;

   public FoundationConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData,
         String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException
   {
      // Delegates with the fixed audit name and changes nothing else.
      this(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, PACKAGE_AUDIT_NAME, props, licenses);
   }

   @SuppressWarnings("nls")
   public FoundationConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData,
         String dataSourceName, long dataSourceID, String packageAuditName, Properties props,
         Licenses licenses) throws FrameworkException
   {
      super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, packageAuditName, props, licenses, true);
      String ip = properties.getProperty("ip");
      // Only a missing IP fails; an empty value passes and is trimmed.
      if (ip==null)
      {
         // The message uses toString, so it names whatever that method reports for this
         // configuration.
         throw new FrameworkException("Configuration for " + toString() + " is missing IP");
      }
      this.ip = ip.trim();

      this.user = properties.getProperty("user");
      this.password = properties.getProperty("password");
      // Traps are on only when trap.enable reads "true" in any letter case and the JVM property
      // no.trap does not. For example, trap.enable=yes turns traps off, because Boolean.valueOf
      // accepts only "true".
      this.trapsEnabled = Boolean.valueOf(properties.getProperty("trap.enable",Boolean.TRUE.toString())) && !Boolean.valueOf(System.getProperty("no.trap",Boolean.FALSE.toString()));
      // A value that is not a number throws NumberFormatException out of the constructor.
      this.trapMinimum = Long.parseLong(properties.getProperty("trap.minimum","10000"));
      // With no filter.exclude set, the filter is built from an empty string.
      this.filter = new DeviceFilter(getProperty("filter.exclude", ""));
      // Off unless the property reads "true" in any letter case.
      this.retireUnreportedOriginators = Boolean.valueOf(properties.getProperty("retire.unreported.originators",Boolean.FALSE.toString()));

      // Read from and removed from the passed props, not from properties.
      enabled = Boolean.parseBoolean(props.getProperty("enabled", Boolean.TRUE.toString()));
      props.remove("enabled"); //This property has already been consumed

      // Defaults to 6; a value that is not an integer fails the constructor.
      this.ignoreDynamicChangesForHours = Integer.parseInt(properties.getProperty("max.ignore.dynamic.for.hours","6"));

      // Read from props like enabled, but it is left in props rather than removed.
      forceCreateZipOfRecording = Boolean.parseBoolean(props.getProperty("force.recording", "false"));
      // Read from properties, so a force.odata key that appears only in props has no effect.
      forceOdata = Boolean.parseBoolean(properties.getProperty("force.odata", "false"));
   }

   public abstract boolean isMOID();

   public final String getIP()
   {
      return ip;
   }

   public final String getUser()
   {
      return user;
   }

   public final String getPassword()
   {
      return password;
   }

   public final boolean isTrapsEnabled()
   {
      return trapsEnabled;
   }

   public final long getTrapMinimum()
   {
      return trapMinimum;
   }

   /**
    * Returns one sample unless a subclass overrides it.
    */
   public int getMaxRecordingSamples()
   {
      return 1;
   }

   @Override
   public boolean isEnabled()
   {
      return enabled;
   }

   public boolean isEfficiencyEnabled()
   {
      // Returns false no matter what the efficiencyEnabled field holds, unless a subclass
      // overrides this method.
      return false;
   }

   public final boolean isFiltered(String id)
   {
      // Delegates to whichever filter is current, so the answer follows any later setFilter call.
      return filter.contains(id);
   }

   public DeviceFilter getFilter()
   {
      return filter;
   }

   public void setFilter(DeviceFilter filter)
   {
      this.filter = filter;
   }

   public boolean isRetireUnreportedOriginators()
   {
      return retireUnreportedOriginators;
   }

   public void setRetireUnreportedOriginators(boolean b)
   {
      // Changes this flag after construction and overrides the value read from properties.
      this.retireUnreportedOriginators=b;
   }

   public int getIgnoreDynamicChangesForHours()
   {
      return ignoreDynamicChangesForHours;
   }

   public boolean isForceCreateZipOfRecording()
   {
      return forceCreateZipOfRecording;
   }

   public boolean isForceOdata()
   {
      return forceOdata;
   }

   public void setForceOdata(boolean forceOdata)
   {
      // Overrides the force.odata value read at construction.
      this.forceOdata = forceOdata;
   }

   @SuppressWarnings("nls")
   protected String[] getWwnsProperty(String name, String[] defaultValue)
   {
      String value = properties.getProperty(name);
      if (StringUtils.isEmpty(value))
      {
         // Null or empty values fall back to the default.
         return defaultValue;
      }
      // StringUtils.split treats runs of commas as one separator and drops empty tokens, so "a,,b"
      // gives two tokens.
      String[] tokens = StringUtils.split(value, ',');
      String[] result = new String[tokens.length];
      int index = 0;
      for (String token : tokens)
      {
         // Tokens are trimmed before validation, so spaces after commas do not make a token
         // invalid.
         String str = token.trim();
         if (WwnUtil.isValidWWN(str, false, true))
         {
            // Valid tokens are upper-cased and keep their order, and invalid ones are skipped.
            result[index++] = str.toUpperCase();
         }
      }
      // No valid token also yields the default, never an empty array.
      if (index == 0)
      {
         return defaultValue;
      }
      else if (index == result.length)
      {
         // When every token is valid, the filled array is returned as it is, with no copy.
         return result;
      }
      // Shrinks to the valid tokens, e.g. three tokens with one invalid give an array of length
      // two.
      return Arrays.copyOf(result, index);
   }

   @Override
   public FP instantiatePackage(BaseDataSource dataSource) throws FrameworkException
   {
      // One listener instance serves as the lifecycle listener, the sample listener, the update
      // handler and the originator provider.
      FoundationListener foundationListener = new FoundationListener(this);

      return instantiatePackage(dataSource, foundationListener, foundationListener, foundationListener, foundationListener);
   }

   @SuppressWarnings("nls")
   public FP instantiatePackage(BaseDataSource dataSource, DataSourceLifeCycleListener dataSourceLifeCycleListener, DataSourceSampleListener dataSourceSampleListener,
                                FoundationUpdateHandler foundationUpdateHandler, OriginatorProvider originatorProvider) throws FrameworkException
   {
      try
      {
         // The concrete package class comes from the package metadata, not from this class.
         Class<FP> packageImplementationClass = getMetaData().getPackageImplementationClass();
         // getConstructor needs exact parameter types, so the package class must declare a public
         // constructor whose second parameter is this concrete configuration class.
         Class<?>[] constructorSignature = new Class<?> [] { BaseDataSource.class, this.getClass(), DataSourceLifeCycleListener.class, DataSourceSampleListener.class, FoundationUpdateHandler.class, OriginatorProvider.class };
         Constructor<FP> constructor = packageImplementationClass.getConstructor(constructorSignature);
         // The argument order must match the signature array above, one value per type.
         Object[] constructorValues = new Object[] { dataSource, this, dataSourceLifeCycleListener, dataSourceSampleListener, foundationUpdateHandler, originatorProvider };
         return constructor.newInstance(constructorValues);
      }
      catch (Throwable e)
      {
         // Every Throwable is caught, including lookup failures and exceptions thrown by the
         // package constructor, and it is rethrown as a FrameworkException that names the data
         // source and keeps the cause.
         throw new FrameworkException("Failed to instantiate foundation package for data source " + getDataSourceName(), e);
      }
   }
}
