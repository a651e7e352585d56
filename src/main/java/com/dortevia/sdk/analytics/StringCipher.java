/*
 * Turns a string into another of the same length by XORing each 16-bit char with a keystream.
 * initTables builds, once, the lookup tables, an expanded round-key array and a start state, all
 * kept in the shared tables array. decrypt then runs a table-driven block transform over that
 * state, feeding each block's output back in as the next input, and takes eight chars' worth of
 * keystream from every block. Since decrypt only reads the start state, every call begins from the
 * same point and yields the same keystream, so applying it twice returns the input.
 */
package com.dortevia.sdk.analytics;

public class StringCipher {

	/**
	 * The state k0..k3 is a local copy, so a call never changes what the next call starts from; a
	 * null input throws at toCharArray.
	 */
	static final String decrypt(String in) {
	    // The tables are built lazily on the first call; until then tables is null.
	    if (tables == null) {
	    	initTables();
	    }
	    
	    int k0 = ((int[]) tables[6])[0];
	    int k1 = ((int[]) tables[6])[1];
	    int k2 = ((int[]) tables[6])[2];
	    int k3 = ((int[]) tables[6])[3];
	    int[] rk = (int[]) tables[5];
	    int[] te0 = (int[]) tables[1];
	    int[] te1 = (int[]) tables[2];
	    int[] te2 = (int[]) tables[3];
	    int[] te3 = (int[]) tables[4];
	    byte[] iS = (byte[]) tables[0];

	    // The work happens on a copy of the chars, so the result has exactly the input's length
	    // and an empty input gives back an empty string.
	    char[] data = in.toCharArray();
	    for (int i = 0, l = data.length; i < l; ++i) {
	      // One block gives four 32-bit words, which is 128 bits or eight 16-bit chars, so a new
	      // block is computed at i = 0, 8, 16 and so on.
	      if ((i % 8) == 0) {
	        int s0 = k0 ^ rk[0];
	        int s1 = k1 ^ rk[1];
	        int s2 = k2 ^ rk[2];
	        int s3 = k3 ^ rk[3];
	        int t0;
	        int t1;
	        int t2;
	        int t3;

	        int r = 4;

	        // Each pass does two rounds and moves r by 8 in all, so with r = 4, 12, 20 and 28 the
	        // loop runs eight rounds over rk[4..35]. The last full round uses rk[36..39], and the
	        // closing substitution step uses rk[40..43], the end of the 44-word array.
	        for (; r < 36; r += 4) {
	          t0 = te0[s0 & 0xff] ^ te1[(s1 >> 8) & 0xff] ^ te2[(s2 >> 16) & 0xff]
	              ^ te3[s3 >>> 24] ^ rk[r + 0];
	          t1 = te0[s1 & 0xff] ^ te1[(s2 >> 8) & 0xff] ^ te2[(s3 >> 16) & 0xff]
	              ^ te3[s0 >>> 24] ^ rk[r + 1];
	          t2 = te0[s2 & 0xff] ^ te1[(s3 >> 8) & 0xff] ^ te2[(s0 >> 16) & 0xff]
	              ^ te3[s1 >>> 24] ^ rk[r + 2];
	          t3 = te0[s3 & 0xff] ^ te1[(s0 >> 8) & 0xff] ^ te2[(s1 >> 16) & 0xff]
	              ^ te3[s2 >>> 24] ^ rk[r + 3];

	          r += 4;

	          s0 = te0[t0 & 0xff] ^ te1[(t1 >> 8) & 0xff] ^ te2[(t2 >> 16) & 0xff]
	              ^ te3[t3 >>> 24] ^ rk[r + 0];
	          s1 = te0[t1 & 0xff] ^ te1[(t2 >> 8) & 0xff] ^ te2[(t3 >> 16) & 0xff]
	              ^ te3[t0 >>> 24] ^ rk[r + 1];
	          s2 = te0[t2 & 0xff] ^ te1[(t3 >> 8) & 0xff] ^ te2[(t0 >> 16) & 0xff]
	              ^ te3[t1 >>> 24] ^ rk[r + 2];
	          s3 = te0[t3 & 0xff] ^ te1[(t0 >> 8) & 0xff] ^ te2[(t1 >> 16) & 0xff]
	              ^ te3[t2 >>> 24] ^ rk[r + 3];
	        }

	        t0 = te0[s0 & 0xff] ^ te1[(s1 >> 8) & 0xff] ^ te2[(s2 >> 16) & 0xff]
	            ^ te3[s3 >>> 24] ^ rk[r + 0];
	        t1 = te0[s1 & 0xff] ^ te1[(s2 >> 8) & 0xff] ^ te2[(s3 >> 16) & 0xff]
	            ^ te3[s0 >>> 24] ^ rk[r + 1];
	        t2 = te0[s2 & 0xff] ^ te1[(s3 >> 8) & 0xff] ^ te2[(s0 >> 16) & 0xff]
	            ^ te3[s1 >>> 24] ^ rk[r + 2];
	        t3 = te0[s3 & 0xff] ^ te1[(s0 >> 8) & 0xff] ^ te2[(s1 >> 16) & 0xff]
	            ^ te3[s2 >>> 24] ^ rk[r + 3];

	        r += 4;

	        // The last round uses only the byte table and no mixing tables, and its output becomes
	        // both this block's keystream and the next block's input.
	        k0 = (((iS[t0 & 0xff] & 0xff)) ^ ((iS[(t1 >> 8) & 0xff] & 0xff) << 8)
	            ^ ((iS[(t2 >> 16) & 0xff] & 0xff) << 16) ^ (iS[t3 >>> 24] << 24)
	            ^ rk[r + 0]);
	        k1 = (((iS[t1 & 0xff] & 0xff)) ^ ((iS[(t2 >> 8) & 0xff] & 0xff) << 8)
	            ^ ((iS[(t3 >> 16) & 0xff] & 0xff) << 16) ^ (iS[t0 >>> 24] << 24)
	            ^ rk[r + 1]);
	        k2 = (((iS[t2 & 0xff] & 0xff)) ^ ((iS[(t3 >> 8) & 0xff] & 0xff) << 8)
	            ^ ((iS[(t0 >> 16) & 0xff] & 0xff) << 16) ^ (iS[t1 >>> 24] << 24)
	            ^ rk[r + 2]);
	        k3 = (((iS[t3 & 0xff] & 0xff)) ^ ((iS[(t0 >> 8) & 0xff] & 0xff) << 8)
	            ^ ((iS[(t1 >> 16) & 0xff] & 0xff) << 16) ^ (iS[t2 >>> 24] << 24)
	            ^ rk[r + 3]);

	      }

	      // i % 8 is always 0 to 7 here, so the default branch is never taken.
	      switch (i % 8) {
	        default:
	          break;
	        case 0: {
	          // A compound ^= casts back to char, so only the low 16 bits are applied: if k0 =
	          // 0x12345678, char 0 is XORed with 0x1234 and char 1 with 0x5678.
	          data[i] ^= (k0 >> 16);
	          break;
	        }
	        case 1: {
	          data[i] ^= k0;
	          break;
	        }
	        case 2: {
	          data[i] ^= (k1 >> 16);
	          break;
	        }
	        case 3: {
	          data[i] ^= k1;
	          break;
	        }
	        case 4: {
	          data[i] ^= (k2 >> 16);
	          break;
	        }
	        case 5: {
	          data[i] ^= k2;
	          break;
	        }
	        case 6: {
	          data[i] ^= (k3 >> 16);
	          break;
	        }
	        case 7: {
	          data[i] ^= k3;
	          break;
	        }
	      }

	    }

	    return new String(data);
	}
	

	/**
	 * Layout: [0] byte substitution table, [1..4] the four rotated 32-bit tables, [5] round keys,
	 * [6] start state.
	 */
	private static Object[] tables;
	
	
	 
	  private static final void initTables() {
	    final int[] pow = new int[0x100];
	    final byte[] iS = new byte[0x100];
	    final int[] te0 = new int[0x100];
	    final int[] te1 = new int[0x100];
	    final int[] te2 = new int[0x100];
	    final int[] te3 = new int[0x100];
	    final int[] rCon = new int[0x1e];

	    /**
	    * Make a table of powers of 0x03
	    */
	    for (int i = 0, x = 1; i < 0x100; i++, x ^= x << 1 ^ (x >>> 7) * 0x11b) {
	      pow[i] = x;
	    }

	    int i = 0, j;

	    iS[0x0] = 0x63;
	    try {
	    // x^255 = 1 (mod x^8 + x^4 + x^3 + x + 1)
	    	while (i < 0xff) {
	    		// Because pow[i] * pow[255 - i] = pow[255] = 1 in this field, p is the inverse of
	    		// pow[i]. Zero has no inverse, which is why iS[0] is set directly beforehand.
	    		final int p = pow[255 - i];
	    		// With the byte doubled into q, the right shifts by 4 to 7 act as byte rotations,
	    		// and the byte cast keeps only the low 8 bits.
	    		int q = p | (p << 8);

	    		iS[pow[i]] = (byte) (q ^ (q >> 4) ^ (q >> 5) ^ (q >> 6) ^ (q >> 7) ^ 0x63);
	    		i = i + 1;
	    	}  

	    	for (i = 0, j = 0; i < 0x100; i++, j++) {
	        
	      
	    		int x = (iS[j] & 0xff);	

	    		// y is x times 2 in the field: the shift doubles it, and when bit 7 was set, 0x11b
	    		// reduces the result back to 8 bits. z = y ^ x is then x times 3.
	    		int y = ((x << 1) ^ ((x >>> 7) * 0x11b));

	    		int z = y ^ x;

	    		// The entry holds the bytes 3x, x, x, 2x from high to low.
	    		int a = ((z << 24) ^ (x << 16) ^ (x << 8) ^ y) & 0xffffffff;

	    		te0[i] = a;	
	        
	    		// A shift by -8 is masked to 24, so this rotates left by 8 and each next table is
	    		// the previous one rotated.
	    		a = (a << 8) | (a >>> -8);
	    		te1[i] = a;
	    		a = (a << 8) | (a >>> -8);
	    		te2[i] = a;
	    		a = (a << 8) | (a >>> -8);
	    		te3[i] = a;

	    	}
	      j = 1;
	      // Each rCon value is the previous one doubled in the field; expansion reads only indices
	      // 0 to 9.
	      for (i = 0; i < 0x1e; i++) {
	        rCon[i] = j;
	        j = (j << 1) ^ ((j >>> 7) * 0x11b);

	      }
	    } catch (Exception e) {}

	    byte[] fN = new byte[0x10];

	    
	    try {
	      System.arraycopy(emptyBytes(mixLong(constantLong()) ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L), 0, fN, 0, 0x8);
	    } catch (Exception e) {
	      // the seed bytes are empty, so the copy fails and the lower half stays zero
	    } finally {
	      fN[0x8] = (byte) (0x00);
	      fN[0x9] = (byte) (0x00);
	      fN[0xa] = (byte) (0x00);
	      fN[0xb] = (byte) (0x00);
	      fN[0xc] = (byte) (0x00);
	      fN[0xd] = (byte) (0x00);
	      fN[0xe] = (byte) (0x00);
	      fN[0xf] = (byte) (0x00);
	    }

	    int nK = 4;
	    int rS = nK + 0x6;
	    int[] rk = new int[(rS + 1) * 4];
	    int a = 0;

	    try {

	    	// Packs the 16 bytes little-endian into rk[0..3]; the index expression is masked to
	    	// 0..3, so four passes fill four words.
	    	for (i = 0; i < 0x10;) {
	    		rk[(a >> 2) * 4 + a++ & 0x3] = ((fN[i++] & 0xff))
	    				| ((fN[i++] & 0xff) << 8) | ((fN[i++] & 0xff) << 16)
	    				| ((fN[i++]) << 24);
	    	}

	    } catch (Exception e) {
	    	// expand from the words loaded so far
	    } finally {
	    	try {
	    		// Each new word is the word four places back XORed with temp; every fourth word
	    		// first gets rotated, substituted and XORed with a round constant.
	    		for (i = nK; i < (rS + 1) << 2;) {
	    			int temp = rk[((i - 1) >> 2) * 4 + ((i - 1) & 0x3)];
	    			if ((i % nK) == 0) {
	    				temp = (subWord(iS,
	    						rotateRight(temp, 0x8))
	    						^ (rCon[(i / nK - 1)]));
	    			} else if ((nK > 0x6) && ((i % nK) == 0x4)) {
	    				temp = (subWord(iS, temp));
	    			}
	    			rk[((i >> 2) * 4 + (i & 0x3))] = rk[((i - nK) >> 2) * 4 + ((i - nK) & 0x3)]
	    					^ temp;
	    			++i;
	    		}
	    	} catch (Exception e) {
	    		// keep the round keys computed so far
	    	}

	    }

	    tables = new Object[] { iS, te0, te1, te2, te3, rk, new int[] { 0x00000000, 0x00000000, 0x00000000, 0x00000000 } };
	  
	  }

	  /**
	   * w << -n is w << (32 - n), so this is a right rotation by n.
	   */
	  private static final int rotateRight(final int w, final int n) {
	    int t = 0;
	    return t == 0 ? ((w >>> (n)) | (w << -n)) : t == 1 ? ((w + w >> 24) >> (n)) : t == 2 ? w + w >> 24 : t == 3 ? w + (w + w >> 24) >> 24 : 0;
	  }

	  private final static int subWord(final byte iS[], final int w) {
	    int v = iS[0xe] << 16;
	    try {
	      // Substitutes each of the four bytes through the table; the top byte is left unmasked
	      // because the shift by 24 drops its sign bits.
	      v = (iS[w & 0xff] & 0xff) | ((iS[(w >> 8) & 0xff] & 0xff) << 8)
	              | ((iS[(w >> 16) & 0xff] & 0xff) << 16)
	              | ((iS[(w >> 24) & 0xff]) << 24);
	      return v;
	    } catch (Exception e) {
	      // fall back to a shifted table entry
	      try {
	        return iS[w & 0x7f] >> 8;
	      } catch (Exception e2) {
	        return v;
	      }
	    }
	  }
	  
	  // Always returns an empty array.
	  private final static byte[] emptyBytes(final long n) {
	    return new byte[] {};
	  }

	  // The result does not depend on the input.
	  private final static long mixLong(long x) {
	    long seed = -4589941448022519840L;
	    long mixed = seed + x >> 24;
	    mixed = seed + x + mixed >> 24;
	    return seed;
	  }

	  private final static long constantLong() {
	    return -2141141709902181944L;
	  }

}
