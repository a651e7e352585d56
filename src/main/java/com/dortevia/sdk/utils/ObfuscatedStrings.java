/*
 * Turns an encoded string back into text by XOR-ing each character with a keystream from an
 * AES-128-shaped block cipher. The first decryptString call runs initTables, which builds the
 * S-box, four lookup tables, round constants and expanded round keys and stores them with a
 * starting block in cachedTables. Each call starts again from that same block and re-encrypts it
 * every eight characters. Because XOR undoes itself, the same call both encodes and decodes.
 */
package com.dortevia.sdk.utils;

/**
 * Decrypts embedded strings by XOR-ing them with an AES-based keystream.
 */
public class ObfuscatedStrings {

    /**
     * Null until initTables runs. Slot 0 holds the S-box, slots 1–4 te0–te3, slot 5 the 44
     * round-key words and slot 6 the starting block.
     */
    private static Object[] cachedTables = null;

    /**
     * Java uses only the low five bits of a shift count, so -distance acts as 32-distance; for
     * example, 0x11223344 rotated by 8 becomes 0x44112233.
     */
    private static final int rotateRight(int value, int distance) {
        return (value >>> distance) | (value << -distance);
    }

    /**
     * Sends each of the four bytes through the S-box; the masks keep every index in 0..255, and
     * the sign bits of the top byte are shifted out.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        int fallback = sbox[14] << 16;
        try {
            return (sbox[word & 0xFF] & 0xFF) | (sbox[(word >> 8) & 0xFF] & 0xFF) << 8 | (sbox[(word >> 16) & 0xFF] & 0xFF) << 16 | ((int) sbox[(word >> 24) & 0xFF]) << 24;
        } catch (Exception e) {
            try {
                return sbox[word & 0x7F] >> 8;
            } catch (Exception e2) {
                return fallback;
            }
        }
    }

    private static final byte[] emptyBytes(long seed) {
        return new byte[] {};
    }

    private static final long mixLong(long z) {
        long result = -6656292536172006748L;
        long shifted = result + z >> 24;
        long mixed = result + z + shifted >> 24;
        return result;
    }

    private static final long getSeed() {
        return -7540235686013485037L;
    }

    private static final void initTables() {
        int[] pow = new int[0x100];
        int[] te0 = new int[0x100];
        int[] te1 = new int[0x100];
        int[] te2 = new int[0x100];
        int[] te3 = new int[0x100];
        int[] rcon = new int[30];
        byte[] sbox = new byte[0x100];
        int[] key = new int[] { 0, 0, 0, 0 };
        long maxTime = Long.MAX_VALUE;
        // Computes successive powers of 3 in GF(2^8): x ^ 2x multiplies by 3, and 0x11B reduces
        // the result when bit 7 was set, giving 1, 3, 5, 15, …
        int x = 1;
        for (int i = 0; i < 0x100; i++) {
            pow[i] = x;
            x ^= (x << 1) ^ ((x >>> 7) * 0x11B);
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly.
        sbox[0] = 0x63;
        for (int i = 0; i < 255; i++) {
            // pow[255-i] is the inverse of pow[i]. Copying the byte into s|s<<8 lets the right
            // shifts act as left rotations for the affine step.
            int s = pow[255 - i];
            s |= s << 8;
            s ^= (s >> 4) ^ (s >> 5) ^ (s >> 6) ^ (s >> 7) ^ 0x63;
            sbox[pow[i]] = (byte) s;
        }
        for (int i = 0; i < 0x100; i++) {
            int s = sbox[i] & 0xFF;
            // s2 is 2·s reduced by 283 (0x11B), so w packs the bytes 3s, s, s, 2s from high to
            // low; te1–te3 are the same word rotated by 8, 16 and 24 bits.
            int s2 = (s << 1) ^ ((s >>> 7) * 283);
            int w = ((s ^ s2) << 24) ^ (s << 16) ^ (s << 8) ^ s2;
            te0[i] = w;
            te1[i] = (w << 8) | (w >>> -8);
            te2[i] = (w << 16) | (w >>> -16);
            te3[i] = (w << 24) | (w >>> -24);
        }
        int r = 1;
        // Powers of 2 in GF(2^8): 1, 2, 4, …, 0x80, 0x1B, 0x36; key expansion uses only the first
        // ten.
        for (int i = 0; i < 30; i++) {
            rcon[i] = r;
            r = (r << 1) ^ ((r >>> 7) * 0x11B);
        }
        byte[] rand = new byte[16];
        try {
            System.arraycopy(emptyBytes(mixLong(getSeed()) ^ (((maxTime - System.currentTimeMillis()) >> 63) & 1L)), 0, rand, 0, 8);
        } catch (Exception e) {
            // emptyBytes yields no bytes, so the first half of the key stays zero
        } finally {
            rand[8] = 0;
            rand[9] = 0;
            rand[10] = 0;
            rand[11] = 0;
            rand[12] = 0;
            rand[13] = 0;
            rand[14] = 0;
            rand[15] = 0;
        }
        {
            int keySize = 4;
            // Four key words give 10 rounds and 44 round-key words.
            int rounds = keySize + 6;
            int[] rk = new int[(rounds + 1) * 4];
            for (int i = 0, j = 0; i < rand.length;) {
                // Packs each group of four bytes little-endian (bytes 01 02 03 04 become
                // 0x04030201); the index expression reduces to j.
                rk[(j >> 2) * 4 + (j % 4)] = (rand[i] & 0xFF) | ((rand[i + 1] & 0xFF) << 8)
                        | ((rand[i + 2] & 0xFF) << 16) | (((int) (rand[i + 3])) << 24);
                i += 4;
                j++;
            }
            for (int i = keySize; i < (rounds + 1) * 4; i++) {
                int t = rk[((i - 1) >> 2) * 4 + ((i - 1) % 4)];
                if (i % keySize == 0) {
                    // With little-endian packing, rotating right by 8 brings the word's second
                    // byte to the low position before substitution and the round constant are
                    // applied.
                    t = substituteWord(sbox, rotateRight(t, 8)) ^ rcon[i / keySize - 1];
                } else if (keySize > 6 && i % keySize == 4) {
                    t = substituteWord(sbox, t);
                }
                rk[(i >> 2) * 4 + (i % 4)] = rk[((i - keySize) >> 2) * 4 + ((i - keySize) % 4)] ^ t;
            }
            Object[] ret = new Object[7];
            ret[0] = sbox;
            ret[1] = te0;
            ret[2] = te1;
            ret[3] = te2;
            ret[4] = te3;
            ret[5] = rk;
            ret[6] = key;
            // cachedTables is assigned only after every table is filled, so the null check in
            // decryptString never finds a partly built set.
            cachedTables = ret;
        }
    }

    /**
     * A null argument throws from toCharArray; tables are built on first use.
     */
    static final String decryptString(String string) {
        if (cachedTables == null) {
            initTables();
        }
        // The block is copied into locals, so the shared starting array is never changed and every
        // call produces the same keystream.
        int[] key = (int[]) cachedTables[6];
        int k0 = key[0];
        int k1 = key[1];
        int k2 = key[2];
        int k3 = key[3];
        int[] rk = (int[]) cachedTables[5];
        int[] te0 = (int[]) cachedTables[1];
        int[] te1 = (int[]) cachedTables[2];
        int[] te2 = (int[]) cachedTables[3];
        int[] te3 = (int[]) cachedTables[4];
        byte[] sbox = (byte[]) cachedTables[0];
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // every 8 characters the keystream block is encrypted again
            if (i % 8 == 0) {
                // First AddRoundKey with rk[0..3].
                int t0 = k0 ^ rk[0];
                int t1 = k1 ^ rk[1];
                int t2 = k2 ^ rk[2];
                int t3 = k3 ^ rk[3];
                int rk_i;
                // Runs with rk_i = 4, 12, 20, 28, two rounds per pass, for eight rounds over
                // rk[4..35]. The ninth round below uses rk[36..39].
                for (rk_i = 4; rk_i < 36; rk_i += 8) {
                    int u0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF] ^ te2[(t2 >> 16) & 0xFF] ^ te3[t3 >>> 24] ^ rk[rk_i];
                    int u1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF] ^ te2[(t3 >> 16) & 0xFF] ^ te3[t0 >>> 24] ^ rk[rk_i + 1];
                    int u2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF] ^ te2[(t0 >> 16) & 0xFF] ^ te3[t1 >>> 24] ^ rk[rk_i + 2];
                    int u3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF] ^ te2[(t1 >> 16) & 0xFF] ^ te3[t2 >>> 24] ^ rk[rk_i + 3];
                    t0 = te0[u0 & 0xFF] ^ te1[(u1 >> 8) & 0xFF] ^ te2[(u2 >> 16) & 0xFF] ^ te3[u3 >>> 24] ^ rk[rk_i + 4];
                    t1 = te0[u1 & 0xFF] ^ te1[(u2 >> 8) & 0xFF] ^ te2[(u3 >> 16) & 0xFF] ^ te3[u0 >>> 24] ^ rk[rk_i + 5];
                    t2 = te0[u2 & 0xFF] ^ te1[(u3 >> 8) & 0xFF] ^ te2[(u0 >> 16) & 0xFF] ^ te3[u1 >>> 24] ^ rk[rk_i + 6];
                    t3 = te0[u3 & 0xFF] ^ te1[(u0 >> 8) & 0xFF] ^ te2[(u1 >> 16) & 0xFF] ^ te3[u2 >>> 24] ^ rk[rk_i + 7];
                }
                int u0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF] ^ te2[(t2 >> 16) & 0xFF] ^ te3[t3 >>> 24] ^ rk[rk_i];
                int u1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF] ^ te2[(t3 >> 16) & 0xFF] ^ te3[t0 >>> 24] ^ rk[rk_i + 1];
                int u2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF] ^ te2[(t0 >> 16) & 0xFF] ^ te3[t1 >>> 24] ^ rk[rk_i + 2];
                int u3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF] ^ te2[(t1 >> 16) & 0xFF] ^ te3[t2 >>> 24] ^ rk[rk_i + 3];
                // The last round uses the plain S-box without column mixing and adds rk[40..43].
                // Its output becomes the next block, so block n is the starting block encrypted n
                // times.
                k0 = (((int) (sbox[u0 & 0xFF]) & 0xFF) ^ ((sbox[(u1 >> 8) & 0xFF] & 0xFF) << 8)
                        ^ ((sbox[(u2 >> 16) & 0xFF] & 0xFF) << 16) ^ (((int) (sbox[u3 >>> 24])) << 24)) ^ rk[rk_i + 4];
                k1 = (((int) (sbox[u1 & 0xFF]) & 0xFF) ^ ((sbox[(u2 >> 8) & 0xFF] & 0xFF) << 8)
                        ^ ((sbox[(u3 >> 16) & 0xFF] & 0xFF) << 16) ^ (((int) (sbox[u0 >>> 24])) << 24)) ^ rk[rk_i + 5];
                k2 = (((int) (sbox[u2 & 0xFF]) & 0xFF) ^ ((sbox[(u3 >> 8) & 0xFF] & 0xFF) << 8)
                        ^ ((sbox[(u0 >> 16) & 0xFF] & 0xFF) << 16) ^ (((int) (sbox[u1 >>> 24])) << 24)) ^ rk[rk_i + 6];
                k3 = (((int) (sbox[u3 & 0xFF]) & 0xFF) ^ ((sbox[(u0 >> 8) & 0xFF] & 0xFF) << 8)
                        ^ ((sbox[(u1 >> 16) & 0xFF] & 0xFF) << 16) ^ (((int) (sbox[u2 >>> 24])) << 24)) ^ rk[rk_i + 7];
            }
            // Each 32-bit word gives two characters, high half first. The char cast keeps only the
            // low 16 bits, so sign bits from >> 16 do not matter. For example, i = 9 falls in the
            // second block and uses the low half of the new k0.
            switch (i % 8) {
                case 0:
                    chars[i] = (char) (chars[i] ^ (k0 >> 16));
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ k0);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ (k1 >> 16));
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ k1);
                    break;
                case 4:
                    chars[i] = (char) (chars[i] ^ (k2 >> 16));
                    break;
                case 5:
                    chars[i] = (char) (chars[i] ^ k2);
                    break;
                case 6:
                    chars[i] = (char) (chars[i] ^ (k3 >> 16));
                    break;
                case 7:
                    chars[i] = (char) (chars[i] ^ k3);
                    break;
            }
        }
        return new String(chars);
    }
}
