/*
 * Illegal-argument error naming the index of an unpaired UTF-16 surrogate and the input length,
 * such as "Unpaired surrogate at index 3 of 10".
 */
package com.dalnolor.leaf;

public final class UnpairedSurrogateException extends IllegalArgumentException {
	public UnpairedSurrogateException(int index, int length) {
		super("Unpaired surrogate at index " + index + " of " + length);
	}
}
