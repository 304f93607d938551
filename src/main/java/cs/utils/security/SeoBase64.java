/*
 * Encodes bytes into Base64-style text and decodes them back using a custom dictionary, installed
 * by init when the class loads. The last symbol of the dictionary is the padding mark. encode
 * packs every 3 input bytes into 4 symbols and pads a short final group. decode reverses this
 * through the inverse table. Both tables are static and shared, so a later call to init changes
 * the mapping for every encode and decode after it.
 */
package cs.utils.security;

public class SeoBase64
{
    static byte[] intToBase64;
    /**
     * Inverse table, indexed by a symbol byte: it holds that symbol's dictionary position, or -1
     * for a byte not in the dictionary.
     */
    static byte[] base64ToInt;

    static {
        init("RSYZ5VWEFGHIJKlm6abcdefgh/ijkABqCtu=vwyz01234789+OPQopDTUxrsXnLMN");
    }

    public static byte[] decode(byte in[]) throws Exception {
        int iLen = in.length;
        if (iLen % 4 != 0) {
            throw new IllegalArgumentException("字串长度必须是4的倍数");
        }
        int iLen4 = iLen / 4;
        int jLen = iLen4;
        int paddNum = 0;
        if (iLen != 0) {
            // A trailing pad makes the last quartet partial, so that quartet leaves the loop count
            // and the tail code decodes it. A second pad removes one more output byte.
            if (in[iLen - 1] == intToBase64[intToBase64.length - 1]) {
                paddNum++;
                jLen--;
            }
            if (in[iLen - 2] == intToBase64[intToBase64.length - 1]) paddNum++;
        }

        // Example: 8 input bytes ending in two pads give 2 * 3 - 2 = 4 output bytes, 3 from the
        // loop and 1 from the tail.
        byte out[] = new byte[iLen4 * 3 - paddNum];

        int ii = 0; int oi = 0;

        for (int i = 0; i < jLen; i++) {
            byte i0 = base64ToInt[in[ii++]];
            byte i1 = base64ToInt[in[ii++]];
            byte i2 = base64ToInt[in[ii++]];
            byte i3 = base64ToInt[in[ii++]];

            // Each quartet carries 24 bits, and the byte casts drop everything above the low 8
            // bits, so i1 << 4 keeps only the low 4 bits of i1.
            out[oi++] = (byte) (i0 << 2 | i1 >> 4);
            out[oi++] = (byte) (i1 << 4 | i2 >> 2);
            out[oi++] = (byte) (i3 | i2 << 6);
        }
        if (paddNum == 0) return out;
        byte i0 = base64ToInt[in[ii++]];
        byte i1 = base64ToInt[in[ii++]];
        out[oi++] = (byte) (i0 << 2 | i1 >> 4);
        if (paddNum == 1) {
            byte i2 = base64ToInt[in[ii++]];
            out[oi++] = (byte) (i1 << 4 | i2 >> 2);
        }
        return out;
    }

    public static byte[] encode(byte[] in) {
        int iLen = in.length;
        int iLen3 = iLen / 3;
        int remainingBytes = iLen - iLen3 * 3;
        // Rounds up to whole quartets: 5 input bytes give (7 / 3) * 4 = 8 symbols.
        byte[] out = new byte[((iLen + 2) / 3) * 4];
        int ii = 0; int oi = 0;
        for (int i = 0; i < iLen3; i++) {
            // Masking with 0xFF turns a signed byte into 0..255, so the right shifts bring in no
            // sign bits.
            int i0 = in[ii++] & 0xFF;
            int i1 = in[ii++] & 0xFF;
            int i2 = in[ii++] & 0xFF;
            out[oi++] = intToBase64[i0 >> 2];
            out[oi++] = intToBase64[i0 << 4 & 0x3F | i1 >> 4];
            out[oi++] = intToBase64[i1 << 2 & 0x3F | i2 >> 6];
            out[oi++] = intToBase64[i2 & 0x3F];
        }

        // One leftover byte yields two symbols and two pads. Two leftover bytes yield three
        // symbols and one pad.
        if (remainingBytes != 0) {
            int i0 = in[ii++] & 0xFF;
            out[oi++] = intToBase64[i0 >> 2];
            if (remainingBytes == 1) {
                out[oi++] = intToBase64[i0 << 4 & 0x3F];
                out[oi++] = intToBase64[intToBase64.length - 1];
                out[oi++] = intToBase64[intToBase64.length - 1];
            } else {
                int i1 = in[ii++] & 0xFF;
                out[oi++] = intToBase64[i0 << 4 & 0x3F | i1 >> 4];
                out[oi++] = intToBase64[i1 << 2 & 0x3F];
                out[oi++] = intToBase64[intToBase64.length - 1];
            }
        }
        return out;
    }

    public static void init(String dictionarString) {
        intToBase64 = dictionarString.getBytes();
        // Every slot starts at -1, and the loop below then overwrites only the slots for bytes in
        // the dictionary.
        base64ToInt = new byte[255];
        for (int i = 0; i < base64ToInt.length; i++) {
            base64ToInt[i] = -1;
        }
        for (int i = 0; i < intToBase64.length; i++)
            base64ToInt[intToBase64[i]] = (byte) i;
    }
}
