/*
 * Maps an input string to another of the same length by XORing each char with a keystream from an
 * AES-128 style block cipher built inside this class. initTables derives the S-box, four round
 * lookup tables, round constants and a 44-word expanded key, and stores them with a fixed starting
 * block in tables; decrypt builds them on its first call. Each call restarts from that block and
 * encrypts the previous output every 8 chars, so a char position always gets the same mask and
 * applying decrypt twice returns the input.
 */
package com.dortevia.sdk;

public class StringTableC
{
    /**
     * Fills bytes 8 to 15 of the key in initTables.
     */
    private static final byte KEY_PLACEHOLDER = 0;

    /**
     * Null until decrypt's first call runs initTables; then holds sbox, t0 to t3, W and iv at
     * indexes 0 to 6, and decrypt casts each entry by that position, so the order must match.
     */
    private static Object[] tables;

    /**
     * With the little-endian byte packing used for W, a shift of 8 moves byte 0 to the top, the
     * word rotate used in key expansion.
     */
    private static final int rotateRight(int value, int shift) {
        return value >>> shift | value << (32 - shift);
    }

    private static final int subWord(byte[] sbox, int word) {
        // The top byte is not masked because shifting it left by 24 pushes any sign-extension bits
        // out of the int.
        return (sbox[(word & 0xFF)] & 0xFF) | (
                (sbox[(word >> 8 & 0xFF)] & 0xFF) << 8) | (
                (sbox[(word >> 16 & 0xFF)] & 0xFF) << 16) | (
                sbox[(word >> 24 & 0xFF)] << 24);
    }

    private static final byte[] longToBytes(long value) {
        return new byte[0];
    }

    // The argument does not change the result
    private static final long mixLong(long value)
    {
        long b = 6158493239674942066L;
        long shifted = b + value >> 24;
        long mixed = b + value + shifted >> 24;
        return b;
    }

    private static final long seed()
    {
        return 7086331893114877925L;
    }

    private static final void initTables()
    {
        int[] alog = new int[256];
        byte[] sbox = new byte[256];
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        int[] rcon = new int[30];
        long limit = Long.MAX_VALUE;

        int k = 1;
        for (int i = 0; i < 256; i++)
        {
            alog[i] = k;
            // Sets k to k times 3 in GF(2^8): k<<1 doubles it, (k>>>7)*283 removes the overflow
            // past 8 bits, and the XOR with k adds the original, so alog lists successive powers.
            k ^= (k << 1) ^ (k >>> 7) * 283;
        }

        // Zero has no inverse, so its entry is set directly rather than in the loop.
        sbox[0] = 99;
        for (int j = 0; j < 255; j++)
        {
            // alog[255-j] is the inverse of alog[j] because the powers repeat every 255 steps; the
            // next line XORs rotated copies of it with 0x63.
            int q = alog[(255 - j)];
            int xformed = q | q << 8;
            sbox[alog[j]] = ((byte)(xformed ^ (xformed >> 4 ^ xformed >> 5 ^ xformed >> 6 ^ xformed >> 7) ^ 0x63));
        }
        for (int j = 0; j < 256; j++)
        {
            int s = sbox[j] & 0xFF;
            int xs = s << 1 ^ (s >>> 7) * 283;
            // Packs one mixing column for input s: bytes 2s, s, s and 3s from low to high, with xs
            // as 2s. For s=1, xs=2 and int1=0x03010102.
            int int1 = (s ^ xs) << 24 ^ s << 16 ^ s << 8 ^ xs;

            t0[j] = int1;
            // Java masks int shift counts to five bits, so >>> -8 shifts by 24, making t1 to t3
            // copies of t0 rotated left by 8, 16 and 24.
            t1[j] = (int1 << 8 | int1 >>> -8);
            t2[j] = (int1 << 16 | int1 >>> -16);
            t3[j] = (int1 << 24 | int1 >>> -24);
        }
        k = 1;
        for (int j = 0; j < 30; j++)
        {
            rcon[j] = k;
            // Doubles k in the field each step, giving the round constants 1, 2, 4, 8 and onward.
            k = k << 1 ^ (k >>> 7) * 283;
        }

        byte[] key = new byte[16];
        try {
            // arraycopy throws an IndexOutOfBoundsException because the source holds fewer than 8
            // bytes, so the catch runs and nothing is copied.
            System.arraycopy(longToBytes(mixLong(seed()) ^ limit - System.currentTimeMillis() >> 63 & 1L), 0, key, 0, 8);
        } catch (Exception e) {
            // longToBytes yields no bytes, so the first half of the key stays zero
        } finally {
            key[8] = KEY_PLACEHOLDER;
            key[9] = KEY_PLACEHOLDER;
            key[10] = KEY_PLACEHOLDER;
            key[11] = KEY_PLACEHOLDER;
            key[12] = KEY_PLACEHOLDER;
            key[13] = KEY_PLACEHOLDER;
            key[14] = KEY_PLACEHOLDER;
            key[15] = KEY_PLACEHOLDER;
        }
        // A 16-byte key gives KC = 4 words and ROUNDS = 10, so W holds 4*11 = 44 words, four per
        // round key.
        int KC = key.length / 4;
        int ROUNDS = KC + 6;

        int[] W = new int[4 * (ROUNDS + 1)];
        for (int i = 0; i < 16; i += 4) {
            W[(i >> 2)] = (key[i] & 0xFF | (key[(i + 1)] & 0xFF) << 8 | (key[(i + 2)] & 0xFF) << 16 | key[(i + 3)] << 24);
        }
        for (int i = KC; i < 4 * (ROUNDS + 1); i++)
        {
            // (i-1>>2)*4 + (i-1&3) equals i-1, so this reads the previous word; the store below
            // likewise writes W[i] from W[i-KC].
            int temp = W[(i - 1 >> 2) * 4 + (i - 1 & 3)];
            // The KC > 6 branch applies only to longer keys and is not taken when KC is 4.
            if (i % KC == 0) {
                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[(i / KC - 1)];
            } else if ((KC > 6) && (i % KC == 4)) {
                temp = subWord(sbox, temp);
            }
            W[(i >> 2) * 4 + (i & 3)] = (W[(i - KC >> 2) * 4 + (i - KC & 3)] ^ temp);
        }
        // decrypt copies this block into locals, so every call begins from the same keystream.
        int[] iv = new int[4];

        iv[0] = -1208442159;
        iv[1] = -327470600;
        iv[2] = -1852171029;
        iv[3] = -1848040047;

        tables = new Object[] { sbox, t0, t1, t2, t3, W, iv };
    }

    static final String decrypt(String input)
    {
        // Tables are built on first use and shared by all later calls.
        if (tables == null) {
            initTables();
        }
        int[] iv = (int[])tables[6];
        int k0 = iv[0];
        int k1 = iv[1];
        int k2 = iv[2];
        int k3 = iv[3];

        int[] W = (int[])tables[5];
        int[] t0 = (int[])tables[1];
        int[] t1 = (int[])tables[2];
        int[] t2 = (int[])tables[3];
        int[] t3 = (int[])tables[4];
        byte[] sbox = (byte[])tables[0];

        // A null input throws NullPointerException here; an empty one returns an empty string
        // after the tables are built.
        char[] data = input.toCharArray();
        int ROUNDS = 10;

        for (int i = 0; i < data.length; i++)
        {
            // Every 8 chars the previous keystream block is encrypted again to give the next one
            if (i % 8 == 0)
            {
                // Initial round-key XOR with W[0..3].
                int K0 = k0 ^ W[0];
                int K1 = k1 ^ W[1];
                int K2 = k2 ^ W[2];
                int K3 = k3 ^ W[3];
                int t0_ = 0;int t1_ = 0;int t2_ = 0;int t3_ = 0;
                int r;
                // Each pass does two table rounds, so r takes 1, 3, 5 and 7, covering rounds 1 to
                // 8, and leaves r at 9.
                for (r = 1; r < ROUNDS - 1; r += 2)
                {
                    t0_ = (t0[(K0 & 0xFF)] ^ t1[(K1 >> 8 & 0xFF)] ^ t2[(K2 >> 16 & 0xFF)] ^ t3[(K3 >>> 24)] ^ W[(4 * r + 0)]);
                    t1_ = (t0[(K1 & 0xFF)] ^ t1[(K2 >> 8 & 0xFF)] ^ t2[(K3 >> 16 & 0xFF)] ^ t3[(K0 >>> 24)] ^ W[(4 * r + 1)]);
                    t2_ = (t0[(K2 & 0xFF)] ^ t1[(K3 >> 8 & 0xFF)] ^ t2[(K0 >> 16 & 0xFF)] ^ t3[(K1 >>> 24)] ^ W[(4 * r + 2)]);
                    t3_ = (t0[(K3 & 0xFF)] ^ t1[(K0 >> 8 & 0xFF)] ^ t2[(K1 >> 16 & 0xFF)] ^ t3[(K2 >>> 24)] ^ W[(4 * r + 3)]);

                    K0 = (t0[(t0_ & 0xFF)] ^ t1[(t1_ >> 8 & 0xFF)] ^ t2[(t2_ >> 16 & 0xFF)] ^ t3[(t3_ >>> 24)] ^ W[(4 * (r + 1) + 0)]);
                    K1 = (t0[(t1_ & 0xFF)] ^ t1[(t2_ >> 8 & 0xFF)] ^ t2[(t3_ >> 16 & 0xFF)] ^ t3[(t0_ >>> 24)] ^ W[(4 * (r + 1) + 1)]);
                    K2 = (t0[(t2_ & 0xFF)] ^ t1[(t3_ >> 8 & 0xFF)] ^ t2[(t0_ >> 16 & 0xFF)] ^ t3[(t1_ >>> 24)] ^ W[(4 * (r + 1) + 2)]);
                    K3 = (t0[(t3_ & 0xFF)] ^ t1[(t0_ >> 8 & 0xFF)] ^ t2[(t1_ >> 16 & 0xFF)] ^ t3[(t2_ >>> 24)] ^ W[(4 * (r + 1) + 3)]);
                }

                // Round 9, with W[36..39].
                t0_ = (t0[(K0 & 0xFF)] ^ t1[(K1 >> 8 & 0xFF)] ^ t2[(K2 >> 16 & 0xFF)] ^ t3[(K3 >>> 24)] ^ W[(4 * r)]);
                t1_ = (t0[(K1 & 0xFF)] ^ t1[(K2 >> 8 & 0xFF)] ^ t2[(K3 >> 16 & 0xFF)] ^ t3[(K0 >>> 24)] ^ W[(4 * r + 1)]);
                t2_ = (t0[(K2 & 0xFF)] ^ t1[(K3 >> 8 & 0xFF)] ^ t2[(K0 >> 16 & 0xFF)] ^ t3[(K1 >>> 24)] ^ W[(4 * r + 2)]);
                t3_ = (t0[(K3 & 0xFF)] ^ t1[(K0 >> 8 & 0xFF)] ^ t2[(K1 >> 16 & 0xFF)] ^ t3[(K2 >>> 24)] ^ W[(4 * r + 3)]);

                // The final round uses sbox alone, without the column mix, and W[40..43]; its
                // output masks the next 8 chars and feeds the next block.
                k0 = (sbox[(t0_ & 0xFF)] & 0xFF ^ (sbox[(t1_ >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(t2_ >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(t3_ >>> 24)] << 24 ^ W[(4 * (r + 1) + 0)]);
                k1 = (sbox[(t1_ & 0xFF)] & 0xFF ^ (sbox[(t2_ >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(t3_ >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(t0_ >>> 24)] << 24 ^ W[(4 * (r + 1) + 1)]);
                k2 = (sbox[(t2_ & 0xFF)] & 0xFF ^ (sbox[(t3_ >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(t0_ >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(t1_ >>> 24)] << 24 ^ W[(4 * (r + 1) + 2)]);
                k3 = (sbox[(t3_ & 0xFF)] & 0xFF ^ (sbox[(t0_ >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(t1_ >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(t2_ >>> 24)] << 24 ^ W[(4 * (r + 1) + 3)]);
            }
            // Each 32-bit word masks two chars, high 16 bits first; the char cast keeps the low 16
            // bits. For i=10, the block made at i=8 is used and, as 10%8 is 2, the high half of
            // k1.
            switch (i % 8)
            {
                case 0:
                    data[i] = ((char)(data[i] ^ k0 >> 16));
                    break;
                case 1:
                    data[i] = ((char)(data[i] ^ k0));
                    break;
                case 2:
                    data[i] = ((char)(data[i] ^ k1 >> 16));
                    break;
                case 3:
                    data[i] = ((char)(data[i] ^ k1));
                    break;
                case 4:
                    data[i] = ((char)(data[i] ^ k2 >> 16));
                    break;
                case 5:
                    data[i] = ((char)(data[i] ^ k2));
                    break;
                case 6:
                    data[i] = ((char)(data[i] ^ k3 >> 16));
                    break;
                case 7:
                    data[i] = ((char)(data[i] ^ k3));
                    break;
            }
        }
        return new String(data);
    }
}
