package kjkj.zhaocai.wealth.utils;

import kjkj.zhaocai.wealth.object.MD5;

/**
 * md5(String) under the name App (crash files) and the library's FileLoader (cache files) call it;
 * the digest itself is MD5.getCodeMd5.
 */
public class Encryptor {

	public static String md5(String text) {
		return MD5.getCodeMd5(text);
	}

}
