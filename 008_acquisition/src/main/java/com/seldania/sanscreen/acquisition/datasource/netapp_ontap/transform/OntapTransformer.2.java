package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFlashDevice;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeFailover;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.util.Capacity;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class OntapTransformer extends OntapPerfTransformerBase
{
   /*
    * Transform the ONTAP node details and usages to StorageNode objects
    * We calculate values like number of CPU's, total memory size etc. while iterating the nodes
    * The hierarchy is:
    * Storage
    *   |
    *    \
    *     StorageNodes
    */
   private static void transformStorageNodes(Context ctx) throws SchemaException
   {
      int storageCpuNum = 0;
      // Memory sizes are summed as long, so the total of many per-node int MB values cannot
      // overflow.
      long storageMemSizeMB = 0;
      // TreeSets keep the joined storage model and family lists sorted and free of duplicates. Two
      // nodes both of model FAS8040 yield just "FAS8040".
      Set<String> storageModels = new TreeSet<>();
      Set<String> storageFamilies = new TreeSet<>();
      Map<String, StorageNode> storageNodesByName = new HashMap<>();

      Map<String, Set<ZapiFlashDevice>> flashDevsByNodeName = new HashMap<>();
      ctx.cluster.getFlashDevs().forEach(flashDev -> flashDevsByNodeName.computeIfAbsent(flashDev.getNode(), k -> new HashSet<>()).add(flashDev));

      for (ZapiNodeDetail zapiNodeDetail : ctx.cluster.getNodeDetails())
      {
         String nodeName = zapiNodeDetail.getName();
         StorageNode storageNode = ctx.storage.createNode(zapiNodeDetail.getUuid(), nodeName);
         ctx.storage.getNodes().add(storageNode);
         // Nodes are keyed by name. A repeated name replaces the earlier entry, so failover and
         // LIF lookups reach only the last node with that name.
         storageNodesByName.put(zapiNodeDetail.getName(), storageNode);

         storageNode.setSerialNumber(zapiNodeDetail.getNodeSerialNum());
         storageNode.setVersion(ctx.storage.getMicrocodeVersion());
         storageNode.setUpTime(zapiNodeDetail.getNodeUptime());

         Boolean isHealthy = zapiNodeDetail.getHealthy();
         String nodeState = (isHealthy == null) ? "Unknown" : (isHealthy ? "Healthy" : "Unhealthy");
         storageNode.setState(nodeState);

         // A node with no matching ZapiNode adds nothing to the CPU and memory totals and gets an
         // empty flash cache capacity.
         ZapiNode zapiNode = ctx.cluster.getNodes().get(nodeName);
         if (zapiNode != null)
         {
            Integer numCpus = zapiNode.getNumCpus();
            if (!Objects.isNull(numCpus))
            {
               storageNode.setNumberOfProcessors(numCpus);
               storageCpuNum += numCpus;
            }

            Integer memSize = zapiNode.getMemSize();
            if (!Objects.isNull(memSize))
            {
               storageNode.setMemorySize(Capacity.create(memSize, Capacity.Unit.MB_1024));
               storageMemSizeMB += memSize;
            }

            long flashSizeGB = 0;
            for (ZapiFlashDevice zapiFlashDevice : flashDevsByNodeName.getOrDefault(nodeName, Collections.emptySet()))
            {
               // Devices with no capacity are skipped, and a node without devices gets 0 GB.
               if (zapiFlashDevice.getCapacity() != null)
                  flashSizeGB += zapiFlashDevice.getCapacity();
            }

            storageNode.setFlashCache(Capacity.create(flashSizeGB, Capacity.Unit.GB_1024));
         }
         else
            storageNode.setFlashCache(Capacity.create());

         // Sort out the storage model and family classification.
         // The model/family values are only set when we have a storage node model name to work with.
         String model = zapiNodeDetail.getNodeModel();
         if (StringUtils.isNotEmpty(model))
         {
            String formattedModel = model.trim();
            // Only the first "F" is replaced, so "F8040" becomes "FAS8040". Models already
            // starting with "FAS", or not starting with "F", such as "AFF" ones, are left as they
            // are.
            if (!formattedModel.startsWith("FAS") && formattedModel.startsWith("F"))
               formattedModel = formattedModel.replaceFirst("F","FAS");
            storageNode.setModel(formattedModel);
            storageModels.add(formattedModel);
            storageFamilies.add(buildStorageFamily(formattedModel));
         }
      }

      // Create the high level Storage object's extra properties based on the accumulated StorageNode values
      ctx.storage.setCpuCount(storageCpuNum);
      ctx.storage.setMemoryMB(storageMemSizeMB);
      ctx.storage.setModel(String.join(",", storageModels));
      ctx.storage.setFamily(String.join(",", storageFamilies));

      // Iterate over failover pairs, and update the partner storageNode keys
      for (ZapiNodeFailover zapiNodeFailover : ctx.cluster.getNodeFailovers())
      {
         StorageNode storageNodeA = storageNodesByName.get(zapiNodeFailover.getNode());
         StorageNode storageNodeB = storageNodesByName.get(zapiNodeFailover.getPartnerName());
         // Partner keys are set only when both nodes are known. Both sides are set, so a pair
         // listed from each side gives the same result.
         if (storageNodeA != null && storageNodeB != null)
         {
            storageNodeA.setPartnerNodeKey(storageNodeB.getKey());
            storageNodeB.setPartnerNodeKey(storageNodeA.getKey());
         }
      }

      // Iterate over lifs, and update the node management IP addresses
      for (ZapiLif zapiLif : ctx.cluster.getLifs())
      {
         String role = zapiLif.getRole();
         String currentNode = zapiLif.getCurrentNode();
         // A node with several node_mgmt LIFs gets their addresses comma-joined in iteration
         // order.
         if (StringUtils.equalsIgnoreCase(role, "node_mgmt") && storageNodesByName.containsKey(currentNode))
         {
            StorageNode storageNode = storageNodesByName.get(zapiLif.getCurrentNode());
            String managementIpAddresses = storageNode.getManagementIpAddresses();
            if (managementIpAddresses == null)
               storageNode.setManagementIpAddresses(zapiLif.getIpAddress());
            else
               storageNode.setManagementIpAddresses(String.join(",", managementIpAddresses, zapiLif.getIpAddress()));
         }
      }
   }

   private static String buildStorageFamily(String model)
   {
      // Order matters: longer prefixes must be tested before their shorter ones, so "FAS6280" maps
      // to FAS6200 while "FAS6080" falls through to FAS6000. Anything unmatched, including bare
      // "FAS", maps to "FAS".
      if (model.startsWith("AFF"))
         return "AFF";
      else if (model.startsWith("FAS8"))
         return "FAS8000";
      else if (model.startsWith("FAS62"))
         return "FAS6200";
      else if (model.startsWith("FAS6"))
         return "FAS6000";
      else if (model.startsWith("FAS32"))
         return "FAS3200";
      else if (model.startsWith("FAS31"))
         return "FAS3100";
      else if (model.startsWith("FAS3"))
         return "FAS3000";
      else if (model.startsWith("FAS2"))
         return "FAS2000";
      else
         return "FAS";
   }
}
