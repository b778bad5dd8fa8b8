package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;

import java.io.Serializable;

/**
 * The Class IfIndexDecoder.
 */
public class IfIndexDecoder
implements Serializable
{

  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 1L;
  
  /** The type. */
  private final CiscoIf.Type type;
  
  /** The card number. */
  private final int cardNumber;
  
  /** The port number. */
  private final int portNumber;



  /**
   * Instantiates a new IfIndex decoder.
   *
   * @param ifIndex the if index
   */
  public IfIndexDecoder(long ifIndex) {
    // Bits 24 to 31 hold the type code, 19 to 23 the card and 12 to 18 the port, with card and
    // port made 1-based. For example, 0x01081000 gives type code 1, card 2 and port 2.
    this.type = CiscoIf.Type.valueOf((ifIndex >> 24) & 0xFFL);
    this.cardNumber = (int) ((ifIndex >> 19) & 0x1F) + 1;
    this.portNumber = (int) ((ifIndex >> 12) & 0x7F) + 1;
  }

  
  
  /**
   * Gets the type.
   *
   * @return the type
   */
  public CiscoIf.Type getType() {
    return this.type;
  }

  
  /**
   * Gets the card number.
   *
   * @return the card number
   */
  public int getCardNumber() {
    return cardNumber;
  }

  
  /**
   * Gets the port number.
   *
   * @return the port number
   */
  public int getPortNumber() {
    return portNumber;
  }

}
