/*
 * Produces a string by XORing each character with a keystream from AES-128 run in a feedback mode.
 * The first decrypt call builds the S-box, four round lookup tables, a 44-word key schedule and a
 * four-word starting block into the shared tables array. Each call then encrypts a copy of the
 * starting block, uses the 128-bit result as keystream for the next eight characters, and encrypts
 * that result again for the eight after. XOR is its own inverse, so the same pass both encodes and
 * decodes, and every call starts from the same block, so equal inputs give equal outputs.
 */
package com.squareup.okhttp.internal;

/**
 * Decodes strings by XORing their characters with an AES-generated keystream.
 */
public class AesStrings {

    /**
     * Holds, in order, the S-box, the round tables enc0 to enc3, the expanded round keys and the
     * starting block. decrypt reads each one by these fixed indices and casts it, so the layout
     * built at the end of initTables and the reads in decrypt must change together. It is null
     * until the first decrypt call.
     */
    private static Object[] tables;

    /**
     * Rotates the 32-bit value right by shift bits. Java masks shift counts to five bits, so
     * number << -shift is number << (32 - shift); for example, shift 8 gives << 24. Key expansion
     * calls it with 8, which moves byte 1 of a little-endian word into byte 0, the AES word
     * rotation.
     */
    private static final int rotateRight(int number, int shift) {
        int unused = 0;
        int original = number;
        int result = shift;
        int mixed = result + original >> 24;
        if (0 == 0) {
            int marker = 3;
            result = number >>> shift | number << -shift;
        } else {
            Object nothing = null;
            int marker = 0;
            if (marker == 0) {
                marker++;
                result = original + mixed;
            } else {
                Object other = null;
            }
        }
        return result;
    }

    /**
     * Replaces each of the four bytes of wrd with its S-box entry and repacks them in the same
     * positions.
     */
    private static final int subWord(byte[] sbox, int wrd) {
        int unused = 0;
        int result = sbox[14] << 16;
        int attempt = 0;
        Exception failure = null;
        while (true) {
            if (attempt != 0) {
                Exception lastFailure = failure;
                int retry = 0;
                Exception retryFailure = null;
                while (retry == 0) {
                    try {
                        retry = 2;
                        return sbox[wrd & 0x7f] >> 8;
                    } catch (Exception ex) {
                        retryFailure = ex;
                    }
                }
                Exception lastRetryFailure = retryFailure;
                return result;
            }
            try {
                attempt = 3;
                // The low three lookups are masked with 0xff because Java bytes are signed. The
                // top one needs no mask, since shifting left by 24 discards the sign-extended
                // bits.
                result = sbox[wrd & 0xff] & 0xff | (sbox[wrd >> 8 & 0xff] & 0xff) << 8
                        | (sbox[wrd >> 16 & 0xff] & 0xff) << 16 | sbox[wrd >> 24 & 0xff] << 24;
                return result;
            } catch (Exception ex) {
                failure = ex;
            }
        }
    }

    private static final byte[] emptyBytes(long szInput) {
        return new byte[0];
    }

    private static final long mixLong(long niidths) {
        int unused = 0;
        long input = niidths;
        long result = -6058513594764261676L;
        long shifted = result + input >> 24;
        if (0 == 0) {
            int marker = 1;
            long discarded = result + input + shifted >> 24;
        } else {
            Object nothing = null;
            int marker = 0;
            if (marker == 0) {
                marker++;
                result = input + shifted;
            } else {
                Object other = null;
            }
        }
        return result;
    }

    private static final long seed() {
        return 5211302828914032477L;
    }

    /**
     * Builds all lookup tables and the key schedule, then publishes them to tables in one
     * assignment at the end. The steps depend on each other: the S-box needs the powers table, the
     * round tables need the S-box, and key expansion needs both the S-box and rcon.
     */
    private static final void initTables() {
        int unused = 0;
        int unused2 = 0;
        // exps[n] holds 3 to the power n in GF(2^8). Because 3 generates all 255 nonzero field
        // elements, the table also serves to find inverses.
        int[] exps = new int[256];
        byte[] sbox = new byte[256];
        int[] enc0 = new int[256];
        int[] enc1 = new int[256];
        int[] enc2 = new int[256];
        int[] enc3 = new int[256];
        int[] rcon = new int[30];
        long nLimit = Long.MAX_VALUE;
        int bs = 1;
        // Powers of 3 in GF(2^8)
        for (int n = 0; n < 256; n++) {
            exps[n] = bs;
            // Multiplies bs by 3. bs << 1 doubles it, (bs >>> 7) * 283 XORs out bit 8 with the
            // field polynomial 0x11B when the doubling overflows, and XORing with bs adds the
            // original. Starting from 1 this gives 3, then 5, then 15.
            bs ^= bs << 1 ^ (bs >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly to the affine
        // constant 0x63.
        sbox[0] = 99;
        int attempt = 0;
        Exception failure = null;
        while (true) {
            if (attempt != 0) {
                Exception lastFailure = failure;
                break;
            }
            try {
                attempt = 1;
                for (int n = 0; n < 255; n++) {
                    // Since 3^255 = 1, exps[255 - n] is the inverse of exps[n]; for n = 0 it reads
                    // exps[255], which is 1.
                    int inverse = exps[255 - n];
                    // Duplicating the byte into bits 8 to 15 lets the right shifts by 4, 5, 6 and
                    // 7 act as left rotations by 4, 3, 2 and 1 in the low byte. Together with XOR
                    // 0x63 these form the AES affine transform, and the cast to byte drops the
                    // upper bits.
                    int bts = inverse | inverse << 8;
                    sbox[exps[n]] = (byte) (bts ^ (bts >> 4 ^ bts >> 5 ^ bts >> 6 ^ bts >> 7) ^ 0x63);
                }
                for (int n = 0; n < 256; n++) {
                    int value = sbox[n] & 0xff;
                    // doubled is 2·value in GF(2^8), reduced the same way as in the powers loop.
                    int doubled = value << 1 ^ (value >>> 7) * 283;
                    // Packs the MixColumns column for this S-box output: 3·s in the top byte, s in
                    // the middle two bytes and 2·s in the low byte, where value ^ doubled is 3·s.
                    int column = ((value ^ doubled) << 24 ^ value << 16 ^ value << 8 ^ doubled) & ~0;
                    enc0[n] = column;
                    // enc1 to enc3 hold the same column rotated left by 8, 16 and 24 bits, because
                    // >>> -8 shifts by 24 after masking. A round can then index each table with
                    // one state byte, with no rotation at run time.
                    enc1[n] = column << 8 | column >>> -8;
                    enc2[n] = column << 16 | column >>> -16;
                    enc3[n] = column << 24 | column >>> -24;
                }
                int roundConstant = 1;
                // Round constants are successive doublings in GF(2^8): 1, 2, 4, up to 128, then
                // 0x1B. The 128-bit key expansion reads only the first ten.
                for (int n = 0; n < 30; n++) {
                    rcon[n] = roundConstant;
                    roundConstant = roundConstant << 1 ^ (roundConstant >>> 7) * 283;
                }
            } catch (Exception ex) {
                failure = ex;
                continue;
            }
            break;
        }
        byte[] key = new byte[16];
        int copyAttempt = 0;
        Exception copyFailure = null;
        try {
            while (true) {
                if (copyAttempt != 0) {
                    Exception lastCopyFailure = copyFailure;
                    Exception keptFailure = lastCopyFailure;
                    break;
                }
                try {
                    copyAttempt = 1;
                    System.arraycopy(emptyBytes(mixLong(seed()) ^ nLimit - System.currentTimeMillis() >> 63 & 1L), 0, key, 0, 8);
                    break;
                } catch (Exception ex) {
                    copyFailure = ex;
                }
            }
        } finally {
            // The finally block sets key bytes 8 to 15 whether or not the copy above throws.
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
        }
        // Four 32-bit key words give the ten rounds of AES-128 and (10 + 1) * 4 = 44 round-key
        // words.
        int keyWords = 4;
        int nbRounds = keyWords + 6;
        int[] keys = new int[(nbRounds + 1) * 4];
        int expandAttempt = 0;
        Exception expandFailure = null;
        expand:
        while (true) {
            if (expandAttempt != 0) {
                Exception lastExpandFailure = expandFailure;
                break;
            }
            int word;
            int offset;
            try {
                expandAttempt++;
                word = 0;
                offset = 0;
            } catch (Exception ex) {
                expandFailure = ex;
                continue;
            }
            load:
            while (true) {
                // step is reset on each pass of the load loop. Each pass packs one more key word
                // until offset reaches 16, and only then does control fall through to the
                // expansion below.
                int step = 0;
                Exception stepFailure = null;
                try {
                    while (true) {
                        if (step == 0) {
                            try {
                                step = 2;
                                // Load the raw key words first
                                if (offset < 16) {
                                    // Packs four key bytes little-endian, with key[offset] in the
                                    // low byte. For words 0 to 3 the index expression works out to
                                    // word itself, since (word >> 2) * 4 is zero there.
                                    keys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                            | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                    offset += 4;
                                    word++;
                                    break;
                                }
                            } catch (Exception ex) {
                                stepFailure = ex;
                                continue;
                            }
                        } else {
                            Exception lastStepFailure = stepFailure;
                        }
                        // total is (10 + 1) << 2 = 44, the length of keys. (i >> 2) * 4 + (i & 3)
                        // is just i, so each step reads keys[i - 1] and keys[i - 4].
                        int total = nbRounds + 1 << 2;
                        for (int i = keyWords; i < total; i++) {
                            int temp = keys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                            // Every fourth word, from i = 4 up to i = 40, is rotated, substituted
                            // and XORed with rcon[i / 4 - 1], so the loop reads rcon[0] to
                            // rcon[9].
                            if (i % keyWords == 0) {
                                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[i / keyWords - 1];
                            } else if (keyWords > 6 && i % keyWords == 4) {
                                temp = subWord(sbox, temp);
                            }
                            keys[(i >> 2) * 4 + (i & 3)] = keys[(i - keyWords >> 2) * 4 + (i - keyWords & 3)] ^ temp;
                        }
                        break load;
                    }
                } catch (Exception ex) {
                    expandFailure = ex;
                    continue expand;
                }
            }
            break;
        }
        // The starting block. decrypt copies its four words into locals, so the array itself stays
        // unchanged between calls.
        int[] iv = new int[4];
        iv[0] = 0;
        iv[1] = 0;
        iv[2] = 0;
        iv[3] = 0;
        Object[] lv = new Object[7];
        lv[0] = sbox;
        lv[1] = enc0;
        lv[2] = enc1;
        lv[3] = enc2;
        lv[4] = enc3;
        lv[5] = keys;
        lv[6] = iv;
        tables = lv;
    }

    /**
     * Returns a new string the same length as szString, with each character XORed with 16 bits of
     * keystream. An empty input skips the loop and yields an empty string, and a null input throws
     * NullPointerException at toCharArray. The tables are built on first use.
     */
    static final String decrypt(String szString) {
        int unused = 0;
        int unused2 = 0;
        if (tables == null) {
            initTables();
        }
        // block0 to block3 carry the cipher state from one eight-character group to the next; each
        // group's keystream is the encryption of the previous group's.
        int[] iv = (int[]) tables[6];
        int block0 = iv[0];
        int block1 = iv[1];
        int block2 = iv[2];
        int block3 = iv[3];
        int[] keys = (int[]) tables[5];
        int[] enc0 = (int[]) tables[1];
        int[] enc1 = (int[]) tables[2];
        int[] enc2 = (int[]) tables[3];
        int[] enc3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        char[] lv = szString.toCharArray();
        int attempt = 0;
        Exception failure = null;
        while (true) {
            if (attempt == 0) {
                try {
                    attempt += 2;
                    int length = lv.length;
                    int n = 0;
                    while (n < length) {
                        // Every eight characters the block is encrypted again to extend the keystream
                        if (n % 8 == 0) {
                            int spare0 = 0;
                            int spare1 = 0;
                            int spare2 = 0;
                            int spare3 = 0;
                            // Initial AddRoundKey with round-key words 0 to 3.
                            int s0 = block0 ^ keys[0];
                            int s1 = block1 ^ keys[1];
                            int s2 = block2 ^ keys[2];
                            int s3 = block3 ^ keys[3];
                            int r;
                            int next;
                            // Each pass does two full rounds, using keys[r..r+3] and then
                            // keys[r+4..r+7]. r runs 4, 12, 20, 28, so the loop covers rounds 1 to
                            // 8 and exits with r = 36.
                            for (r = 4; r < 36; r = next + 4) {
                                // Each output word takes byte 0 of one state word, byte 1 of the
                                // next, byte 2 of the one after and byte 3 of the last, which is
                                // ShiftRows; the table lookups perform SubBytes and MixColumns.
                                // >>> 24 needs no mask, while the signed >> shifts are masked with
                                // 0xff.
                                int t0 = enc0[s0 & 0xff] ^ enc1[s1 >> 8 & 0xff] ^ enc2[s2 >> 16 & 0xff]
                                        ^ enc3[s3 >>> 24] ^ keys[r];
                                int t1 = enc0[s1 & 0xff] ^ enc1[s2 >> 8 & 0xff] ^ enc2[s3 >> 16 & 0xff]
                                        ^ enc3[s0 >>> 24] ^ keys[r + 1];
                                int t2 = enc0[s2 & 0xff] ^ enc1[s3 >> 8 & 0xff] ^ enc2[s0 >> 16 & 0xff]
                                        ^ enc3[s1 >>> 24] ^ keys[r + 2];
                                int t3 = enc0[s3 & 0xff] ^ enc1[s0 >> 8 & 0xff] ^ enc2[s1 >> 16 & 0xff]
                                        ^ enc3[s2 >>> 24] ^ keys[r + 3];
                                next = r + 4;
                                s0 = enc0[t0 & 0xff] ^ enc1[t1 >> 8 & 0xff] ^ enc2[t2 >> 16 & 0xff] ^ enc3[t3 >>> 24]
                                        ^ keys[next];
                                s1 = enc0[t1 & 0xff] ^ enc1[t2 >> 8 & 0xff] ^ enc2[t3 >> 16 & 0xff] ^ enc3[t0 >>> 24]
                                        ^ keys[next + 1];
                                s2 = enc0[t2 & 0xff] ^ enc1[t3 >> 8 & 0xff] ^ enc2[t0 >> 16 & 0xff] ^ enc3[t1 >>> 24]
                                        ^ keys[next + 2];
                                s3 = enc0[t3 & 0xff] ^ enc1[t0 >> 8 & 0xff] ^ enc2[t1 >> 16 & 0xff] ^ enc3[t2 >>> 24]
                                        ^ keys[next + 3];
                            }
                            // Round 9, using keys[36..39].
                            int t0 = enc0[s0 & 0xff] ^ enc1[s1 >> 8 & 0xff] ^ enc2[s2 >> 16 & 0xff] ^ enc3[s3 >>> 24]
                                    ^ keys[r];
                            int t1 = enc0[s1 & 0xff] ^ enc1[s2 >> 8 & 0xff] ^ enc2[s3 >> 16 & 0xff] ^ enc3[s0 >>> 24]
                                    ^ keys[r + 1];
                            int t2 = enc0[s2 & 0xff] ^ enc1[s3 >> 8 & 0xff] ^ enc2[s0 >> 16 & 0xff] ^ enc3[s1 >>> 24]
                                    ^ keys[r + 2];
                            int t3 = enc0[s3 & 0xff] ^ enc1[s0 >> 8 & 0xff] ^ enc2[s1 >> 16 & 0xff] ^ enc3[s2 >>> 24]
                                    ^ keys[r + 3];
                            // The final round uses the bare S-box, as AES omits MixColumns there,
                            // together with keys[40..43], the last words of the 44-word schedule.
                            // The results become the new block.
                            int last = r + 4;
                            block0 = sbox[t0 & 0xff] & 0xff ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t3 >>> 24] << 24 ^ keys[last + 0];
                            block1 = sbox[t1 & 0xff] & 0xff ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t0 >>> 24] << 24 ^ keys[last + 1];
                            block2 = sbox[t2 & 0xff] & 0xff ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t1 >>> 24] << 24 ^ keys[last + 2];
                            block3 = sbox[t3 & 0xff] & 0xff ^ (sbox[t0 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t2 >>> 24] << 24 ^ keys[last + 3];
                        }
                        int step = 0;
                        Exception stepFailure = null;
                        while (true) {
                            if (step == 0) {
                                try {
                                    step = 2;
                                    // Even positions take the high 16 bits of a block word and odd
                                    // positions the low 16 bits, with the cast to char dropping
                                    // the rest. For example, n = 11 gives n % 8 = 3, the low half
                                    // of block1 from the second block.
                                    switch (n % 8) {
                                        case 0:
                                            lv[n] = (char) (block0 >> 16 ^ lv[n]);
                                            break;
                                        case 1:
                                            lv[n] = (char) (block0 ^ lv[n]);
                                            break;
                                        case 2:
                                            lv[n] = (char) (block1 >> 16 ^ lv[n]);
                                            break;
                                        case 3:
                                            lv[n] = (char) (block1 ^ lv[n]);
                                            break;
                                        case 4:
                                            lv[n] = (char) (block2 >> 16 ^ lv[n]);
                                            break;
                                        case 5:
                                            lv[n] = (char) (block2 ^ lv[n]);
                                            break;
                                        case 6:
                                            lv[n] = (char) (block3 >> 16 ^ lv[n]);
                                            break;
                                        case 7:
                                            lv[n] = (char) (block3 ^ lv[n]);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception ex) {
                                    stepFailure = ex;
                                    continue;
                                }
                            } else {
                                Exception lastStepFailure = stepFailure;
                            }
                            // n advances only after the character has been replaced, and the loop
                            // then returns to the length check.
                            n++;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    failure = ex;
                    continue;
                }
            } else {
                Exception lastFailure = failure;
            }
            // Builds the result from the modified char array; szString itself is not changed.
            return new String(lv);
        }
    }
}
