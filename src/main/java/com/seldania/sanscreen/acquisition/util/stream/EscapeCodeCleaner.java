package com.seldania.sanscreen.acquisition.util.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The Class {@code EscapeCodeCleaner} cleans (strips) ASCII ANSI/VT100 escape sequences
 * ({@code (ESC)[} terminal codes, etc.) from a given input line and keeps the normal text chars.
 */
public class EscapeCodeCleaner {

	// ********************* Inner Class *****************************************

	private enum ArgType {
		INTEGER, STRING, CHARACTER
	}

	// ********************* Static Fields *****************************************

	private static final int LOOKING_FOR_FIRST_ESC_CHAR = 0;
	/**
	 * Parser states. In every state except LOOKING_FOR_FIRST_ESC_CHAR, the bytes from
	 * escStartIndex onward are held back and not yet written to output.
	 */
	private static final int LOOKING_FOR_SECOND_ESC_CHAR = 1;
	private static final int LOOKING_FOR_NEXT_ARG = 2;
	private static final int LOOKING_FOR_STR_ARG_END = 3;
	private static final int LOOKING_FOR_INT_ARG_END = 4;
	private static final int LOOKING_FOR_OSC_COMMAND = 5;
	private static final int LOOKING_FOR_OSC_COMMAND_END = 6;
	private static final int LOOKING_FOR_OSC_PARAM = 7;
	private static final int LOOKING_FOR_ST = 8;

	// Bell
	private static final byte BEL = (byte) 7;

	// "ESC"
	private static final byte ESC = (byte) 27;

	// Esc "[" sent to terminal to describe action
	private static final byte SECOND_ESC_CHAR = (byte) '[';

	// OSC is a second char to start an Operating System Command, "OSC" = ESC + SECOND_OSC_CHAR
	private static final byte SECOND_OSC_CHAR = (byte) ']';

	// Second byte of String Terminator "ESC\"
	private static final byte SECOND_ST_CHAR = (byte) '\\';

	// ********************* Input State *****************************************

	private byte[] inBuf;
	private byte[] outBuf;
	private int inIndex;
	private int inLastIndex;
	private int outIndex;
	private int outFirstIndex;
	/**
	 * Equals inLastIndex when no sequence is pending, so reset(false) then copies nothing.
	 */
	private int escStartIndex;

	/**
	 * One entry per argument seen so far. A null entry marks an empty argument (a ';' with nothing
	 * before it); only types are kept, never values.
	 */
	private final ArrayList<ArgType> argTypes = new ArrayList<>();

	// ********************* State Machine  *****************************************

	private int state;

	// ********************* EscapeCodeCleaner Methods *****************************************

	public void clean(ByteLine input, ByteLine output) {
		output.length = clean(input.buf, 0, input.length, output.buf, 0);
		output.lineSeparatorLength = input.lineSeparatorLength;
		output.lineSeparator[0] = input.lineSeparator[0];
		output.lineSeparator[1] = input.lineSeparator[1];
		output.startMissing = input.startMissing;
		output.eolFound = input.eolFound;
	}

	public int clean(byte[] input, byte[] output) {
		return clean(input, 0, input.length, output, 0);
	}

	/**
	 * Each input byte is written at most once, so output never exceeds inLen bytes; init requires
	 * that much room after outOff. Returns the number of bytes written.
	 */
	public int clean(byte[] input, int inOff, int inLen, byte[] output, int outOff) {

		// Initialize state
		init(input, inOff, inLen, output, outOff);

		// Loop through all input
		while (inIndex < inLastIndex) {
			byte b = inBuf[inIndex++];

			// Skip NUL chars anywhere
			if (b == 0)
				continue;

			// Backspace
			if (b == '\b') {

				// If inside an Escape sequence, copy the partial sequence to output and drop its last byte
				if (state != LOOKING_FOR_FIRST_ESC_CHAR) {
					// reset copies up to inIndex, which already includes this backspace byte. The
					// decrement drops that copied backspace, and the next step removes the
					// sequence's last byte. Example: "ESC [ 3 \b" leaves "ESC [".
					reset(false);
					outIndex--;
				}

				// Remove the previous character if there is one
				if (outIndex > outFirstIndex) {
					outIndex--;
				}

				continue;

			}

			switch (state) {

				case LOOKING_FOR_FIRST_ESC_CHAR:
					// Check for first Escape character
					if (b == ESC) {
						// Found first Escape Char, start potential Escape sequence, and switch to looking for '['
						escStartIndex = inIndex - 1;
						// escStartIndex points back at the ESC byte so an abandoned sequence is
						// copied whole.
						state = LOOKING_FOR_SECOND_ESC_CHAR;
					}

					// Otherwise, echo the data byte
					else {
						outBuf[outIndex++] = b;
					}
					break;

				case LOOKING_FOR_SECOND_ESC_CHAR:
					// Check for Second Escape character
					if (b == SECOND_ESC_CHAR) {
						// Found second Escape Char
						state = LOOKING_FOR_NEXT_ARG;
					}
					// Second character is "]" (ASCII 93) to designate an Operating System Command (OSC)
					else if (b == SECOND_OSC_CHAR) {
						state = LOOKING_FOR_OSC_COMMAND;
					} else {
						// Neither '[' nor ']': ESC and this byte pass through unchanged.
						reset(false);
					}
					break;

				case LOOKING_FOR_NEXT_ARG:
					switch (b) {
						case '"':
							state = LOOKING_FOR_STR_ARG_END;
							break;
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							// Later digits are consumed in LOOKING_FOR_INT_ARG_END; the number
							// itself is not kept.
							state = LOOKING_FOR_INT_ARG_END;
							break;
						// Example: ESC[;5H records [null, INTEGER] and is stripped as a cursor
						// position.
						case ';':
							// Add no-arg to list
							argTypes.add(null);
							break;
						case '=':
						case '?':
							argTypes.add(ArgType.CHARACTER);
							break;
						// Any other byte is the final command byte. A true result drops the whole
						// sequence; false copies it through.
						default:
							// Process the command
							reset(processEscapeCommand(b));
							break;
					}
					break;

				case LOOKING_FOR_STR_ARG_END:
					// Quote bytes keep this state. The first other byte ends the string argument
					// and is taken as ';' or the command byte.
					if (b == '"') {
						break;
					}
					argTypes.add(ArgType.STRING);

					// Check for continuing to next sub-argument
					if (b == ';') {
						state = LOOKING_FOR_NEXT_ARG;
					} else {
						// Process the command
						reset(processEscapeCommand(b));
					}
					break;

				case LOOKING_FOR_INT_ARG_END:
					// Check for continuing int
					if (isDigit(b))
						break;
					argTypes.add(ArgType.INTEGER);

					// Check for continuing to next sub-argument
					if (b == ';') {
						state = LOOKING_FOR_NEXT_ARG;
					} else {
						// Process the command
						reset(processEscapeCommand(b));
					}
					break;

				// An OSC must start with a digit command number, otherwise the sequence passes
				// through.
				case LOOKING_FOR_OSC_COMMAND:
					if (isDigit(b)) {
						state = LOOKING_FOR_OSC_COMMAND_END;
					} else {
						reset(false);
					}
					break;

				case LOOKING_FOR_OSC_COMMAND_END:
					if (b == ';') {
						argTypes.add(ArgType.INTEGER);
						state = LOOKING_FOR_OSC_PARAM;
					} else if (isDigit(b)) {
						// keep looking for commands while digit
					} else {
						// anything other than a digit or ';' is invalid
						reset(false);
					}
					break;

				case LOOKING_FOR_OSC_PARAM:
					// OSC data ends with BEL or with ESC '\'. The data bytes themselves are not
					// inspected.
					if (b == BEL) {
						argTypes.add(ArgType.STRING);
						// Process the OSC
						reset(processOperatingSystemCommand());
					} else if (b == ESC) {
						state = LOOKING_FOR_ST;
					}
					break;

				case LOOKING_FOR_ST:
					if (b == SECOND_ST_CHAR) {
						argTypes.add(ArgType.STRING);
						// Process the OSC
						reset(processOperatingSystemCommand());
					}
					else {
						// An ESC not followed by '\' is treated as more OSC data.
						state = LOOKING_FOR_OSC_PARAM;
					}
					break;

				default:
					throw new IllegalStateException("Unknown state: " + state);
			}
		}

		// Make sure any incomplete escape codes are handled
		reset(false);

		// reset(false) just above copies any sequence still open at end of input, so truncated
		// codes are kept, not lost.
		return outIndex - outFirstIndex;
	}

	// ********************* Private Methods *****************************************

	private void init(byte[] inBuf, int inOff, int inLen, byte[] outBuf, int outOff) {
		this.inBuf = Objects.requireNonNull(inBuf);
		this.outBuf = Objects.requireNonNull(outBuf);
		if (inOff < 0 || inOff > inBuf.length) {
			throw new IllegalArgumentException("inOff: " + inOff);
		}
		if (outOff < 0 || outOff > outBuf.length) {
			throw new IllegalArgumentException("outOff: " + outOff);
		}
		if (outBuf.length - outOff < inLen) {
			throw new IllegalArgumentException("Output buffer too small: " + outBuf.length);
		}
		inIndex = inOff;
		inLastIndex = inOff + inLen;
		outFirstIndex = outOff;
		outIndex = outOff;
		// No pending sequence yet.
		escStartIndex = inLastIndex;
		argTypes.clear();
		state = LOOKING_FOR_FIRST_ESC_CHAR;
	}

	/**
	 * true drops the bytes from escStartIndex to inIndex as a recognized sequence; false copies
	 * them to output.
	 */
	private void reset(boolean skipEscData) {

		if (!skipEscData) {
			// Copy the partial escape code to output buffer
			while (escStartIndex < inIndex) {
				outBuf[outIndex++] = inBuf[escStartIndex++];
			}
		}

		// Go back to looking for the next escape sequence
		escStartIndex = inLastIndex;
		argTypes.clear();
		state = LOOKING_FOR_FIRST_ESC_CHAR;
	}

	/**
	 * Returns true when the sequence should be stripped, judged by the command byte and the
	 * collected argument types.
	 */
	private boolean processEscapeCommand(byte command) {
		switch (command) {
			// Ignore these
			case 'A': // Cursor Up
			case 'B': // Cursor Down
			case 'C': // Cursor Forward
			case 'D': // Cursor Back
			case 'E': // Newline
			case 'F': // Previous Line
			case 'J': // Erase in Display
			case 'K': // Erase in Line
			case 'S': // Scroll up
			case 'T': // Scroll down
				// None, or one, integer parameter
				return isOptionalInt(argTypes, 0);

			// Requires an integer first argument, so a bare ESC[G stays in the output.
			case 'G': // Horizontal Line Position Absolute
				// Exactly 1 integer param
				return isInt(argTypes, 0);

			case 'H': // Cursor Position
			case 'f': // Horiz & Vertical Position from top-left
				// 0-2 integer params
				return isOptionalInt(argTypes, 0) && isOptionalInt(argTypes, 1);

			// Empty arguments are skipped, so ESC[;1m is stripped; a '=' or '?' argument keeps the
			// sequence.
			case 'm': // Select Graphic Renditions
				// Any params must be ints
				for (ArgType option : argTypes) {
					if (option == null)
						continue;
					if (option != ArgType.INTEGER)
						return false;
				}

				return true;

			// Any ASCII letter is accepted whatever its arguments; a non-letter final byte keeps
			// the sequence.
			default:

				// Accept any other letter command (a-z, A-Z)
				return command >= 97 && command <= 122 || command >= 65 && command <= 90;
		}
	}

	/**
	 * Example: ESC ] 0 ; text BEL records [INTEGER, STRING] and is stripped.
	 */
	private boolean processOperatingSystemCommand() {

		// OSC commands take 2 arguments, first argument is the command, second (ending arg) is the data
		return isInt(argTypes, 0) && isString(argTypes, 1);
	}

	// ********************* Support Methods  **********************************************

	private static boolean isDigit(byte b) {
		return b >= '0' && b <= '9';
	}

	private static boolean isInt(List<ArgType> argTypes, int index) {
		return index < argTypes.size() && argTypes.get(index) == ArgType.INTEGER;
	}

	private static boolean isOptionalInt(List<ArgType> argTypes, int index) {
		return index >= argTypes.size() || argTypes.get(index) == null || argTypes.get(index) == ArgType.INTEGER;
	}

	private static boolean isString(List<ArgType> argTypes, int index) {
		return index < argTypes.size() && argTypes.get(index) == ArgType.STRING;
	}
}
