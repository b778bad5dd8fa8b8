package com.seldania.sanscreen.acquisition.ssh.client.impl.util;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

/**
 * Utility methods to handle terminal features.
 */
public class TerminalUtils {
	/**
	 * Start of a terminal escape sequence.
	 */
	public static final char ESC = ((char) 27);

	/**
	 * Cleans escape terminal display attributes.
	 */
	public static String cleanTerminalDisplayAttributes(final String str)
			throws DataSourceErrorException {
		// A new automaton per call, starting in NORMAL, so a sequence left open in one string
		// cannot swallow text from the next. Only sequences of the form ESC '[' ... 'm' are
		// removed; for example "ESC[1;31mOK ESC[0m" becomes "OK ".
		EscapeFA escapeFA = new EscapeFA();
		final StringBuilder cleanStringBuilder = new StringBuilder(str.length());

		// The index is advanced inside the body, so each character is fed to the automaton exactly
		// once.
		for (int strIndex = 0; strIndex < str.length();) {
			final char chr = str.charAt(strIndex++);
			final EscapeFA.Output output = escapeFA.processChar(chr);

			// This throws when an ESC is followed by anything but '[', or when an ESC appears
			// inside an open sequence. A sequence still open at the end of the string raises no
			// error and drops everything after its ESC.
			if (output == EscapeFA.Output.ERROR) {
				throw new DataSourceErrorException(
						DataSourceErrorType.CONNECTING,
						"Failed to remove terminal control symbols", null);
			}
			if (output == EscapeFA.Output.PROCESS) {
				cleanStringBuilder.append(chr);
			}
		}

		return cleanStringBuilder.toString();
	}

	/**
	 * Simple finite automata to remove terminal escape sequences.
	 */
	private static class EscapeFA {

		/**
		 * States of the automata.
		 */
		private enum State {
			/**
			 * Escape symbol has been found.
			 */
			ESCAPE_SYMBOL_FOUND(0),

			/**
			 * Within an escape sequence.
			 */
			ESCAPE_SEQUENCE(1),

			/**
			 * Normal output mode
			 */
			NORMAL(2),

			/**
			 * Any unsupported combination.
			 */
			ERROR(3);

			/**
			 * Numeric identifier of the state.
			 */
			private int id;

			/**
			 * Constructs a state.
			 */
			private State(int id) {
				// The id is used as a row index into tableOfState and tableOfOutput, so it must
				// equal the row's position there.
				this.id = id;
			}

			/**
			 * Returns the identifier.
			 */
			public int getId() {
				return id;
			}

		};

		/**
		 * Outputs of the automata.
		 */
		public enum Output {
			/**
			 * Ignore.
			 */
			IGNORE,

			/**
			 * Process.
			 */
			PROCESS,

			/**
			 * Error.
			 */
			ERROR
		}

		/**
		 * Characters that should be recognized and treated with.
		 */
		private enum Input {
			/**
			 * Escape.
			 */
			ESCAPE_SYMBOL(0),

			/**
			 * [
			 */
			SQUERE_BRACET_SYMBOL(1),

			/**
			 * m
			 */
			M(2),

			/**
			 * Any other
			 */
			OTHER(3);

			/**
			 * Numeric identifier of the character.
			 */
			private int id;

			/**
			 * Returns the identifier.
			 */
			public int getId() {
				return id;
			}

			/**
			 * Constructs the entry.
			 */
			private Input(int id) {
				// The id is used as a column index into both tables, so it must equal the column's
				// position there.
				this.id = id;
			}

			/**
			 * Returns the entry for a given character.
			 */
			public static Input fromCharacter(char chr) {
				// Digits, ';' and all other characters map to OTHER, so parameters such as "1;31"
				// inside a sequence are skipped.
				switch (chr) {
				case ESC:
					return ESCAPE_SYMBOL;

				case '[':
					return SQUERE_BRACET_SYMBOL;

				case 'm':
					return M;

				default:
					return OTHER;
				}
			}
		}

		/**
		 * Table that pairs state and symbol with the next state.
		 */
		final static State[][] tableOfState = {
				{ State.ERROR, State.ESCAPE_SEQUENCE, State.ERROR, State.ERROR },
				{ State.ERROR, State.ESCAPE_SEQUENCE, State.NORMAL, State.ESCAPE_SEQUENCE },
				{ State.ESCAPE_SYMBOL_FOUND, State.NORMAL, State.NORMAL, State.NORMAL },
				{ State.ERROR, State.ERROR, State.ERROR, State.ERROR }, };

		/**
		 * Table that pairs the state and input with the output.
		 */
		final static Output[][] tableOfOutput = {
				{ Output.ERROR, Output.IGNORE, Output.ERROR, Output.ERROR },
				{ Output.ERROR, Output.IGNORE, Output.IGNORE, Output.IGNORE },
				{ Output.IGNORE, Output.PROCESS, Output.PROCESS, Output.PROCESS },
				{ Output.ERROR, Output.ERROR, Output.ERROR, Output.ERROR }, };

		/**
		 * Current state of the automata.
		 */
		private State currentState = State.NORMAL;

		/**
		 * Processes a given character and produces an output.
		 */
		public Output processChar(final char chr) {
			final Input inpt = Input.fromCharacter(chr);
			final State nextState = tableOfState[currentState.getId()][inpt
					.getId()];
			// The output is looked up with the state the character arrived in, before the state is
			// advanced. In NORMAL the ESC itself is ignored and every other character is kept.
			final Output out = tableOfOutput[currentState.getId()][inpt.getId()];

			currentState = nextState;
			return out;
		}

		/**
		 * Resets the automata to the initial state.
		 */
		public void reset() {
			currentState = State.NORMAL;
		}
	}
}
