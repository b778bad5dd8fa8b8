package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import java.util.BitSet;

/**
 * The Class CiscoBitList.
 */
public class CiscoBitList extends BitSet {

  /**
   * Instantiates a new Cisco bit list.
   *
   * @param bytes the bytes
   */
  public CiscoBitList(String bytes) {
    super(bytes.length() * 8);
    int offset = 0;
    for (int i = 0; i < bytes.length(); i++) {
      int b = bytes.charAt(i);
      // Bits are taken most significant first, so a char of 0x81 sets bits 0 and 7; bits above the
      // low eight are ignored.
      for (int mask = 0x80; mask != 0; mask >>= 1) {
        boolean bitValue = (b & mask) != 0;
        set(offset++, bitValue);
      }
    }
  }
}
