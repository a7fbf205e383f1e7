package kjkj.zhaocai.wealth.object;

import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lowercase hex digits. The one MD5 of the app: SafeEncode takes its key
 * from it, AppLoader names the apk files with it, utils.Encryptor and the library's FileLoader
 * name cache files with it.
 */
public class MD5 {

	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Hashes the UTF-8 bytes of text; null counts as "".
	 */
	public static String getCodeMd5(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] b = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(b.length * 2);
			for (int i = 0; i < b.length; i++) {
				sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
				sb.append(HEX_DIGITS[b[i] & 0xf]);
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present
			throw new IllegalStateException(e);
		}
	}

	/** Same as getCodeMd5; AppLoader calls it by this name. */
	public static String GetMD5Code(String text) {
		return getCodeMd5(text);
	}

}
