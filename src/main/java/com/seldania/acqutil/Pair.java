package com.seldania.acqutil;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values held together, read through the public fields x and y.
 */
public class Pair<X, Y> implements Serializable {

	private static final long serialVersionUID = 1L;

	public final X x;
	public final Y y;

	public Pair(X x, Y y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(x, other.x) && Objects.equals(y, other.y);
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
