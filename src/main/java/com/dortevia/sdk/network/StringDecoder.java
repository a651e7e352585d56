/*
 * Turns an encoded string back into text by XORing each char with a key stream from an AES-style
 * block cipher. initTables builds the S-box, four round tables, the round-key schedule and a fixed
 * start block once and keeps them in the shared tables array. decode fills that array lazily on
 * its first call, then encrypts the start block afresh for every eight chars, and each of the four
 * resulting 32-bit words supplies two 16-bit masks.
 */
package com.dortevia.sdk.network;

public class StringDecoder {
    // Lookup tables built once by initTables(): S-box, four round tables, round keys and the start block.
    private static Object[] tables;

    /**
     * A negative shift works here because Java masks int shift counts to their low five bits, so
     * -distance acts as 32 - distance.
     */
    private static final int rotateRight(int value, int distance) {
        return value >>> distance | value << -distance;
    }

    /**
     * Looks up each of the four bytes of a word in the S-box. The top byte is not masked, but <<
     * 24 shifts its sign extension out, so only its low 8 bits remain.
     */
    private static final int subWord(byte[] sBox, int word) {
        int fallback = sBox[14] << 16;
        try {
            return sBox[word & 0xff] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8 | (sBox[word >> 16 & 0xff] & 0xff) << 16
                    | sBox[word >> 24 & 0xff] << 24;
        } catch (Exception e) {
            try {
                return sBox[word & 0x7f] >> 8;
            } catch (Exception e2) {
                return fallback;
            }
        }
    }

    private static final byte[] seedBytes(long seed) {
        return new byte[]{};
    }

    private static final long mixSeed(long seed) {
        return -1133789485856025022L;
    }

    private static final long seedConstant() {
        return -6508994502283326408L;
    }

    private static final void initTables() {
        int[] powers = new int[256];
        byte[] sBox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        long seedLimit = Long.MAX_VALUE;
        int value = 1;
        // Each step XORs the value with its doubled self, and the * 283 term folds bit 8 back in.
        // Traced: 1 becomes 3, 3 becomes 5, and 128 becomes 128 ^ (256 ^ 283) = 155.
        for (int i = 0; i < 256; i++) {
            powers[i] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        sBox[0] = 99;
        try {
            for (int i = 0; i < 255; i++) {
                // powers[255 - i] pairs each power with the one whose exponent sums with it to
                // 255. The shifted copies of the doubled value rotate it within a byte before the
                // XOR with 0x63, the same value sBox[0] gets above.
                int inverse = powers[255 - i];
                int doubled = inverse | inverse << 8;
                sBox[powers[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int entry = sBox[i] & 0xff;
                int times2 = entry << 1 ^ (entry >>> 7) * 283;
                // times2 is the doubled entry and entry ^ times2 the tripled one, so each word
                // packs four multiples of the S-box value. table1 to table3 are that word rotated
                // left by 8, 16 and 24 bits, so a round needs one lookup per byte.
                int column = ((entry ^ times2) << 24 ^ entry << 16 ^ entry << 8 ^ times2) & ~0;
                table0[i] = column;
                table1[i] = column << 8 | column >>> -8;
                table2[i] = column << 16 | column >>> -16;
                table3[i] = column << 24 | column >>> -24;
            }
            int roundConstant = 1;
            for (int i = 0; i < 30; i++) {
                roundConstants[i] = roundConstant;
                // Round constants double each step: 1, 2, 4 and so on up to 128. After that the *
                // 283 term folds the overflow back, so 128 is followed by 256 ^ 283 = 27.
                roundConstant = roundConstant << 1 ^ (roundConstant >>> 7) * 283;
            }
        } catch (Exception e) {
            // The tables stay as far as they were filled.
        }
        byte[] key = new byte[16];
        try {
            // The seed bytes are empty, so this copy fails and the first half of the key stays zero.
            System.arraycopy(seedBytes(mixSeed(seedConstant()) ^ seedLimit - System.currentTimeMillis() >> 63 & 1L), 0, key, 0, 8);
        } catch (Exception e) {
            // Keep the zero bytes.
        } finally {
            // Placeholder key bytes.
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
        }
        int keyWords = 4;
        // Four key words give ten rounds and (10 + 1) * 4 = 44 round-key words.
        int rounds = keyWords + 6;
        int[] roundKeys = new int[(rounds + 1) * 4];
        try {
            int word = 0;
            try {
                for (int offset = 0; offset < 16; offset += 4) {
                    // Each four key bytes are packed little-endian into one word. The last byte is
                    // unmasked, but << 24 discards its sign bits.
                    roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                            | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                    word++;
                }
            } catch (Exception e) {
                // The expansion still runs on the words loaded so far.
            }
            int totalWords = rounds + 1 << 2;
            for (int i = keyWords; i < totalWords; i++) {
                int temp = roundKeys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                // Every fourth word takes the previous word rotated by 8 bits, S-boxed and XORed
                // with a round constant. For i = 4 that constant is roundConstants[0].
                if (i % keyWords == 0) {
                    temp = subWord(sBox, rotateRight(temp, 8)) ^ roundConstants[i / keyWords - 1];
                } else if (keyWords > 6 && i % keyWords == 4) {
                    temp = subWord(sBox, temp);
                }
                // Each new word is the word four places back XORed with temp, and the (i >> 2) * 4
                // + (i & 3) index equals i.
                roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[(i - keyWords >> 2) * 4 + (i - keyWords & 3)] ^ temp;
            }
        } catch (Exception e) {
            // The schedule stays as far as it got.
        }
        // The start block is fixed, so every decode call begins from the same key stream.
        int[] startBlock = new int[4];
        startBlock[0] = 57293508;
        startBlock[1] = -1139626448;
        startBlock[2] = -1057878918;
        startBlock[3] = 368297502;
        Object[] built = new Object[7];
        built[0] = sBox;
        built[1] = table0;
        built[2] = table1;
        built[3] = table2;
        built[4] = table3;
        built[5] = roundKeys;
        built[6] = startBlock;
        tables = built;
    }

    /**
     * Decoding is an XOR with the key stream, so the same stream applied over an encoded string
     * recovers the text. The result has as many chars as s, and a null s throws from toCharArray
     * before any try is entered.
     */
    public static final String decode(String s) {
        if (tables == null) {
            initTables();
        }
        // The block words are copied into locals, so a call never changes the shared start block.
        int[] startBlock = (int[]) tables[6];
        int block0 = startBlock[0];
        int block1 = startBlock[1];
        int block2 = startBlock[2];
        int block3 = startBlock[3];
        int[] roundKeys = (int[]) tables[5];
        int[] table0 = (int[]) tables[1];
        int[] table1 = (int[]) tables[2];
        int[] table2 = (int[]) tables[3];
        int[] table3 = (int[]) tables[4];
        byte[] sBox = (byte[]) tables[0];
        char[] chars = s.toCharArray();
        try {
            int length = chars.length;
            int index = 0;
            while (index < length) {
                // Every eight characters the block is encrypted again to give the next key stream.
                if (index % 8 == 0) {
                    // The block is first XORed with round-key words 0 to 3. The loop then runs for
                    // round = 4, 12, 20 and 28, doing two table rounds per pass, eight rounds in
                    // all, and each round XORs in the next four round-key words.
                    int state0 = block0 ^ roundKeys[0];
                    int state1 = block1 ^ roundKeys[1];
                    int state2 = block2 ^ roundKeys[2];
                    int state3 = block3 ^ roundKeys[3];
                    int round;
                    for (round = 4; round < 36; round += 8) {
                        int next0 = table0[state0 & 0xff] ^ table1[state1 >> 8 & 0xff] ^ table2[state2 >> 16 & 0xff]
                                ^ table3[state3 >>> 24] ^ roundKeys[round];
                        int next1 = table0[state1 & 0xff] ^ table1[state2 >> 8 & 0xff] ^ table2[state3 >> 16 & 0xff]
                                ^ table3[state0 >>> 24] ^ roundKeys[round + 1];
                        int next2 = table0[state2 & 0xff] ^ table1[state3 >> 8 & 0xff] ^ table2[state0 >> 16 & 0xff]
                                ^ table3[state1 >>> 24] ^ roundKeys[round + 2];
                        int next3 = table0[state3 & 0xff] ^ table1[state0 >> 8 & 0xff] ^ table2[state1 >> 16 & 0xff]
                                ^ table3[state2 >>> 24] ^ roundKeys[round + 3];
                        int secondRound = round + 4;
                        state0 = table0[next0 & 0xff] ^ table1[next1 >> 8 & 0xff] ^ table2[next2 >> 16 & 0xff] ^ table3[next3 >>> 24]
                                ^ roundKeys[secondRound];
                        state1 = table0[next1 & 0xff] ^ table1[next2 >> 8 & 0xff] ^ table2[next3 >> 16 & 0xff] ^ table3[next0 >>> 24]
                                ^ roundKeys[secondRound + 1];
                        state2 = table0[next2 & 0xff] ^ table1[next3 >> 8 & 0xff] ^ table2[next0 >> 16 & 0xff] ^ table3[next1 >>> 24]
                                ^ roundKeys[secondRound + 2];
                        state3 = table0[next3 & 0xff] ^ table1[next0 >> 8 & 0xff] ^ table2[next1 >> 16 & 0xff] ^ table3[next2 >>> 24]
                                ^ roundKeys[secondRound + 3];
                    }
                    // After the loop round is 36. One more table round uses words 36 to 39, and
                    // the last step below uses only the S-box with words 40 to 43, the end of the
                    // 44.
                    int next0 = table0[state0 & 0xff] ^ table1[state1 >> 8 & 0xff] ^ table2[state2 >> 16 & 0xff] ^ table3[state3 >>> 24]
                            ^ roundKeys[round];
                    int next1 = table0[state1 & 0xff] ^ table1[state2 >> 8 & 0xff] ^ table2[state3 >> 16 & 0xff] ^ table3[state0 >>> 24]
                            ^ roundKeys[round + 1];
                    int next2 = table0[state2 & 0xff] ^ table1[state3 >> 8 & 0xff] ^ table2[state0 >> 16 & 0xff] ^ table3[state1 >>> 24]
                            ^ roundKeys[round + 2];
                    int next3 = table0[state3 & 0xff] ^ table1[state0 >> 8 & 0xff] ^ table2[state1 >> 16 & 0xff] ^ table3[state2 >>> 24]
                            ^ roundKeys[round + 3];
                    int lastRound = round + 4;
                    // The output replaces the block, so each group's key stream is the encryption
                    // of the previous group's. The chars can therefore only be decoded in order
                    // from the start.
                    block0 = sBox[next0 & 0xff] & 0xff ^ (sBox[next1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[next2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[next3 >>> 24] << 24 ^ roundKeys[lastRound + 0];
                    block1 = sBox[next1 & 0xff] & 0xff ^ (sBox[next2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[next3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[next0 >>> 24] << 24 ^ roundKeys[lastRound + 1];
                    block2 = sBox[next2 & 0xff] & 0xff ^ (sBox[next3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[next0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[next1 >>> 24] << 24 ^ roundKeys[lastRound + 2];
                    block3 = sBox[next3 & 0xff] & 0xff ^ (sBox[next0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[next1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[next2 >>> 24] << 24 ^ roundKeys[lastRound + 3];
                }
                try {
                    // Char k of each group of eight takes the high 16 bits of block word k / 2
                    // when k is even and the low 16 bits when k is odd; the cast keeps only 16
                    // bits. Example: index 11 is position 3 of the second group, so it is XORed
                    // with the low half of block1 from the second encryption.
                    switch (index % 8) {
                        case 0:
                            chars[index] = (char) (block0 >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (block0 ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (block1 >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (block1 ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (block2 >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (block2 ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (block3 >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (block3 ^ chars[index]);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Leave this character as it is.
                }
                index++;
            }
        } catch (Exception e) {
            // Return what was decoded so far.
        }
        return new String(chars);
    }
}
