package kjkj.zhaocai.wealth.object;

/**
 * Standard Base64 (RFC 4648 alphabet, "=" padding) for SafeEncode: encodebyte writes one line
 * without line breaks, decode skips line breaks and other whitespace.
 */
public class Base64 {

	public static byte[] encodebyte(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException on text that is not Base64.
	 */
	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}

}
