/*
 * Turns encoded strings back into text by XORing each char with a 16-bit mask taken from an AES
 * key stream. initCipher runs once, building the S-box, four round tables, the expanded key
 * schedule and a starting block, and stores them in the static cipherState. decrypt calls
 * initCipher lazily. Every eight chars it encrypts the current block; the output becomes both the
 * next block and the next eight masks, in output feedback style. The starting block is copied into
 * locals on each call and never written back, so every string's stream starts from the same point.
 */
package com.dortevia.sdk.datatypes;

/*
 * Decodes obfuscated strings by XORing them with a key stream made by
 * repeatedly encrypting a block with AES-128.
 */
public class StringDecoder {

    /**
     * Java masks shift counts to five bits, so -rotate acts as 32 - rotate. For example, rotate 8
     * shifts the low part left by 24.
     */
    private static final int rotateRight(final int number, final int rotate) {
        return number >>> rotate | number << (-rotate);
    }

    private static final long mixLong(final long value) {
        return 1578047855668012162L;
    }

    /**
     * Substitutes each of the four bytes through the sbox. The top byte needs no mask, because
     * shifting left by 24 drops its sign-extended bits.
     */
    private static final int subWord(final byte[] sbox, final int value) {
        return (sbox[(value) & 0xFF] & 0xFF) | ((sbox[(value >> 8) & 0xFF] & 0xFF) << 8) | ((sbox[(value >> 16) & 0xFF] & 0xFF) << 16) | (sbox[(value >> 24) & 0xFF]) << 24;
    }

    // Always yields no bytes.
    private static final byte[] longToBytes(final long value) {
        return new byte[]{};
    }

    private static final long seedValue() {
        return 6118356225387182577L;
    }

    /**
     * Layout: index 0 holds the sbox, indices 1 to 4 the round tables, 5 the expanded key and 6
     * the starting block. The field stays null until the first decrypt.
     */
    private static Object[] cipherState = null;

    private static final void initCipher() {
        //Cipher Constants
        final int poly = 283;
        final int affineTransformConstant = 0x63;
        final int nbBits = 128;
        final int nbRounds = 10;

        // Powers of the generator 3 in GF(2^8)
        final int[] gflog1 = new int[256];
        int a = 1;
        for (int i = 0; i < 256; i++) {
            gflog1[i] = a;
            // Multiplies a by 3 in GF(2^8), since a ^ 2a equals 3a, and XORs in 283 when bit 7 was
            // set to reduce mod the field polynomial. Worked values: 1, 3, 5, 15, and so on.
            a ^= (a << 1) ^ ((a >>> 7) * poly);
        }

        final byte[] sbox = new byte[256];
        // Precomputation table for the encryption tables
        final int[] t0 = new int[256];
        final int[] t1 = new int[256];
        final int[] t2 = new int[256];
        final int[] t3 = new int[256];

        // Zero has no inverse and is never a power of the generator, so its entry is set directly.
        sbox[0] = (byte) affineTransformConstant;

        for (int i = 0; i < 255; i++) {
            // Multiplicative inverse of gflog1[i]
            int z = gflog1[255 - i];
            // Copying the byte into bits 8 to 15 makes the right shifts by 4 to 7 act as 8-bit
            // left rotations by 4 down to 1; the byte cast keeps only the low eight bits.
            z |= z << 8;
            // Transform the bit vector
            sbox[gflog1[i]] = (byte) (z ^ (z >> 4 ^ z >> 5 ^ z >> 6 ^ z >> 7) ^ affineTransformConstant);
        }

        int temp;

        for (int i = 0; i < 256; i++) {
            temp = sbox[i] & 0xFF;
            // xf2 is the S-box value times 2 in the field and always fits in eight bits. t0 packs
            // 3s, s, s and 2s from the top byte down.
            int xf2 = temp << 1 ^ (temp >>> 7) * poly;

            // Store the precalculated values in the tables
            t0[i] = ((temp ^ xf2) << 24 ^ temp << 16 ^ temp << 8 ^ xf2) & (~0x00);
            // The negative shift counts become 24, 16 and 8, so t1, t2 and t3 are t0 rotated left
            // by one, two and three bytes.
            t1[i] = (t0[i] << 8) | (t0[i] >>> (-8));
            t2[i] = (t0[i] << 16) | (t0[i] >>> (-16));
            t3[i] = (t0[i] << 24) | (t0[i] >>> (-24));
        }

        final int[] rcon = new int[30];
        temp = 1;
        for (int i = 0; i < 30; i++) {
            rcon[i] = temp;
            // Successive field doublings: 1, 2, 4 up to 0x80, then 0x1B and 0x36. With a 128-bit
            // key, only indices 0 to 9 are read.
            temp = (temp << 1) ^ ((temp >>> 7) * 283);
        }

        final byte[] ekey_byte = new byte[16];
        try {
            // The source array is empty, so this copy fails and the first eight key bytes stay zero
            System.arraycopy(longToBytes(mixLong(seedValue()) ^ (Long.MAX_VALUE - System.currentTimeMillis()) >> 63 & 1L), 0, ekey_byte, 0, 8);
        } catch (final Exception ex) {
        } finally {
            ekey_byte[8] = 0;
            ekey_byte[9] = 0;
            ekey_byte[10] = 0;
            ekey_byte[11] = 0;
            ekey_byte[12] = 0;
            ekey_byte[13] = 0;
            ekey_byte[14] = 0;
            ekey_byte[15] = 0;
        }

        // nk is 4 words, and the schedule holds 44 words: one four-word round key for the initial
        // step plus one for each of the 10 rounds.
        final int nk = nbBits >> 5;
        final int[] ekey = new int[(nbRounds + 1) << 2];

        int i = 0;
        int j = 0;
        while (j < nk << 2) {
            // Little-endian packing: byte j becomes the lowest byte of the word.
            ekey[i] = (ekey_byte[j] & 0xFF) | (ekey_byte[j + 1] & 0xFF) << 8 | (ekey_byte[j + 2] & 0xFF) << 16 | ekey_byte[j + 3] << 24;
            j += 4;
            i++;
        }

        i = nk;
        while (i < (nbRounds + 1) << 2) {
            // The index expression simplifies to i - 1, and the one on the store line to i and i -
            // nk, so this is the standard recurrence.
            temp = ekey[(i - 1 >> 2) * 4 + (i - 1 & 3)];
            if (i % nk == 0) {
                // With little-endian words, rotating right by 8 moves the lowest byte to the top,
                // which is the byte rotation the schedule requires.
                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[i / nk - 1];
            } else if (nk > 6 && i % nk == 4) {
                temp = subWord(sbox, temp);
            }

            ekey[(i >> 2) * 4 + (i & 3)] = ekey[(i - nk >> 2) * 4 + (i - nk & 3)] ^ temp;
            i++;
        }

        // The starting block that decrypt copies into k0 to k3 on each call.
        final int[] key = new int[4];
        key[0] = 0;
        key[1] = 0;
        key[2] = 0;
        key[3] = 0;

        cipherState = new Object[7];

        cipherState[0] = sbox;
        cipherState[1] = t0;
        cipherState[2] = t1;
        cipherState[3] = t2;
        cipherState[4] = t3;
        cipherState[5] = ekey;
        cipherState[6] = key;
    }

    /**
     * The input must be non-null. The output has the input's length, and because XOR undoes
     * itself, the same call also encodes. Example with 10 chars: blocks are encrypted at index 0
     * and index 8, and chars 8 and 9 use the high and low halves of the second block's k0.
     */
    static final String decrypt(final String in) {

        if (cipherState == null) {
            initCipher();
        }

        //Pull out our Cipher State
        int[] key = ((int[]) cipherState[6]);
        int k0 = key[0];
        int k1 = key[1];
        int k2 = key[2];
        int k3 = key[3];

        final int[] ekey = ((int[]) cipherState[5]);
        final int[] t0 = ((int[]) cipherState[1]);
        final int[] t1 = ((int[]) cipherState[2]);
        final int[] t2 = ((int[]) cipherState[3]);
        final int[] t3 = ((int[]) cipherState[4]);
        final byte[] sbox = ((byte[]) cipherState[0]);

        final char chars[] = in.toCharArray();

        int a0 = 0;
        int a1 = 0;
        int a2 = 0;
        int a3 = 0;

        int soff = 0;

        int t12 = 0, t22 = 0, t31 = 0, t33 = 0;
        final int len = chars.length;
        while (soff < len) {
            if ((soff % 8) == 0) {
                // Encrypt the current block; the result is both the next block and the next eight key stream characters
                a0 = k0 ^ ekey[0];
                a1 = k1 ^ ekey[1];
                a2 = k2 ^ ekey[2];
                a3 = k3 ^ ekey[3];

                int round;
                // The loop runs at rounds 4, 12, 20 and 28, two AES rounds per pass, leaving round
                // at 36. The step after it uses keys 36 to 39, and the final round uses keys 40 to
                // 43.
                for (round = 4; round < 36; round += 8) {
                    t12 = t0[a0 & 0xFF] ^ t1[(a1 >> 8) & 0xFF] ^ t2[(a2 >> 16) & 0xFF] ^ t3[a3 >>> 24] ^ ekey[round];
                    t22 = t0[a1 & 0xFF] ^ t1[(a2 >> 8) & 0xFF] ^ t2[(a3 >> 16) & 0xFF] ^ t3[a0 >>> 24] ^ ekey[round + 1];
                    t31 = t0[a2 & 0xFF] ^ t1[(a3 >> 8) & 0xFF] ^ t2[(a0 >> 16) & 0xFF] ^ t3[a1 >>> 24] ^ ekey[round + 2];
                    t33 = t0[a3 & 0xFF] ^ t1[(a0 >> 8) & 0xFF] ^ t2[(a1 >> 16) & 0xFF] ^ t3[a2 >>> 24] ^ ekey[round + 3];
                    a0 = t0[t12 & 0xFF] ^ t1[(t22 >> 8) & 0xFF] ^ t2[(t31 >> 16) & 0xFF] ^ t3[t33 >>> 24] ^ ekey[round + 4];
                    a1 = t0[t22 & 0xFF] ^ t1[(t31 >> 8) & 0xFF] ^ t2[(t33 >> 16) & 0xFF] ^ t3[t12 >>> 24] ^ ekey[round + 5];
                    a2 = t0[t31 & 0xFF] ^ t1[(t33 >> 8) & 0xFF] ^ t2[(t12 >> 16) & 0xFF] ^ t3[t22 >>> 24] ^ ekey[round + 6];
                    a3 = t0[t33 & 0xFF] ^ t1[(t12 >> 8) & 0xFF] ^ t2[(t22 >> 16) & 0xFF] ^ t3[t31 >>> 24] ^ ekey[round + 7];
                }

                t12 = t0[a0 & 0xFF] ^ t1[(a1 >> 8) & 0xFF] ^ t2[(a2 >> 16) & 0xFF] ^ t3[a3 >>> 24] ^ ekey[round];
                t22 = t0[a1 & 0xFF] ^ t1[(a2 >> 8) & 0xFF] ^ t2[(a3 >> 16) & 0xFF] ^ t3[a0 >>> 24] ^ ekey[round + 1];
                t31 = t0[a2 & 0xFF] ^ t1[(a3 >> 8) & 0xFF] ^ t2[(a0 >> 16) & 0xFF] ^ t3[a1 >>> 24] ^ ekey[round + 2];
                t33 = t0[a3 & 0xFF] ^ t1[(a0 >> 8) & 0xFF] ^ t2[(a1 >> 16) & 0xFF] ^ t3[a2 >>> 24] ^ ekey[round + 3];
                round += 4;

                // Final round uses the plain sbox
                k0 = (sbox[t12 & 0xFF] & 0xFF) ^ (sbox[(t22 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(t31 >> 16) & 0xFF] & 0xFF) << 16 ^ sbox[t33 >>> 24] << 24 ^ ekey[round];
                k1 = (sbox[t22 & 0xFF] & 0xFF) ^ (sbox[(t31 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(t33 >> 16) & 0xFF] & 0xFF) << 16 ^ sbox[t12 >>> 24] << 24 ^ ekey[round + 1];
                k2 = (sbox[t31 & 0xFF] & 0xFF) ^ (sbox[(t33 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(t12 >> 16) & 0xFF] & 0xFF) << 16 ^ sbox[t22 >>> 24] << 24 ^ ekey[round + 2];
                k3 = (sbox[t33 & 0xFF] & 0xFF) ^ (sbox[(t12 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(t22 >> 16) & 0xFF] & 0xFF) << 16 ^ sbox[t31 >>> 24] << 24 ^ ekey[round + 3];
            }

            // soff is incremented inside the switch, so soff - 1 is the current index. Even
            // positions take a word's high 16 bits and odd positions its low 16 bits; the char
            // cast discards everything else.
            switch (soff++ % 8) {
                case 0:
                    chars[soff - 1] = (char) (chars[soff - 1] ^ (k0 >> 16));
                    break;
                case 1:
                    chars[soff - 1] = (char) (chars[soff - 1] ^ k0);
                    break;
                case 2:
                    chars[soff - 1] = (char) (chars[soff - 1] ^ (k1 >> 16));
                    break;
                case 3:
                    chars[soff - 1] = (char) (chars[soff - 1] ^ k1);
                    break;
                case 4:
                    chars[soff - 1] = (char) (chars[soff - 1] ^ (k2 >> 16));
                    break;
                case 5:
                    chars[soff - 1] = (char) (chars[soff - 1] ^ k2);
                    break;
                case 6:
                    chars[soff - 1] = (char) (chars[soff - 1] ^ (k3 >> 16));
                    break;
                case 7:
                    chars[soff - 1] = (char) (chars[soff - 1] ^ k3);
                    break;
                default:
                    break;
            }
        }
        return new String(chars);
    }

}
