/*
 * Checks TokenUtils against fixed expectations. Time-based codes must match the RFC 6238 SHA-1
 * vectors, and a challenge code must depend on both the challenge and the time step. A packed info
 * word must unpack into five bytes, and a seed that fails to decrypt must give null. Robolectric
 * runs the tests so that getDeSeed can be given an application Context.
 */
package com.syvolia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The native code generator against RFC 6238's SHA-1 vectors (30 s steps, 8 digits); token info and seed helpers. */
@RunWith(RobolectricTestRunner.class)
public class TokenCodeTest {
	/**
	 * The expected codes below hold only for this seed.
	 */
	private static final byte[] SEED = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

	@Test
	public void rfc6238Sha1Vectors() {
		long[] times = { 59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L };
		String[] codes = { "94287082", "07081804", "14050471", "89005924", "69279037", "65353130" };
		for (int i = 0; i < times.length; i++) {
			// Unix seconds become the time step by integer division, e.g. 59 / 30 = 1 and
			// 1111111109 / 30 = 37037036.
			assertEquals("T=" + times[i], codes[i], TokenUtils.GetGreDynamic(SEED, times[i] / 30, 8, 1));
		}
		// six digits are the low six of the same truncated value
		assertEquals("287082", TokenUtils.GetGreDynamic(SEED, 1, 6, 1));
	}

	@Test
	public void challengeChangesTheCode() {
		long t = 1234567890L / 30;
		String a = TokenUtils.GetGreChallenge(SEED, "1234", t, 6, 1);
		assertEquals(6, a.length());
		// Equal inputs must give an equal code, so the changed challenge and the next step are the
		// only causes of the differences below.
		assertEquals(a, TokenUtils.GetGreChallenge(SEED, "1234", t, 6, 1));
		assertNotEquals(a, TokenUtils.GetGreChallenge(SEED, "1235", t, 6, 1));
		assertNotEquals(a, TokenUtils.GetGreChallenge(SEED, "1234", t + 1, 6, 1));
	}

	@Test
	public void tokenInfoWithTopBitClear() {
		// 0 1 01 0001 0001: 8 digits, 60 s, algorithm 1, 20-byte seed
		assertArrayEquals(new byte[] { 0, 8, 60, 1, 20 }, TokenUtils.getTokenInfo(0x511));
	}

	@Test
	public void seedThatDoesNotDecryptIsNull() {
		// The input is one that does not decrypt, so the method must report failure as null rather
		// than throw.
		assertNull(TokenUtils.getDeSeed(RuntimeEnvironment.getApplication(), "00000000000000000000000000000000"));
	}
}
