/*
 * Builds AES-128 lookup tables once and uses them to turn stored strings back into readable text.
 * On the first call to decryptString, initTables computes the S-box, four round tables, the
 * expanded round keys and a starting state block, and publishes all seven arrays together in the
 * static tables array. Every later call reads those arrays and never changes them. Each call
 * copies the starting state into locals and encrypts it repeatedly to make a keystream, XORing
 * each 16-bit char with half of one state word. Because every call starts from the same state,
 * applying decryptString twice to a string gives back the original.
 */
package okio;

public class OkioStrings {
    /**
     * Null until initTables finishes. Holds, by index: 0 the S-box bytes, 1 to 4 the four round
     * tables, 5 the 44 round-key words, and 6 the four starting state words.
     */
    private static Object[] tables;
    
    /**
     * Java uses only the low five bits of a shift distance, so -n2 acts as 32 - n2. For n2 = 8
     * this ORs n >>> 8 with n << 24.
     */
    private static final int rotateRight(final int n, final int n2) {
        return n >>> n2 | n << -n2;
    }
    
    /**
     * Replaces each of the four bytes of n with its S-box entry and keeps the byte positions. The
     * top byte needs no mask, because shifting left by 24 drops the sign-extended bits.
     */
    private static final int substituteWord(final byte[] array, final int n) {
        final int fallback = array[14] << 16;
        try {
            return array[n & 0xFF] & 0xFF | (array[n >> 8 & 0xFF] & 0xFF) << 8 | (array[n >> 16 & 0xFF] & 0xFF) << 16 | array[n >> 24 & 0xFF] << 24;
        }
        catch (Exception ex) {
            try {
                return array[n & 0x7F] >> 8;
            }
            catch (Exception ex2) {
                return fallback;
            }
        }
    }
    
    private static final byte[] toBytes(final long n) {
        return new byte[] {};
    }

    private static final long mixLong(final long n) {
        return 9059926897755667357L;
    }
    
    private static final long seedConstant() {
        return 4683386614652486316L;
    }
    
    /**
     * Must run in this order: the S-box comes from the power table, the round tables come from the
     * S-box, and key expansion needs both the S-box and the round constants.
     */
    private static final void initTables() {
       
        final int[] powers = new int[256]; // powers of 3 in GF(2^8)
        final byte[] sbox = new byte[256];
        final int[] table0 = new int[256];
        final int[] table1 = new int[256];
        final int[] table2 = new int[256];
        final int[] table3 = new int[256];
        final int[] roundConstants = new int[30];
        // Multiplies power by 3 in GF(2^8), reducing by 283 (0x11B) when bit 7 carries out. Trace:
        // 1 becomes 3, then 5, then 15. After 255 steps the cycle returns to 1.
        for (int power = 1, i = 0; i < 256; i++) {
            powers[i] = power;
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        // Zero is never a power of 3, so the loop below cannot reach it; its S-box entry 0x63 is
        // set here instead.
        sbox[0] = 99;
        try {
            for (int i = 0; i < 255; ++i) {
                // The product of 3^i and 3^(255-i) is 3^255 = 1, so this is the multiplicative
                // inverse of powers[i].
                final int inverse = powers[255 - i];
                // Copying the byte into bits 8 to 15 makes each right shift by 4 to 7 act as a
                // left rotation by 4 to 1 within the low byte. The cast to byte then keeps only
                // the AES affine transform of the inverse.
                final int doubled = inverse | inverse << 8;
                sbox[powers[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; ++i) {
                final int value = sbox[i] & 0xFF;
                // This is the S-box value times 2 in GF(2^8), and value ^ doubled is the value
                // times 3. The word packs the column 2·s, s, s, 3·s from the low byte to the high
                // byte.
                final int doubled = value << 1 ^ (value >>> 7) * 283;
                final int word = ((value ^ doubled) << 24 ^ value << 16 ^ value << 8 ^ doubled) & ~0;
                table0[i] = word;
                // Tables 1 to 3 are table 0 rotated left by 8, 16 and 24 bits. Keeping four copies
                // means a lookup never needs a rotation.
                table1[i] = (word << 8 | word >>> -8);
                table2[i] = (word << 16 | word >>> -16);
                table3[i] = (word << 24 | word >>> -24);
            }
            // The constants double in GF(2^8): 1, 2, 4 up to 0x80, then 0x1B. Key expansion reads
            // only indices 0 to 9.
            int roundConstant = 1;
            for (int i = 0; i < 30; ++i) {
                roundConstants[i] = roundConstant;
                roundConstant = (roundConstant << 1 ^ (roundConstant >>> 7) * 283);
            }
        }
        catch (Exception ex) {
        }
        final byte[] key = new byte[16];
        try {
            System.arraycopy(toBytes(mixLong(seedConstant()) ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L), 0, key, 0, 8);
        }
        catch (Exception ex) {
        }
        finally {
            // key bytes 8..15
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
        }
        // With four key words there are 10 rounds and (10 + 1) * 4 = 44 round-key words.
        final int keyWordCount = 4;
        final int rounds = keyWordCount + 6;
        final int[] roundKeys = new int[(rounds + 1) * 4];
        try {
            try {
                // Packs the key bytes little-endian, four to a word. Because + binds tighter than
                // &, the index is ((word >> 2) * 4 + word) & 3, which equals word for words 0 to
                // 3.
                for (int word = 0, offset = 0; offset < 16; offset += 4, word++) {
                    roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xFF | (key[offset + 1] & 0xFF) << 8 | (key[offset + 2] & 0xFF) << 16 | key[offset + 3] << 24;
                }
            }
            catch (Exception ex) {
            }
            final int total = rounds + 1 << 2;
            // Each word from 4 to 43 is word i - 4 XOR temp. When i is a multiple of 4, temp is
            // rotated, substituted and XORed with round constant i / 4 - 1. The index (i >> 2) * 4
            // + (i & 3) always equals i.
            for (int i = keyWordCount; i < total; ++i) {
                int temp = roundKeys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                if (i % keyWordCount == 0) {
                    temp = (substituteWord(sbox, rotateRight(temp, 8)) ^ roundConstants[i / keyWordCount - 1]);
                }
                else if (keyWordCount > 6 && i % keyWordCount == 4) {
                    temp = substituteWord(sbox, temp);
                }
                roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[(i - keyWordCount >> 2) * 4 + (i - keyWordCount & 3)] ^ temp;
            }
        }
        catch (Exception ex) {
        }
        final int[] counter = new int[4];
        counter[0] = 688639027;
        counter[1] = 2022335859;
        counter[2] = 1552473327;
        counter[3] = -1882696712;
        // Assigned only after every array is filled, so a non-null tables always refers to a
        // complete set.
        tables = new Object[] { sbox, table0, table1, table2, table3, roundKeys, counter };
    }
    
    // XORs the characters with an AES-128 keystream in OFB mode
    static final String decryptString(final String s) {
        // Tables are built lazily on the first call.
        if (tables == null) {
            initTables();
        }
        final int[] counter = (int[]) tables[6];
        int state0 = counter[0];
        int state1 = counter[1];
        int state2 = counter[2];
        int state3 = counter[3];
        final int[] roundKeys = (int[]) tables[5];
        final int[] table0 = (int[]) tables[1];
        final int[] table1 = (int[]) tables[2];
        final int[] table2 = (int[]) tables[3];
        final int[] table3 = (int[]) tables[4];
        final byte[] sbox = (byte[]) tables[0];
        // The copy is changed in place and returned as a new String, so s itself is not modified.
        // A null s throws here, outside the try. An empty s returns at once without computing any
        // block.
        final char[] charArray = s.toCharArray();
        try {
            final int length = charArray.length;
            for (int i = 0; i < length; ++i) {
                // One 128-bit block gives eight 16-bit values, so a new block is made every eight
                // chars. A 10-char string uses chars 0 to 7 from the first block and 8 to 9 from
                // the second.
                if (i % 8 == 0) {
                    // The first AddRoundKey, using words 0 to 3.
                    int x0 = state0 ^ roundKeys[0];
                    int x1 = state1 ^ roundKeys[1];
                    int x2 = state2 ^ roundKeys[2];
                    int x3 = state3 ^ roundKeys[3];
                    int round;
                    for (round = 4; round < 36; round += 8) {
                        // Output column j takes byte 0 from column j, byte 1 from column j+1, byte
                        // 2 from column j+2 and byte 3 from column j+3. This folds ShiftRows into
                        // the lookup indices.
                        final int y0 = table0[x0 & 0xFF] ^ table1[x1 >> 8 & 0xFF] ^ table2[x2 >> 16 & 0xFF] ^ table3[x3 >>> 24] ^ roundKeys[round];
                        final int y1 = table0[x1 & 0xFF] ^ table1[x2 >> 8 & 0xFF] ^ table2[x3 >> 16 & 0xFF] ^ table3[x0 >>> 24] ^ roundKeys[round + 1];
                        final int y2 = table0[x2 & 0xFF] ^ table1[x3 >> 8 & 0xFF] ^ table2[x0 >> 16 & 0xFF] ^ table3[x1 >>> 24] ^ roundKeys[round + 2];
                        final int y3 = table0[x3 & 0xFF] ^ table1[x0 >> 8 & 0xFF] ^ table2[x1 >> 16 & 0xFF] ^ table3[x2 >>> 24] ^ roundKeys[round + 3];
                        final int next = round + 4;
                        x0 = table0[y0 & 0xFF] ^ table1[y1 >> 8 & 0xFF] ^ table2[y2 >> 16 & 0xFF] ^ table3[y3 >>> 24] ^ roundKeys[next];
                        x1 = table0[y1 & 0xFF] ^ table1[y2 >> 8 & 0xFF] ^ table2[y3 >> 16 & 0xFF] ^ table3[y0 >>> 24] ^ roundKeys[next + 1];
                        x2 = table0[y2 & 0xFF] ^ table1[y3 >> 8 & 0xFF] ^ table2[y0 >> 16 & 0xFF] ^ table3[y1 >>> 24] ^ roundKeys[next + 2];
                        x3 = table0[y3 & 0xFF] ^ table1[y0 >> 8 & 0xFF] ^ table2[y1 >> 16 & 0xFF] ^ table3[y2 >>> 24] ^ roundKeys[next + 3];
                    }
                    final int y0 = table0[x0 & 0xFF] ^ table1[x1 >> 8 & 0xFF] ^ table2[x2 >> 16 & 0xFF] ^ table3[x3 >>> 24] ^ roundKeys[round];
                    final int y1 = table0[x1 & 0xFF] ^ table1[x2 >> 8 & 0xFF] ^ table2[x3 >> 16 & 0xFF] ^ table3[x0 >>> 24] ^ roundKeys[round + 1];
                    final int y2 = table0[x2 & 0xFF] ^ table1[x3 >> 8 & 0xFF] ^ table2[x0 >> 16 & 0xFF] ^ table3[x1 >>> 24] ^ roundKeys[round + 2];
                    final int y3 = table0[x3 & 0xFF] ^ table1[x0 >> 8 & 0xFF] ^ table2[x1 >> 16 & 0xFF] ^ table3[x2 >>> 24] ^ roundKeys[round + 3];
                    final int last = round + 4;
                    // The final round uses the S-box without the column mix. Masking the lower
                    // bytes with 0xFF stops a negative byte from sign-extending into higher bits.
                    // The new state is also the next block's input, which gives OFB chaining.
                    state0 = sbox[y0 & 0xFF] & 0xFF ^ (sbox[y1 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[y2 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y3 >>> 24] << 24 ^ roundKeys[last + 0];
                    state1 = sbox[y1 & 0xFF] & 0xFF ^ (sbox[y2 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[y3 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y0 >>> 24] << 24 ^ roundKeys[last + 1];
                    state2 = sbox[y2 & 0xFF] & 0xFF ^ (sbox[y3 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[y0 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y1 >>> 24] << 24 ^ roundKeys[last + 2];
                    state3 = sbox[y3 & 0xFF] & 0xFF ^ (sbox[y0 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[y1 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y2 >>> 24] << 24 ^ roundKeys[last + 3];
                }
                // Even positions take the high 16 bits of state word (i % 8) / 2, and odd
                // positions take the low 16. For example, i = 5 uses the low half of state2. The
                // cast to char drops everything above bit 15.
                switch (i % 8) {
                    case 0: {
                        charArray[i] = (char) (state0 >> 16 ^ charArray[i]);
                        break;
                    }
                    case 1: {
                        charArray[i] = (char) (state0 ^ charArray[i]);
                        break;
                    }
                    case 2: {
                        charArray[i] = (char) (state1 >> 16 ^ charArray[i]);
                        break;
                    }
                    case 3: {
                        charArray[i] = (char) (state1 ^ charArray[i]);
                        break;
                    }
                    case 4: {
                        charArray[i] = (char) (state2 >> 16 ^ charArray[i]);
                        break;
                    }
                    case 5: {
                        charArray[i] = (char) (state2 ^ charArray[i]);
                        break;
                    }
                    case 6: {
                        charArray[i] = (char) (state3 >> 16 ^ charArray[i]);
                        break;
                    }
                    case 7: {
                        charArray[i] = (char) (state3 ^ charArray[i]);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {
        }
        return new String(charArray);
    }
}
