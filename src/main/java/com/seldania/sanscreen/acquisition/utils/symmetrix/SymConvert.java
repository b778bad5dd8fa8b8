package com.seldania.sanscreen.acquisition.utils.symmetrix;

import org.apache.log4j.Logger;

/**
 * Converts between symmetrix port information (SymInfo) and
 * world wide names, using toWWN, toWWN_VMAX and fromWWN.
 *
 */
public class SymConvert {
    private static final Logger logger = Logger.getLogger(SymConvert.class);
    // this one is for symms before VMAX
    public static final String EMC = "5006048";
    // this one is for VMAX
    public static final String EMC_VMAX = "5000097";

    /**
     * Converts port, director and serial number to world wide name
     * @param symInfo  port, director and serial number entered at Symm specs entry page
     * @return String  wwn converted from symInfo
     * @throws NotSymmetrixException
     * @throws SymConvertException
     */
    public static String toWWN(SymInfo symInfo) throws NotSymmetrixException, SymConvertException {
        // Set when the director names processor C or D. It makes toWWN put a leading 1 on the
        // serial field.
        boolean withMoreThanTwoProcssors = false;
        int x;
        String dir = symInfo.getDirector().toUpperCase();
        // C and D processors are encoded as A and B with an extra high bit
        if ((x = dir.indexOf("C")) != -1) {
            withMoreThanTwoProcssors = true;
            // The caller's object is rewritten here and only set back just before the return.
            symInfo.setDirector(dir.substring(0, x) + "A");
        } else if ((x = dir.indexOf("D")) != -1) {
            withMoreThanTwoProcssors = true;
            symInfo.setDirector(dir.substring(0, x) + "B");
        }
        String serialnum = symInfo.getSymid();
        // The length is checked on the string, so leading zeros count. Non-digits pass this check
        // and then fail in parseLong with NumberFormatException.
        if (serialnum.length() < 9 || serialnum.length() > 9) {
            NotSymmetrixException ex = new NotSymmetrixException("Serial Number must be 9 digits long and should include no letters!");
            throw ex;
        }
        long iSerialnum = Long.parseLong(serialnum);
        String portnum = symInfo.getDirector();
        // Port 0 appends A and any other port appends B, so "16A" with port 0 gives "16AA".
        if (symInfo.getPort() == 0) {
            portnum = portnum + "A";
        } else {
            portnum = portnum + "B";
        }
        // The last two letters are the processor letter and then the port letter. Together they
        // select two bits below.
        String portlet = portnum.substring(portnum.length() - 2, portnum.length());
        portlet = portlet.toUpperCase();
        if (!portlet.equalsIgnoreCase("AA") && !portlet.equalsIgnoreCase("AB") && !portlet.equalsIgnoreCase("BA") && !portlet.equalsIgnoreCase("BB")) {
            String msg = "Port Number must end with AA, AB, BA, or BB. Use AA for A and BA for B";
            logger.error("Port Number must end with AA, AB, BA, or BB. Use AA for A and BA for B - " + symInfo.toString());
            SymConvertException ex = new SymConvertException("Port Number must end with AA, AB, BA, or BB. Use AA for A and BA for B");
            throw ex;
        }
        portnum = portnum.substring(0, portnum.length() - 2);

        // The text before the letters must be the numeric director, 1 to 16. Anything non-numeric
        // throws NumberFormatException.
        int iportnum = Integer.parseInt(portnum);
        if (iportnum < 1 || iportnum > 16) {
            logger.error("Port Number must include a valid HA port number!\nValid numbers:\nModel\t\tValid Ports\n3330\t\t03,14,15,16\n3400/3830\t01,04,05,12,13,16\n3700/3930\t03,04,05,06,11,12,13,14");
            SymConvertException ex = new SymConvertException("Port Number must include a valid HA port number!");
            throw ex;
        }
        // Stored zero-based, so 1..16 fits one hex digit 0..F, and 16 becomes F.
        iportnum--;
        String portnumb = Integer.toBinaryString(iportnum);
        String wwn = Integer.toHexString(Integer.parseInt(portnumb, 2));
        String portletb = "";
        if (portlet.equalsIgnoreCase("AA")) {
            portletb = "00";
        } else if (portlet.equalsIgnoreCase("BA")) {
            portletb = "01";
        } else if (portlet.equalsIgnoreCase("AB")) {
            portletb = "10";
        } else if (portlet.equalsIgnoreCase("BB")) {
            portletb = "11";
        }
        // The lowest two serial bits share a hex digit with the two port-letter bits. The
        // remaining serial bits form the leading digits.
        String serialnumb = Long.toBinaryString(iSerialnum);
        String portpartb = serialnumb.substring(serialnumb.length() - 2, serialnumb.length());
        portpartb = portpartb + portletb;
        // Serial 123456789 (0x75BCD15) with "16AA" gives low bits 01 plus 00, which is digit 4.
        // The rest is 0x1D6F345, so the WWN is 50060481D6F3454F.
        wwn = Integer.toHexString(Integer.parseInt(portpartb, 2)) + wwn;
        String bits = serialnumb.substring(0, serialnumb.length() - 2);

        // A nine-digit serial is below 2^30, so bits holds at most 28 bits (seven hex digits).
        // For C and D the 1 is set in the top bit of the seventh digit, whatever the length of bits.
        if (withMoreThanTwoProcssors == true) {
            bits = Long.toBinaryString(Long.parseLong(bits, 2) | (1L << 27));
        }
        String digit = Integer.toHexString(Integer.parseInt(bits, 2));
        wwn = digit + wwn;
        wwn = EMC + wwn;
        // Sets back the director as upper-cased on entry, undoing the C/D rewrite.
        symInfo.setDirector(dir);
        return wwn.toUpperCase();
    }

    /**
     * Converts port, director and serial number to world wide name
     * @param symInfo  port, director and serial number entered at Symm specs entry page
     * @return String  wwn converted from symInfo
     * @throws NotSymmetrixException
     * @throws SymConvertException
     */
    public static String toWWN_VMAX(SymInfo symInfo) throws NotSymmetrixException, SymConvertException {

        // Builds EMC_VMAX followed by a 36-bit field in hex. symInfo is only read here.
        String serialnum = symInfo.getSymid();
        if (serialnum.length() != 9) {
            throw new SymConvertException("Serial Number must have length 9.");
        }

        // process the system serial number, for example for serial #  "123456789",
        // serialNumberPart_1 = "12"
        // serialNumberPart_2 = "34"
        // serialNumberPart_3 = "56789"
        String serialNumberPart_1 = serialnum.substring(0, 2);
        String serialNumberPart_2 = serialnum.substring(2, 4);
        String serialNumberPart_3 = serialnum.substring(4, 9);

        // process director symInfo.getDirector()
        // directorString   - say 10A
        // processorLetter  - A
        // directorNumberString - 10
        String directorString = symInfo.getDirector();
        // The last character is the processor letter and the rest is the director number, so "7E"
        // gives E and 7. An empty director throws StringIndexOutOfBoundsException.
        String processorLetter = directorString.substring(directorString.length() - 1, directorString.length()).toUpperCase();
        String directorNumberString = directorString.substring(0, directorString.length() - 1);

        // process port
        // portNumber - 0 or 1
        int portNumber = symInfo.getPort();
        if (!(portNumber == 0 || portNumber == 1)) {
            throw new SymConvertException("Port Number must be either 0 or 1");
        }

        // start constructing the wwn
        String wwn_bits_35_to_0 = "";

        // bit 35 = 1 when the first 2 digits are 49, 59, or 57, otherwise 0
        // bits 34 and 33 = 01 when the first 2 digits are 19 or 59,
        // 10 when they are 29 and 00 when they are 49
        if (serialNumberPart_1.equals("49") || serialNumberPart_1.equals("59") || serialNumberPart_1.equals("57")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "1"; // bit 35
        } else {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "0"; // bit 35
        }
        if (serialNumberPart_1.equals("19") || serialNumberPart_1.equals("59")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "01"; // bit 34 and 33
        } else if (serialNumberPart_1.equals("29")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "10"; // bit 34 and 33
        } else if (serialNumberPart_1.equals("49")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "00"; // bit 34 and 33
        } else {
            throw new SymConvertException("Serial number indicates that this is not a VMAX. Digits 1 and 2 should be either 19, 29, 49, or 59; but are <" + serialNumberPart_1 + ">");
        }

        // bit 32 = 1 when digits 3 and 4 are 57, 59, or 87
        if (serialNumberPart_2.equals("57") || serialNumberPart_2.equals("59") || serialNumberPart_2.equals("87")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "1"; // bit 32
        } else {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "0"; // bit 32
        }
        if (serialNumberPart_2.equals("26")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "00001"; // bits 31-27
        } else if (serialNumberPart_2.equals("49")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "11000"; // bits 31-27
        } else if (serialNumberPart_2.equals("57")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "00000"; // bits 31-27
        } else if (serialNumberPart_2.equals("59")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "00010"; // bits 31-27
        } else if (serialNumberPart_2.equals("87")) {
            wwn_bits_35_to_0 = wwn_bits_35_to_0 + "11110"; // bits 31-27
        } else {
            throw new SymConvertException("Serial number indicates that this is not a VMAX. Digits 3 and 4 should be either 26, 49, 57, 59, or 87 but are <" + serialNumberPart_2 + ">");
        }

        // serialNumberPart_3 of the serial number is encoded to bits 26-10
        Integer serialNumberPart_3_integer = Integer.parseInt(serialNumberPart_3);
        String part3InBinary = Integer.toBinaryString(serialNumberPart_3_integer);
        wwn_bits_35_to_0 = wwn_bits_35_to_0 + padLeadingZeros(part3InBinary, 17);


        // Processor letter A-H is encoded to bits 9 - 6
        String processorLetterBinaryString = translateProcessorLetterToInteger(processorLetter);
        wwn_bits_35_to_0 = wwn_bits_35_to_0 + padLeadingZeros(processorLetterBinaryString, 4);

        // Director number is encoded to bits 5 - 2
        int directorNumberInteger = Integer.parseInt(directorNumberString);
        //  Director number is actually decreased by 1.
        //  (0 - 15)
        String directorNumberBinaryString = Integer.toBinaryString(directorNumberInteger - 1);
        // A director outside 1..16 yields more than four bits; 0 gives 32 ones from -1. The length
        // check below rejects this.
        wwn_bits_35_to_0 = wwn_bits_35_to_0 + padLeadingZeros(directorNumberBinaryString, 4);

        // bit 1 is 0
        wwn_bits_35_to_0 = wwn_bits_35_to_0 + 0;

        // Port number of 0 or 1 is encoded to bit 0.
        wwn_bits_35_to_0 = wwn_bits_35_to_0 + portNumber;


        // Convert the 36 bits of wwn low to hex representation (of last 9 digits)
        if (wwn_bits_35_to_0.length() != 36) {
            throw new SymConvertException("WWN generation failed. The binary wwwn bits from 35 to 0 does not have length 36  <" + wwn_bits_35_to_0.length() + ">");
        }

        // The accepted prefixes 19, 29, 49 and 59 always set a bit among bits 35-32. The hex
        // therefore never loses a leading zero, and the WWN is always 16 characters. Example:
        // 194900123, director 7E, port 1 gives 50000972C001ED19.
        String last_9_hex_numbers_string = Long.toHexString(Long.parseLong(wwn_bits_35_to_0, 2));

        // construct the full wwn
        String wwn = EMC_VMAX + last_9_hex_numbers_string;
        return wwn.toUpperCase();
    }

    /**
     * Maps A-H to 0-7 as four-bit strings. Only the first character is read, and it must already
     * be upper case.
     */
    private static String translateProcessorLetterToInteger(String processorLetter) {
        switch (processorLetter.toCharArray()[0]) {
            case 'A':
                return "0000";
            case 'B':
                return "0001";
            case 'C':
                return "0010";
            case 'D':
                return "0011";
            case 'E':
                return "0100";
            case 'F':
                return "0101";
            case 'G':
                return "0110";
            case 'H':
                return "0111";
            default:
                return "";
        }
    }

    /**
     * A string already at or over totalLength is returned unchanged, not truncated.
     */
    private static String padLeadingZeros(String binaryString, int totalLength) {
        int padLength = totalLength - binaryString.length();
        String pad = "";
        for (int i = 0; i < padLength; i++) {
            pad = pad + "0";
        }
        return pad + binaryString;
    }

    /**
     * Converts world wide name to port, director and serial number
     * @param wwn  wwn number of the port
     * @return SymInfo port, director and serial number converted using wwn
     * @throws NotSymmetrixException
     * @throws SymConvertException
     */
    public static SymInfo fromWWN(String wwn) throws NotSymmetrixException, SymConvertException {
        SymInfo symInfo = new SymInfo();
        // Colons are stripped, so both colon-separated and plain hex forms are accepted. Only the
        // pre-VMAX prefix is recognised, so VMAX WWNs throw NotSymmetrixException.
        wwn = wwn.replaceAll(":", "");
        String emc = wwn.substring(0, 7);

        if (!emc.equalsIgnoreCase(EMC)) {
            throw new NotSymmetrixException("This wwn is not a symmetrix wwn");
        }

        // This reverses toWWN: serial digits, then the serial-low/port-letter digit, then the port
        // digit.
        String wwnlow = wwn.substring(7, wwn.length());

        //Get the value in the most significant digit
        String mostsignificant = wwnlow.substring(0, 1);

        // 8 or higher is a CD processor
        int ms, val;
        boolean cdProcessor = false;

        // parse and get the int value of the most significant digit
        ms = Integer.parseInt(mostsignificant, 16);

        // get out the last 3 bits of the int value
        val = ms & 7;

        // if ms is not the same as val, the wwn is CD processor
        if (ms != val) {
            cdProcessor = true;
        }

        // rebuild wwnlow with the most significant digit replaced by val
        if (cdProcessor) {
            // Clears bit 3 of the top digit, so 9 becomes 1 and the serial decodes as for A/B.
            wwnlow = Integer.toHexString(val) + wwnlow.substring(1);
        }

        String portnum = wwnlow.substring(wwnlow.length() - 1, wwnlow.length());
        // One hex digit is 0..15, so after the increment portnumber is 1..16.
        int portnumber = Integer.parseInt(portnum, 16);
        portnumber++;

        if (portnumber < 1 || portnumber > 16) {
            throw new SymConvertException("\nPort Number must include a valid HA port number!\n\nValid numbers:\n\nModel\t\tValid Ports\n3330\t\t03,14,15,16\n3400/3830\t01,04,05,12,13,16\n3700/3930\t03,04,05,06,11,12,13,14\n\n");
        }

        portnum = Integer.toString(portnumber);
        String digit = wwnlow.substring(wwnlow.length() - 2, wwnlow.length() - 1);
        int digitNumber = Integer.parseInt(digit, 16);
        String digitb = Integer.toBinaryString(digitNumber);
        // Pads to four bits. The low two select the letters, and the high two are the serial's
        // lowest bits.
        int looptimes = 4 - digitb.length();

        for (int x = 0; x < looptimes; x++) {
            digitb = "0" + digitb;
        }

        String portlet = digitb.substring(digitb.length() - 2, digitb.length());
        if (portlet.equalsIgnoreCase("00")) {
            portnum = portnum + "AA";
        } else if (portlet.equalsIgnoreCase("01")) {
            portnum = portnum + "BA";
        } else if (portlet.equalsIgnoreCase("10")) {
            portnum = portnum + "AB";
        } else if (portlet.equalsIgnoreCase("11")) {
            portnum = portnum + "BB";
        } else {
            throw new SymConvertException("\nWarning!  Probably bogus WWN:\n\nPort number must end in AA, AB, BA, or BB!\n\n");
        }

        // A one-digit director is padded, so "3AA" becomes "03AA" and the director "03A".
        if (portnum.length() < 4) {
            portnum = "0" + portnum;
        }
        String director = portnum.substring(0, 3);
        int index;
        // Turns A into C or B into D at the first A or B found in the director.
        if (cdProcessor) {
            if ((index = director.toUpperCase().indexOf("A")) != -1) {
                director = director.substring(0, index) + "C";
            } else if ((index = director.toUpperCase().indexOf("B")) != -1) {
                director = director.substring(0, index) + "D";
            }
        }
        symInfo.setDirector(director);
        String p = portnum.substring(3);
        // A trailing A means port 0; anything else means port 1.
        if (p.equalsIgnoreCase("A")) {
            symInfo.setPort(0);
        } else {
            symInfo.setPort(1);
        }

        String remainb = digitb.substring(0, digitb.length() - 2);

        String serialnum = wwnlow.substring(0, wwnlow.length() - 2);
        // Values above Integer.MAX_VALUE throw NumberFormatException.
        int snum = Integer.parseInt(serialnum, 16);

        String serialnumb = Integer.toBinaryString(snum);
        // Appending the two bits restores the serial: 0x1D6F345 followed by 01 gives 123456789.
        // Leading zeros of a nine-digit serial are not restored.
        serialnumb = serialnumb + remainb;
        int seriald = Integer.parseInt(serialnumb, 2);
        serialnum = Integer.toString(seriald);
        symInfo.setSymid(serialnum);
        return symInfo;
    }
}
