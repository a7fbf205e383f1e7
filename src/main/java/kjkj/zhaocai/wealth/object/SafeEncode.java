/*
 * Reversibly scrambles strings with a key taken from the MD5 of a fixed string. Encoding adds key
 * bytes to the UTF-8 bytes and then Base64-encodes them; decoding undoes both steps in reverse
 * order.
 */
package kjkj.zhaocai.wealth.object;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SafeEncode {
	
	private static String key = "YOUR_SAFE_KEY";
	/**
	 * Computed once when the class loads; both directions must use this same key for a round trip
	 * to succeed.
	 */
	private static String md5Key= MD5.getCodeMd5(key);

	// Adds the MD5 key bytes cyclically to each byte, then Base64-encodes the result
	public static String encodeZhaocai(String info) {
			try {
			byte[] zhaocaiStr = info.getBytes("UTF-8");
			byte[] keyStr=md5Key.getBytes("UTF-8");
			int length=keyStr.length;

				byte[] outStr = new byte[zhaocaiStr.length];
				for (int i = 0; i < zhaocaiStr.length; i++) {
					// Byte addition wraps at 256: a byte of 127 plus a key byte of 1 becomes -128,
					// and subtracting 1 in decodeZhaocai wraps it back to 127.
					outStr[i] = (byte) (zhaocaiStr[i] + keyStr[i % length]);
				}
				byte[] out = Base64.encodebyte(outStr);
				return new String(out, 0, out.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "";
		}

	// Reverses encodeZhaocai: Base64-decodes, then subtracts the MD5 key bytes
	public static String decodeZhaocai(String info) throws IOException {
		byte[] zhaocaiStr = Base64.decode(info.getBytes("UTF-8"));
		byte[] keyStr=md5Key.getBytes("UTF-8");
		int length=keyStr.length;
		byte[] outData = new byte[zhaocaiStr.length];
		for (int i = 0; i < zhaocaiStr.length; i++) {
			outData[i] = (byte) (zhaocaiStr[i] - keyStr[i%length]);
		}
		return new String(outData, 0, outData.length);
	}

}
