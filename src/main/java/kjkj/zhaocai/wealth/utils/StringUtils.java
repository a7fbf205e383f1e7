/*
 * Reads an entire stream or file into a UTF-8 string. Both methods return null if anything fails.
 */
package kjkj.zhaocai.wealth.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class StringUtils {
	
	public static String stringFromStream(InputStream is) {
		String result = null;
		try {
			byte [] buff = new byte[20 * 1024];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int readlen;
			// The loop reads until end of stream and collects every chunk before decoding. This
			// keeps a multi-byte character split across two reads intact.
			while((readlen = is.read(buff)) != -1) {
				outStream.write(buff, 0, readlen);
			}
			byte[] byteArray = outStream.toByteArray();
			result = new String(byteArray, "UTF-8");
		} catch (Exception e) {
		}
		return result;
	}

	public static String stringFromFile(String filepath) {
		String result;
		try {
			FileInputStream fis = new FileInputStream(filepath);
			result = stringFromStream(fis);
			fis.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

}
