/*
 * Checks LongBitSet's set, clear, get and nextSetBit across 64-bit word boundaries and at indices
 * beyond the int range. It also checks the output of its main method.
 */
package brileLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LongBitSetTest {

    @Test
    public void marcaBorraYBuscaEntrePalabrasYMasAllaDeInt() {
        // This index does not fit in an int, which checks that long indices reach the right word.
        long grande = Integer.MAX_VALUE + 100L;
        LongBitSet bits = new LongBitSet(grande + 1);
        // The length is rounded up to whole 64-bit words: (grande >> 6) + 1 words of 64 bits each.
        assertEquals(((grande >> 6) + 1) * 64, bits.length());
        // Bits 63 and 64 lie in two adjacent words, which tests the word boundary.
        bits.set(63);
        bits.set(64);
        bits.set(grande);
        assertTrue(bits.get(63) && bits.get(64) && bits.get(grande));
        assertFalse(bits.get(62) || bits.get(65) || bits.get(grande - 1));
        assertEquals(63, bits.nextSetBit(0));
        assertEquals(64, bits.nextSetBit(64));
        assertEquals(grande, bits.nextSetBit(65));
        bits.clear(64);
        bits.set(63, false);
        assertFalse(bits.get(63) || bits.get(64));
        assertEquals(grande, bits.nextSetBit(0));
        // Searching past the last set bit gives -1.
        assertEquals(-1, bits.nextSetBit(grande + 1));

        // desde más allá de la última palabra, o en un conjunto vacío, no hay bit: -1
        LongBitSet palabra = new LongBitSet(64);
        palabra.set(63);
        // Searching from index 64 starts after the only word, and an empty set has no words, so
        // both searches return -1.
        assertEquals(-1, palabra.nextSetBit(64));
        assertEquals(-1, new LongBitSet(0).nextSetBit(0));
    }

    @Test
    public void suMainImprimeFalseTrueFalse() {
        PrintStream antes = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            LongBitSet.main(new String[0]);
        } finally {
            System.setOut(antes);
        }
        // Removing \r makes the comparison independent of the platform's line separator.
        assertEquals("false\ntrue\nfalse\n", salida.toString().replace("\r", ""));
    }
}
