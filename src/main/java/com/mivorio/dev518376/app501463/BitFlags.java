/*
 * Reports whether bit 3 (mask 8) of an int is set; for example 12 gives true and 4 gives false.
 */
package com.mivorio.dev518376.app501463;

public final class BitFlags {
	public static boolean isBitSet(int value) {
		return (value & 8) != 0;
	}
}
