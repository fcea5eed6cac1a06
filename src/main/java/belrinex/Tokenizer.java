/*
 * Splits a string into tokens separated by any character of a delimiter set, in the manner of
 * StringTokenizer, with whitespace as the default set. hasMoreTokens caches where the next token
 * starts so that nextToken can reuse it, while nextToken with new delimiters forces a fresh skip.
 */
package belrinex;

import java.util.NoSuchElementException;

public final class Tokenizer {
	private int length;

	private char maxDelim;

	private String input;

	private String delims;

	private boolean pendingMark = false;

	private int peekPos = -1;

	private int pos = 0;

	public Tokenizer(String str) {
		this(str, " \t\n\r\f", (byte) 0);
	}

	public Tokenizer(String str, String delims) {
		this(str, delims, (byte) 0);
	}

	private Tokenizer(String str, String delims, byte marker) {
		this.input = str;
		this.length = str.length();
		this.delims = delims;
		computeMaxDelim();
	}

	/**
	 * Counts without moving pos; "a  b" with a space delimiter gives 2.
	 */
	public final int countTokens() {
		int position = this.pos;
		int count;
		int start;

		for (count = 0; position < this.length; ++count) {
			start = skipDelims(position);
			if (start >= this.length) {
				break;
			}

			position = scanToken(start);
		}

		return count;
	}

	public final boolean hasMoreTokens() {
		this.peekPos = skipDelims(this.pos);
		return this.peekPos < this.length;
	}

	public final String nextToken() {
		// The cached peek position was found with the old delimiters, so pendingMark forces it to
		// be recomputed.
		this.pos = (peekPos >= 0) && !pendingMark ? peekPos : skipDelims(pos);
		this.pendingMark = false;
		this.peekPos = -1;
		if (this.pos >= this.length) {
			throw new NoSuchElementException();
		}
		else {
			int start = this.pos;
			this.pos = scanToken(this.pos);
			return this.input.substring(start, this.pos);
		}
	}

	public final String nextToken(String newDelims) {
		this.delims = newDelims;
		this.pendingMark = true;
		computeMaxDelim();
		return nextToken();
	}

	private int scanToken(int position) {
		while (position < this.length) {
			char ch;
			// Characters above the highest delimiter cannot be delimiters, which avoids the
			// indexOf search for them.
			if ( (ch = this.input.charAt(position)) > this.maxDelim
				|| this.delims.indexOf(ch) < 0) {
				++position;
				continue;
			}

			return position;
		}

		return position;
	}

	private void computeMaxDelim() {
		if (delims == null) {
			maxDelim = (char) 0;
			return;
		}
		char max = 0;
		for (int i = 0; i < delims.length(); i++) {
			char ch;
			if (max < (ch = delims.charAt(i))) {
				max = ch;
			}
		}
		this.maxDelim = max;
	}

	private int skipDelims(int startPos) {
		// Delimiters set to null fail here, not in the constructor.
		if (delims == null) {
			throw new NullPointerException();
		}
		int position = startPos;
		int ch;
		while (position < length) {
			if ( (ch = input.charAt(position)) <= maxDelim
				&& delims.indexOf(ch) >= 0) {
				++position;
			}
			else {
				return position;
			}
		}
		return position;
	}
}
