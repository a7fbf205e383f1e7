/*
 * Checks whether a string is blank; for example null, "" and "   " all count as empty, while " a "
 * does not.
 */
package kjkj.zhaocai.wealth.jpush;

/**
 * 推送消息处理用到的小工具。
 */
public class ExampleUtil {

	/** null、空串或只有空白时返回 true。 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
