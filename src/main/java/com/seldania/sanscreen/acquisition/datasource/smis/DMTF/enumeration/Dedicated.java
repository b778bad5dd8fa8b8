/*
 * Maps the DMTF CIM 'Dedicated' codes 0 to 29 to named singleton constants, each built once during
 * class initialization. Every constructor call registers its number-to-name pair in one static map
 * and its name-to-instance pair in another, so fromEnum resolves a number in two lookups, going
 * through the name, and toString reads the name back from the number.
 */
package com.seldania.sanscreen.acquisition.datasource.smis.DMTF.enumeration;

import java.util.HashMap;
import java.util.Map;

/**
 * Name: 'Dedicated'
 *
 * Value mapping corresponds to the DMTF CIM Schema
 */
@Deprecated
public class Dedicated
{
    private final int myNum;

    /**
     * Both maps must stay declared above the constants: static initializers run in textual order,
     * so the constructor calls below need the maps to exist already.
     */
    private static Map values = new HashMap(30);
    private static Map valuesByName = new HashMap(30);

    public static Dedicated NotDedicated               = new Dedicated("Not Dedicated", 0);
    public static Dedicated Unknown                    = new Dedicated("Unknown", 1);
    public static Dedicated Other                      = new Dedicated("Other", 2);
    public static Dedicated Storage                    = new Dedicated("Storage", 3);
    public static Dedicated Router                     = new Dedicated("Router", 4);
    public static Dedicated Switch                     = new Dedicated("Switch", 5);
    public static Dedicated Layer3Switch               = new Dedicated("Layer 3 Switch", 6);
    public static Dedicated CentralOfficeSwitch        = new Dedicated("Central Office Switch", 7);
    public static Dedicated Hub                        = new Dedicated("Hub", 8);
    public static Dedicated AccessServer               = new Dedicated("Access Server", 9);
    public static Dedicated Firewall                   = new Dedicated("Firewall", 10);
    public static Dedicated Print                      = new Dedicated("Print", 11);
    public static Dedicated IO                         = new Dedicated("I/O", 12);
    public static Dedicated WebCaching                 = new Dedicated("Web Caching", 13);
    public static Dedicated Management                 = new Dedicated("Management", 14);
    public static Dedicated BlockServer                = new Dedicated("Block Server", 15);
    public static Dedicated FileServer                 = new Dedicated("File Server", 16);
    public static Dedicated MobileUserDevice           = new Dedicated("Mobile User Device", 17);
    public static Dedicated Repeater                   = new Dedicated("Repeater", 18);
    public static Dedicated BridgeExtender             = new Dedicated("Bridge/Extender", 19);
    public static Dedicated Gateway                    = new Dedicated("Gateway", 20);
    public static Dedicated StorageVirtualizer         = new Dedicated("Storage Virtualizer", 21);
    public static Dedicated MediaLibrary               = new Dedicated("Media Library", 22);
    public static Dedicated ExtenderNode               = new Dedicated("ExtenderNode", 23);
    public static Dedicated NASHead                    = new Dedicated("NAS Head", 24);
    public static Dedicated SelfContainedNAS           = new Dedicated("Self-contained NAS", 25);
    public static Dedicated UPS                        = new Dedicated("UPS", 26);
    public static Dedicated IPPhone                    = new Dedicated("IP Phone", 27);
    public static Dedicated DMTFReserved               = new Dedicated("DMTF Reserved", 28);
    public static Dedicated VendorReserved             = new Dedicated("Vendor Reserved", 29);

    /**
     * The constructor is public, so any later call with an existing number or name overwrites that
     * map entry and changes what fromEnum, fromName and toString return for it.
     */
    public Dedicated(String name, int num)
    {
        myNum = num;
        values.put(new Integer(num), name);
        valuesByName.put(name, this);
    }

    public static Dedicated fromEnum(int e)
    {
        // Example: fromEnum(6) finds "Layer 3 Switch" in values, then Layer3Switch in
        // valuesByName; an unregistered number such as 30 yields a null name and so a null result.
        return (Dedicated) valuesByName.get(values.get(new Integer(e)));
    }

    public static Dedicated fromName(String name)
    {
        // Matches the exact display name, with its spaces and punctuation, such as
        // "Bridge/Extender"; an unknown name returns null.
        return (Dedicated) valuesByName.get(name);
    }

    @Override
    public String toString()
    {
        // Reads the name registered under this instance's number, e.g. "I/O" for IO.
        return (String) values.get(new Integer(myNum));
    }

}
