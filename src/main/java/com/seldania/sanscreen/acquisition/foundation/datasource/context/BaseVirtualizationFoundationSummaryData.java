/*
 * Summarises a virtualization data set as the management IP of its first virtual server plus
 * unmodifiable sets of the virtual machine and host keys. processOdata fills these either from the
 * constructor or later on an instance made with the no-argument constructor. getKeys exposes the
 * IP as the single key, or no key when there are no virtual servers.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.context;

import com.seldania.sanscreen.acquisition.schema.odata2.Host;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualMachine;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualizationRoot;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("nls")

public class BaseVirtualizationFoundationSummaryData implements FoundationSummaryData<String>, Serializable
{
   private static final long serialVersionUID = -8886707635914598993L;

   private String managementIpFromFoundation;
   /**
    * Defaults to true so an instance built with the no-argument constructor reports empty until
    * processOdata is called.
    */
   private boolean isEmpty = true;
   private Set<VirtualMachine.VirtualMachineKey> foundationVmKeys;
   private Set<Host.HostKey> foundationHostKeys;


   public BaseVirtualizationFoundationSummaryData(VirtualizationRoot vroot)
   {
      processOdata(vroot);
   }

   public BaseVirtualizationFoundationSummaryData(){}

   public final void processOdata(VirtualizationRoot vroot)
   {
      this.isEmpty = vroot.getVirtualServers().isEmpty();
      // On this path only the IP is cleared; the VM and host key sets keep whatever they held
      // before, which is null if processOdata has not filled them earlier.
      if (isEmpty)
      {
         this.managementIpFromFoundation = null;
         return;
      }

      // Only one virtual server's IP is kept, and which one counts as first depends on the
      // ordering of the virtual server collection.
      this.managementIpFromFoundation = vroot.getVirtualServers().firstValue().getVirtualCenterIP();
      Set<VirtualMachine.VirtualMachineKey> vms = new HashSet<VirtualMachine.VirtualMachineKey>();
      for (VirtualMachine virtualMachine : vroot.getVirtualMachines().values())
      {
         vms.add(virtualMachine.getKey());
      }
      // Wrapped as unmodifiable so callers of the getters cannot change the captured keys.
      foundationVmKeys = Collections.unmodifiableSet(vms);

      Set<Host.HostKey> hosts = new HashSet<Host.HostKey>();
      for (Host host : vroot.getHosts().values())
      {
         hosts.add(host.getKey());
      }
      foundationHostKeys= Collections.unmodifiableSet(hosts);
   }

   public Set<VirtualMachine.VirtualMachineKey> getFoundationVmKeys()
   {
      return foundationVmKeys;
   }

   public String getManagementIpFromFoundation()
   {
      return managementIpFromFoundation;
   }

   public boolean isEmpty()
   {
      return isEmpty;
   }

   public Set<Host.HostKey> getFoundationHostKeys()
   {
      return foundationHostKeys;
   }

   /**
    * Returns the IP address of the Virtual Center.
    */
   @Override
   public Collection<String> getKeys()
   {
      // A null IP, as left by an empty data set, yields an empty collection rather than a
      // singleton holding null.
      if (managementIpFromFoundation == null)
      {
         return Collections.emptySet();
      }

      return Collections.singleton(managementIpFromFoundation);
   }
}
