/*
 * Rewrites Fibre Channel name server entries whose node WWN appears in a configured list so that
 * each such entry uses its own port WWN as its node WWN. finalizeOdata runs finalizeWwnns, which
 * does nothing when the list is null or empty and otherwise runs adjustNameServerEntries over
 * every fabric of the shared fabricRoot. Each rewritten entry calls adjustUnknown, which moves the
 * matching port of the unknown device keyed by the old node WWN into an unknown keyed by the port
 * WWN. A final pass drops listed unknowns left with no ports.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.FcNameServerEntry;
import com.seldania.sanscreen.acquisition.schema.odata2.Unknown;
import com.seldania.sanscreen.acquisition.schema.odata2.UnknownPort;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("nls")
public class WwnnFinalizer extends FabricFinalizer
{
   protected final String[] individualWwnns;

   public WwnnFinalizer(FabricRoot fabricRoot, String[] individualWwnns)
   {
      super(fabricRoot);
      this.individualWwnns = individualWwnns;
   }

   @Override
   public void finalizeOdata() throws SchemaException
   {
      finalizeWwnns();
   }

   protected void finalizeWwnns() throws SchemaException
   {
      if (ArrayUtils.isEmpty(individualWwnns))
      {
         return;
      }

      adjustNameServerEntries();
   }

   protected void adjustNameServerEntries() throws SchemaException
   {
      // Membership is cached for runs of consecutive entries with the same node WWN, so the linear
      // contains scan is repeated only when the WWN changes; because lastWwnn starts as null,
      // entries with a null node WWN before any other keep the flag false.
      String lastWwnn = null;
      boolean isIndividualWwnn = false;
      for (Fabric fabric : fabricRoot.getFabrics())
      {
         for (FcNameServerEntry nameServerEntry : fabric.getNameServerEntries())
         {
            String wwnn = nameServerEntry.getNxNodeWwn();
            if (!StringUtils.equals(wwnn, lastWwnn))
            {
               isIndividualWwnn = ArrayUtils.contains(individualWwnns, wwnn);
               lastWwnn = wwnn;
            }
            if (isIndividualWwnn)
            {
               String wwpn = nameServerEntry.getNxPortWwn();
               // An entry whose port WWN already equals its node WWN is left untouched, so node A
               // with port A stays as it is.
               if (!StringUtils.equals(wwnn, wwpn))
               {
                  nameServerEntry.setNxNodeWwn(wwpn);
                  // The old node WWN is passed so the unknown device recorded under it can be
                  // found and split.
                  adjustUnknown(wwnn, wwpn);
               }
            }
         }
      }

      // This runs only after every entry is processed, since ports are moved out one at a time and
      // an unknown is empty only once all of them have gone.
      for (String wwnn : individualWwnns)
      {
         Unknown unknown = fabricRoot.getUnknowns().get(wwnn);
         if (unknown != null && unknown.getPorts().isEmpty())
         {
            // The WWNN has no ports left after splitting into individual WWPNs, so it is not reported.
            fabricRoot.getUnknowns().remove(wwnn);
         }
      }
   }

   protected void adjustUnknown(String wwnn, String wwpn) throws SchemaException
   {
      Unknown unknown = fabricRoot.getUnknowns().get(wwnn);
      // Entries with no unknown device under the old node WWN only have their name server entry
      // rewritten.
      if (unknown == null)
      {
         return;
      }

      Unknown individualUnknown = fabricRoot.getUnknowns().get(wwpn);
      // An unknown for this port WWN may already exist from an earlier duplicate entry, and it is
      // then reused rather than created again.
      if (individualUnknown == null)
      {
         individualUnknown = fabricRoot.createUnknown(wwpn);
         individualUnknown.copyAttributes(unknown);
         fabricRoot.getUnknowns().add(individualUnknown);
      }
      UnknownPort unknownPort = unknown.getPorts().get(wwpn);
      // Removing the port from the original unknown is what lets the final pass in
      // adjustNameServerEntries drop that unknown once it is empty.
      if (unknownPort != null)
      {
         UnknownPort individualUnknownPort = individualUnknown.createPort(wwpn);
         individualUnknownPort.copyAttributes(unknownPort);
         individualUnknown.getPorts().add(individualUnknownPort);
         unknown.getPorts().remove(wwpn);
      }
   }
}
