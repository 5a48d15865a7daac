package brileLia;

/**
 * Fixed-capacity bit set addressed by long index, so it can hold more than Integer.MAX_VALUE bits.
 * Bits are packed 64 to a long word, and bit i lives in word i >> 6.
 */
public class LongBitSet {

    // All bits set; shifted left to ignore the bits below the start index.
    private static final long WORD_MASK = 0xFFFFFFFFFFFFFFFFL;

    private final long[] BITS;

    public static void main(String[] args) {
        // Index 2400000000 is beyond int range. It maps to word 37500000, bit 0, so this prints
        // false, true, false.
        LongBitSet li = new LongBitSet(2500000000L);
        li.set(2400000000L);
        System.out.println(li.get(2399999999L));
        System.out.println(li.get(2400000000L));
        System.out.println(li.get(2400000001L));
    }

    /**
     * Creates a bit set able to hold the specified number of bits.
     */
    public LongBitSet(long nbits) {
        // Rounds up to whole words: 100 bits gives (99 >> 6) + 1 = 2 words. nbits of 0 gives
        // wordIndex(-1) = -1, so the array is empty.
        BITS = new long[wordIndex(nbits - 1) + 1];
    }

    /**
     * Creates a bit set using words as the internal representation.
     */
    private LongBitSet(long[] words) {
        BITS = words;
    }

    /**
     * Returns the value of the bit with the specified <code>index</code>.
     *
     * @param index the bit index.
     * @return the value of the bit with the specified <code>index</code>.
     */
    public boolean get(long index) {
        int wordNum = wordIndex(index);
        // Java masks a long shift count to its low 6 bits, so index % 64 selects the bit:
        // 2400000000 picks bit 0.
        return (BITS[wordNum] & (1L << index)) != 0;
    }

    /**
     * Sets the bit at <code>index</code> to the given value.
     *
     * @param index the bit index.
     */
    public void set(long index, boolean value) {
        if (value) {
            set(index);
        } else {
            clear(index);
        }
    }

    /**
     * Expects that the bit index exists within the bitset
     *
     * @param index the bit index.
     */
    public void set(long index) {
        int wordNum = wordIndex(index);
        // Index must lie in [0, length()). Otherwise the word index falls outside the array and an
        // ArrayIndexOutOfBoundsException is thrown.
        BITS[wordNum] |= (1L << index);
    }

    public void clear(long index) {
        int wordNum = wordIndex(index);
        BITS[wordNum] &= ~(1L << index);
    }

    /**
     * Returns the next set bit at or after <code>index</code>,
     * or
     * returns -1 if there are no set bits.
     *
     * @param index the bit index.
     * @return the next set bit at or after <code>index</code>,
     * Returns -1 if there are no set bits.
     */
    public long nextSetBit(long index) {
        int x = wordIndex(index);
        // From past the last word, or in an empty set, there is no set bit.
        if (x >= BITS.length) {
            return -1;
        }
        // The shift keeps bits from index % 64 upward, so set bits below index in this first word
        // are skipped.
        long word = BITS[x] & (WORD_MASK << index);

        while (true) {
            if (word != 0) {
                // Multiplying by 64L keeps the result long. Word 37500000 times 64 exceeds int
                // range.
                return (x * 64L) + Long.numberOfTrailingZeros(word);
            }
            // Past the last word with nothing found, -1 is returned.
            if (++x == BITS.length) {
                return -1;
            }
            word = BITS[x];
        }
    }

    /**
     * Returns the len (capacity) of the bit set.
     *
     * @return the len (capacity) of the bit set.
     */
    public long length() {
        // Capacity in whole words, so new LongBitSet(100) reports 128.
        return BITS.length * 64L;
    }

    /**
     * Given a bit index return word index containing it.
     *
     * @param bitIndex the bit index.
     * @return the word index containing the given bit index.
     */
    private static int wordIndex(long bitIndex) {
        // Shifting by 6 divides by 64. The result is cast to int to use as an array index.
        return (int) (bitIndex >> 6);
    }

}
