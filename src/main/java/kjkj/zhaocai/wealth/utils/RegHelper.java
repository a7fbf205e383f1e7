/*
 * Input checks for phone numbers, ID card numbers and Chinese names, plus small helpers. The
 * checks use precompiled patterns and tables. IDCardValidate reports through its return value,
 * giving an error message or an empty string, rather than a boolean. dip2px and BankImage only
 * forward to DensityUtil and ZhaoCaiTools.
 */
package kjkj.zhaocai.wealth.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import kjkj.zhaocai.wealth.ui.myzhaocai.ZhaoCaiTools;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.AddressData;

/**
 * 输入校验（手机号、身份证、中文姓名）和几个杂项工具
 */
public class RegHelper {

	/** 添加银行卡时可选的银行（与旧版选银行的列表相同） */
	public static final String[] BANKNAME = AddressData.BANKNAME;

	/** 大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 中文姓名：汉字，少数民族姓名可用间隔号分开 */
	private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");

	/** 身份证前 17 位的加权因子 */
	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和除以 11 的余数对应的校验码 */
	private static final char[] ID_CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
	/** 省级行政区代码（身份证前两位） */
	private static final int[] ID_AREA = { 11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42,
			43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91 };

	/**
	 * 是否大陆手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null)
			return false;
		return MOBILE.matcher(mobiles).matches();
	}

	/**
	 * 校验 18 位居民身份证号码：前 17 位数字、地区码、出生日期、校验码。
	 * 
	 * @return 合法时返回 ""，否则返回错误说明
	 */
	public static String IDCardValidate(String IDStr) {
		// The length is checked first, so the fixed substrings below cannot go out of range.
		if (IDStr == null || IDStr.length() != 18) {
			return "身份证号码长度应该为18位";
		}
		String ai = IDStr.substring(0, 17);
		for (int i = 0; i < ai.length(); i++) {
			if (ai.charAt(i) < '0' || ai.charAt(i) > '9') {
				return "身份证号码前17位都应为数字";
			}
		}
		// 地区码
		int area = Integer.parseInt(ai.substring(0, 2));
		boolean areaRight = false;
		for (int code : ID_AREA) {
			if (code == area) {
				areaRight = true;
				break;
			}
		}
		if (!areaRight) {
			return "身份证地区编码错误";
		}
		// 出生日期：必须是真实存在的日期，不早于 1900 年，不晚于今天
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing rejects impossible days, such as the 30th of February, instead of rolling
		// them into the next month.
		format.setLenient(false);
		String birthday = ai.substring(6, 14);
		ParsePosition position = new ParsePosition(0);
		Date birth = format.parse(birthday, position);
		// The position check requires all 8 characters to be consumed, so trailing text cannot
		// pass.
		if (birth == null || position.getIndex() != birthday.length()
				|| Integer.parseInt(birthday.substring(0, 4)) < 1900 || birth.after(new Date())) {
			return "身份证生日无效";
		}
		// 校验码
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (ai.charAt(i) - '0') * ID_WEIGHT[i];
		}
		// Example: a weighted sum of 189 leaves 189 % 11 = 2, so the last character must be 'X'.
		char check = ID_CHECK[sum % 11];
		// Upper-casing lets a lowercase x pass.
		if (Character.toUpperCase(IDStr.charAt(17)) != check) {
			return "身份证无效，不是合法的身份证号码";
		}
		return "";
	}

	/**
	 * 是否中文姓名（只含汉字，可含间隔号）；长度由调用处另行判断
	 */
	public static boolean checkNameChese(String name) {
		if (name == null)
			return false;
		return CHINESE_NAME.matcher(name).matches();
	}

	/**
	 * 去掉姓名里不会出现的字符：数字、空白、标点和符号。字母保留，这样输入法在框内拼写拼音
	 * （含拼音分隔的单引号）时不会被打断；是否全为汉字由 checkNameChese 判断。
	 */
	public static String StringFilter(String str) {
		if (str == null)
			return "";
		StringBuilder builder = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Character.isLetter is true for Chinese characters, so "张 三3" becomes "张三".
			if (Character.isLetter(c) || c == '·' || c == '•' || c == '\'') {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only an active network that is connected counts.
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}

	/**
	 * 银行名称对应的图标资源；不认识的银行返回 0
	 */
	public static int BankImage(String bankName) {
		if (bankName == null)
			return 0;
		return ZhaoCaiTools.BankImage(null, bankName);
	}
}
