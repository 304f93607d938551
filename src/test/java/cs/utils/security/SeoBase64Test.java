/*
 * Checks that SeoBase64 encodes with its built-in table and round-trips inputs of 0 to 5 bytes. It
 * also checks that decode rejects input whose length is not a multiple of four, and that init
 * replaces the table used by encode and decode.
 */
package cs.utils.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SeoBase64Test {
	/**
	 * init changes a table shared by all later encode and decode calls, so the test restores this
	 * table in finally.
	 */
	private static final String BUILT_IN = "RSYZ5VWEFGHIJKlm6abcdefgh/ijkABqCtu=vwyz01234789+OPQopDTUxrsXnLMN";
	/**
	 * With this table, output matches ordinary Base64; for example, "cs" encodes to "Y3M=".
	 */
	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	@Test
	public void encodesWithTheBuiltInTableAndDecodesBack() throws Exception {
		assertEquals("hTJ7Aga1jEJN", new String(SeoBase64.encode("cs-utils".getBytes())));
		assertEquals("MMURCRNN", new String(SeoBase64.encode(new byte[] {-1, -2, 0, -128})));
		// 0 to 5 bytes run both padding branches of encode and decode
		byte[] all = {(byte) 0xff, 0x00, 0x7f, (byte) 0x80, 0x41};
		for (int n = 0; n <= all.length; n++) {
			byte[] in = java.util.Arrays.copyOf(all, n);
			assertArrayEquals(in, SeoBase64.decode(SeoBase64.encode(in)));
		}
	}

	@Test
	public void refusesALengthThatIsNotAMultipleOfFour() throws Exception {
		try {
			// 11 characters, one short of a multiple of four.
			SeoBase64.decode("hTJ7Aga1jEJ".getBytes());
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void initUsesTheGivenTable() throws Exception {
		try {
			SeoBase64.init(STANDARD);
			assertEquals("Y3MtdXRpbHM=", new String(SeoBase64.encode("cs-utils".getBytes())));
			assertArrayEquals("cs".getBytes(), SeoBase64.decode("Y3M=".getBytes()));
		} finally {
			SeoBase64.init(BUILT_IN);
		}
	}
}
