/*
 * Decodes the FC-4 type bitmap and FC-4 feature bytes of a name-server entry, each given as
 * space-separated hex bytes, into readable names. getValue parses the text into bytes, valueOf
 * packs them into big-endian 32-bit words, and the two public methods walk FC4_TYPE, testing each
 * code's bit in those words and mapping set bits to names through getFc4TypeString and, for
 * features, getFc4TypeFeature. Text that is not hex makes both public methods log an error and
 * return null.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import org.apache.log4j.Logger;

/**
 *
 * Contains utility methods responsible to decode the FC-4 types and FC-4 features
 *
 * as reported by nsExtTable (cF4Type)
 */
public class FC4Decoder {

    private static Logger logger = Logger.getLogger(FC4Decoder.class);

    /**
     * Sample values in the hex-byte text format that getValue parses.
     */
    public static String EMPTY_FC4FEATURE = "00 00 00 00 00 00 00 00";
    public static String SCSI_FC4TYPE = "00 00 01 00";
    /**
     * Name returned for the virtualization type code.
     */
    public static final String VIRTUAL_TYPE = "virtual";

    /**
     * Each type code addresses one bit of the type bitmap: code >> 5 selects the 32-bit word and
     * code & 0x1f the bit within it, so 0x08 is bit 8 of word 0 and 0xE2 is bit 2 of word 7.
     */
    static final int NS_FC4_TYPE_IS8802 = 0x04;
    static final int NS_FC4_TYPE_IPFC = 0x05;
    static final int NS_FC4_TYPE_SCSI_FCP = 0x08;
    static final int NS_FC4_TYPE_SCSI_GPP = 0x09;
    static final int NS_FC4_TYPE_IPI3_MASTER= 0x11;
    static final int NS_FC4_TYPE_IPI3_SLAVE = 0x12;
    static final int NS_FC4_TYPE_IPI3_PEER = 0x13;
    static final int NS_FC4_TYPE_SBCCS = 0x18;
    static final int NS_FC4_TYPE_SBCCS_CH = 0x19;
    static final int NS_FC4_TYPE_SBCCS_CU = 0x1a;
    static final int NS_FC4_TYPE_FCSB2_CH_CU = 0x1b;
    static final int NS_FC4_TYPE_FCSB2_CU_CH = 0x1c;
	/* FC Generic Services */
    static final int NS_FC4_TYPE_FC_GS = 0x20;
    static final int NS_FC4_TYPE_FC_SW = 0x22;
    static final int NS_FC4_TYPE_FC_AL = 0x23;
    static final int NS_FC4_TYPE_SNMP = 0x24;

    static final int NS_FC4_TYPE_HIPPI_FP = 0x40;
    static final int NS_FC4_TYPE_BBL_CTRL = 0x50;
    static final int NS_FC4_TYPE_BBL_FDDI = 0x51;
    static final int NS_FC4_TYPE_BBL_802_3 = 0x52;
    static final int NS_FC4_TYPE_FC_VI = 0x58;
    static final int NS_FC4_TYPE_FC_AV = 0x60;
    static final int NS_FC4_TYPE_SLOTTED_LOOP = 0x68;
    static final int NS_FC4_TYPE_VIRTUALIZATION = 0xE0;
    static final int ANDIAMO_FC4_TYPE_ISCSI_GW = 0xE1;
    /**
     * FC4_TYPE lists these codes in ascending order, and the decode loops rely on that to stop at
     * the first code whose word lies past the input.
     */
    static final int ANDIAMO_FC4_TYPE_AVANTI = 0xE2;

    /**
     * Feature codes, matched against a single feature byte; the same value means different roles
     * depending on the type.
     */
    static final int NS_SCSI_INIT = 2;
    static final int NS_SCSI_TARGET = 1;
    static final int ANDIAMO_FC4_FEATURE_AVANTI_INITATORS = 1;
    static final int ANDIAMO_FC4_FEATURE_AVANTI_TARGETS = 2;
    static final int ANDIAMO_FC4_FEATURE_AVANTI_PEERS = 3;
    static final int NS_FC4_FEATURE_VIRT_TRAP_PORT = 1;
    static final int NS_FC4_FEATURE_VIRT_VEP = 2;
    static final int NS_FC4_FEATURE_VIRT_VOLUME_OWNER = 3;
    static final int NS_FC4_FEATURE_VIRT_IPFC_PORT = 4;
    static final int NS_FC4_FEATURE_VIRT_INTERNAL_PORT = 5;

    static final int NS_FC4_FEATURE_FICON_CH = 2;
    static final int NS_FC4_FEATURE_FICON_CU = 1;
    static final int NS_FC4_FEATURE_FICON_CUP = 4;


    /************************************************************************
     *  MAPS FC-4 TYPES TO ASCII NAMES                                      *
     ************************************************************************/
    static final int [] FC4_TYPE = {
        NS_FC4_TYPE_IS8802,
        NS_FC4_TYPE_IPFC,
        NS_FC4_TYPE_SCSI_FCP,
        NS_FC4_TYPE_SCSI_GPP,
        NS_FC4_TYPE_IPI3_MASTER,
        NS_FC4_TYPE_IPI3_SLAVE,
        NS_FC4_TYPE_IPI3_PEER,
        NS_FC4_TYPE_SBCCS,
        NS_FC4_TYPE_SBCCS_CH,
        NS_FC4_TYPE_SBCCS_CU,
        NS_FC4_TYPE_FCSB2_CH_CU,
        NS_FC4_TYPE_FCSB2_CU_CH,
        NS_FC4_TYPE_FC_GS,
        NS_FC4_TYPE_FC_SW,
        NS_FC4_TYPE_FC_AL,
        NS_FC4_TYPE_SNMP,
        NS_FC4_TYPE_HIPPI_FP,
        NS_FC4_TYPE_BBL_CTRL,
        NS_FC4_TYPE_BBL_FDDI,
        NS_FC4_TYPE_BBL_802_3,
        NS_FC4_TYPE_FC_VI,
        NS_FC4_TYPE_FC_AV,
        NS_FC4_TYPE_SLOTTED_LOOP,
        NS_FC4_TYPE_VIRTUALIZATION,
        ANDIAMO_FC4_TYPE_ISCSI_GW,
        ANDIAMO_FC4_TYPE_AVANTI
    };

    /**
     * Unlisted codes map to "unknown"; the Avanti code maps to an empty name.
     */
    private static String getFc4TypeString(int fc4Type) {
        switch (fc4Type)
        {
            case NS_FC4_TYPE_SCSI_FCP : return "scsi-fcp";
            case NS_FC4_TYPE_SCSI_GPP: return "scsi-gpp";
            case NS_FC4_TYPE_VIRTUALIZATION: return VIRTUAL_TYPE;
            case ANDIAMO_FC4_TYPE_ISCSI_GW: return "iscsi-gw";
            case ANDIAMO_FC4_TYPE_AVANTI: return "";
            case NS_FC4_TYPE_BBL_FDDI: return "bbl-fddi";
            case NS_FC4_TYPE_BBL_CTRL: return "bbl-ctrl";
            case NS_FC4_TYPE_BBL_802_3: return "bbl-802-3";
            case NS_FC4_TYPE_IS8802: return "is8802";
            case NS_FC4_TYPE_IPFC: return "ipfc";
            case NS_FC4_TYPE_IPI3_MASTER: return "ipi3-master";
            case NS_FC4_TYPE_IPI3_SLAVE: return "ipi3-slave";
            case NS_FC4_TYPE_IPI3_PEER: return "ipi3-peer";
            case NS_FC4_TYPE_SBCCS: return "FICON";
            case NS_FC4_TYPE_SBCCS_CH: return "sbccs-ch";
            case NS_FC4_TYPE_SBCCS_CU: return "sbccs-cu";
            case NS_FC4_TYPE_FCSB2_CH_CU: return "fcsb2-ch-cu";
            case NS_FC4_TYPE_FCSB2_CU_CH: return "fcsb2-cu-ch";
            case NS_FC4_TYPE_FC_GS: return "fc-gs";
            case NS_FC4_TYPE_FC_SW: return "fc-sw";
            case NS_FC4_TYPE_FC_AL: return "fc-al";
            case NS_FC4_TYPE_SNMP: return "snmp";
            case NS_FC4_TYPE_HIPPI_FP: return "hippi-fp";
            case NS_FC4_TYPE_FC_VI: return "fc-vi";
            case NS_FC4_TYPE_FC_AV: return "fc-av";
            case NS_FC4_TYPE_SLOTTED_LOOP: return "slotted-loop";
            default: return "unknown";
        }
    }

    /**
     * Avanti always yields "svc" and virtualization its own names; FICON values other than CH, CU
     * and CUP drop into the default branch and are read as SCSI roles.
     */
    private static String getFc4TypeFeature(int fc4Type, int feature)
    {
        switch (fc4Type)      {

            case  ANDIAMO_FC4_TYPE_AVANTI: return "svc";
            case  NS_FC4_TYPE_VIRTUALIZATION:
                switch (feature) {
                case NS_FC4_FEATURE_VIRT_TRAP_PORT:  return "trap";
                case NS_FC4_FEATURE_VIRT_VEP : return "vep";
                case NS_FC4_FEATURE_VIRT_VOLUME_OWNER : return "volume";
                case NS_FC4_FEATURE_VIRT_IPFC_PORT : return "ipfc";
                case NS_FC4_FEATURE_VIRT_INTERNAL_PORT : return "internalPort";
                default: return "";
                }
            case  NS_FC4_TYPE_SBCCS:
                if (feature == NS_FC4_FEATURE_FICON_CH) return "CH";
                else if (feature == NS_FC4_FEATURE_FICON_CU) return "CU";
                else if (feature == NS_FC4_FEATURE_FICON_CUP)  return "CUP";
                // other FICON features fall through to the SCSI roles
            default:
                // Feature byte 1 is target, 2 init and 3 both; any other value, including a
                // negative signed byte, gives an empty string.
                switch (feature) {
                case NS_SCSI_TARGET: return "target";
                case NS_SCSI_INIT: return "init";
                case ANDIAMO_FC4_FEATURE_AVANTI_PEERS: return "both";
                default: return "";
                }
        }
    }

    /**
     * Tokens are split on runs of spaces and parsed as hex; a value above 0xff keeps only its low
     * byte, and a non-hex or empty token, such as one left by a leading space, throws
     * NumberFormatException.
     */
    private static byte[] getValue(String byteBuffer)    {
        String[] bytes = byteBuffer.split(" +");
        byte[] values = new byte[bytes.length];
        for(int i = 0; i < bytes.length; i++)
            values[i] = (byte) Integer.parseInt(bytes[i], 16);

        return values;
    }

    // Packs each group of four bytes into a big-endian 32-bit word
    private static int[] valueOf(String byteBuffer)
    {
        byte bytes[] = getValue(byteBuffer);
        int i = 0;
        // Trailing bytes that do not fill a whole word are dropped, so eight bytes give two words
        // and ten bytes also give two.
        int words[]  = new int[bytes.length / 4];
        for(int j = 0; j < words.length; j++) {
                    // Example: "00 00 01 00" becomes 0x00000100.
                    words[j] = ((bytes[i++] & 0xff) << 24) + ((bytes[i++] & 0xff) << 16) + ((bytes[i++] & 0xff) << 8) + (bytes[i++] & 0xff) ;
        }
        return words;
    }

    /**
     * Set type names are appended with no separator, and the Avanti bit contributes nothing.
     * Example: "00 00 01 00" gives word 0x100, whose bit 8 is SCSI-FCP, so the result is
     * "scsi-fcp"; "00 00 00 20" sets bit 5, giving "ipfc".
     */
    public static String fcNameServerFC4Type(String fc4type) {

        try {
            int[] words = valueOf(fc4type);
            if (words == null) {
                return "unknown";
            }
            //we may have more than a type
            StringBuffer stringbuffer = new StringBuffer();
            for ( int i = 0, j = FC4_TYPE.length; i <j; i++ ) {
                // A code beyond the supplied words ends the scan, since every later code in the
                // ascending table lies further out; a four-byte input therefore reaches only codes
                // below 0x20.
                if ((FC4_TYPE[i] >> 5) >= words.length) {
                    break;
                }
                if ((words[FC4_TYPE[i] >> 5] & (1 << (FC4_TYPE[i] & 0x1f))) > 0)
                    if (FC4_TYPE[i] != ANDIAMO_FC4_TYPE_AVANTI)
                        stringbuffer.append(getFc4TypeString(FC4_TYPE[i]));
            }
            return stringbuffer.toString();
        } catch (NumberFormatException e) {
             // Logs the raw input and returns null rather than a partial name.
             logger.error("Could not decode Fc4 type " + fc4type);
             return null;
        }
    }

    /**
     * decode the fc4 features
     *
     * @param fc4type cF4Type from nsExtTable
     * @param fc4Feature fc4Features from nsExtTable
     * @return fc4features
     */
    public static String fcNameServerFC4Features(String fc4type, String fc4Feature) {

        try {

            int[] words = valueOf(fc4type);
            if (null == words) return "unknown";

            // fc4feature2 is the eighth byte when present and otherwise stays zero, fc4feature3 is
            // the last byte; with exactly eight bytes both hold the same value.
            byte fc4feature2 = 0;
            byte fc4feature3 = 0;

            byte featureBytes[] = getValue(fc4Feature);
            if (null != featureBytes && featureBytes.length > 0) {
                if (featureBytes.length >= 8) {
                    fc4feature2 = featureBytes[7];
                }
                fc4feature3 = featureBytes[featureBytes.length - 1];
            }

            StringBuffer types = new StringBuffer();
            StringBuffer features = new StringBuffer();

            for ( int i = 0, j = FC4_TYPE.length; i <j; i++ ) {
                if ((FC4_TYPE[i] >> 5) >= words.length)
                    break;
                if ((words[FC4_TYPE[i] >> 5] & (1 << (FC4_TYPE[i] & 0x1f))) > 0) {
                    // A comma goes before each entry only once that list is non-empty, so empty
                    // feature names add no separators to the feature list.
                    if (0 != types.length() )  types.append(',');
                    if (0 != features.length() ) features.append(',');

                    types.append(getFc4TypeString(FC4_TYPE[i]));

                    // Avanti, virtualization and FICON read their role from the last feature byte;
                    // every other type uses the eighth.
                    if (FC4_TYPE[i] == ANDIAMO_FC4_TYPE_AVANTI ||
                        FC4_TYPE[i] == NS_FC4_TYPE_VIRTUALIZATION ||
                        FC4_TYPE[i] == NS_FC4_TYPE_SBCCS)
                        features.append(getFc4TypeFeature(FC4_TYPE[i], fc4feature3));
                    else
                        features.append(getFc4TypeFeature(FC4_TYPE[i], fc4feature2));
                }
            }
            // A colon joins the two lists only when both are non-empty; a trailing comma left by
            // an empty type name, such as Avanti's, is trimmed first.
            if ( 0 != types.length() && 0 != features.length() ) {
                if ( types.charAt(types.length() - 1) == ',' )
                    types.setLength(types.length() - 1);
                types.append(":");
            }
            // Example: type "00 00 01 00" with features ending in 02 gives "scsi-fcp" and "init",
            // so "scsi-fcp:init"; an all-zero feature field gives an empty feature list and just
            // the type names.
            types.append(features.toString());

            return types.toString();
        } catch (NumberFormatException e) {
             logger.error("Could not decode Fc4 feature " + fc4Feature + "");
             return null;
        }

    }

    //Test
    public static void main(String[] args)
    {
        // Prints "scsi-fcp", "ipfc", "scsi-fcp:init" and "ipfc" in turn.
        String s = FC4Decoder.fcNameServerFC4Type("00 00 01 00");
        System.out.println(s);
        s = FC4Decoder.fcNameServerFC4Type("00 00 00 20");
        System.out.println(s);
        s = FC4Decoder.fcNameServerFC4Features("00 00 01 00", "00 00 00 00 00 00 00 02");
        System.out.println(s);
        s = FC4Decoder.fcNameServerFC4Features("00 00 00 20", "00 00 00 00 00 00 00 00");
        System.out.println(s);
    }

}
