/*
 * Three string constants, implicitly public static final as interface fields.
 */
package com.seldania.sanscreen.server.dataobject;

public interface InitiatorType
{
    String NODE = "node";
    String PORT = "port";
    String INITIATOR = "initiator";
}
