/*
 * Reversibly scrambles JSON text by adding the UTF-8 bytes of md5Key to the message bytes, cycling
 * through the key, and then Base64-encoding the result. decodeZhaocai undoes the Base64 and
 * subtracts the same key bytes. Both methods share md5Key, which is derived once from key when the
 * class loads.
 */
package kjkj.zhaocai.wealth.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import kjkj.zhaocai.wealth.object.Base64;
import kjkj.zhaocai.wealth.object.MD5;

/**
 * 安全编码工具类
 *
 */
public class SafeEncode {

	private static String key = "YOUR_ENCODE_KEY";
	private static String md5Key = MD5.getCodeMd5(key);
	
	public static String encodeZhaocai(String json) throws UnsupportedEncodingException {
		
		byte[] codeByte = json.getBytes("UTF-8");
		byte[] byKey = md5Key.getBytes("UTF-8");
		
		int lenBy = byKey.length;
		
        // 逐字节加上密钥
        int lenCode = codeByte.length;
        byte[] result = new byte[lenCode];
        for (int i = 0; i < lenCode; i++)
        {
            byte by = codeByte[i];
            byte key = byKey[i % lenBy];

            int by2 = by + key;
            // The cast keeps only the low 8 bits, so sums wrap: 0x7F plus a key byte of 5 is 132,
            // which is stored as -124.
            result[i] = (byte)by2;

        }
        //转换为base64
        result = Base64.encodebyte(result);
       return new String(result,0,result.length);
	}
	
	public static String decodeZhaocai(String str) throws IOException {
		
		byte[] codeByte = Base64.decode(str.getBytes("UTF-8"));
		byte[] byKey = md5Key.getBytes("UTF-8");
		
		int lenBy = byKey.length;
		  byte[] result = new byte[codeByte.length];
	        int lenCode = codeByte.length;
	        for (int i = 0; i < lenCode; i++)
	        {
	            byte by = codeByte[i];
	            byte key = byKey[i % lenBy];

	            int by2 = by - key;
	            // Subtraction wraps the same way and restores the original byte: -124 minus 5 is
	            // -129, which casts back to 127.
	            result[i] = (byte)by2;
	        }
	        
	        return new String(result ,0,result.length);
	}

}
