/*
 * Checks BitOpsKt's xor, or, and and inversion for bytes and shorts against hand-worked values.
 */
package com.bravavik.android.bitops;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitOpsTest {
    @Test
    public void theEightOperators() {
        // The casts are needed because 0xF0 and 0xAA are int literals above the byte range;
        // 11110000 xor 10101010 gives 01011010, which is 0x5A.
        assertEquals((byte) 0x5A, BitOpsKt.xorByte((byte) 0xF0, (byte) 0xAA));
        assertEquals((byte) 0xFA, BitOpsKt.orByte((byte) 0xF0, (byte) 0xAA));
        assertEquals((byte) 0xA0, BitOpsKt.andByte((byte) 0xF0, (byte) 0xAA));
        assertEquals((byte) 0x0F, BitOpsKt.invByte((byte) 0xF0));
        assertEquals((short) 0x5AA5, BitOpsKt.xorShort((short) 0xF00F, (short) 0xAAAA));
        assertEquals((short) 0xFAAF, BitOpsKt.orShort((short) 0xF00F, (short) 0xAAAA));
        assertEquals((short) 0xA00A, BitOpsKt.andShort((short) 0xF00F, (short) 0xAAAA));
        assertEquals((short) 0x0FF0, BitOpsKt.invShort((short) 0xF00F));
    }
}
