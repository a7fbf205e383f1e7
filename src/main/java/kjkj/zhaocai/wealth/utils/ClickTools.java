/*
 * Debounces clicks with one shared static timestamp. A call within 1500 ms, or 4000 ms for the
 * important variant, of the last accepted call returns true and leaves the timestamp unchanged;
 * otherwise it records the current time and returns false.
 */
package kjkj.zhaocai.wealth.utils;

/**
 * 防止双击过快点击两次
 *
 */
public class ClickTools {
	
	private static long lastClickTime;   
	
	public static boolean isFastDoubleClick() {   
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    if (timeD < 1500) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}
	
	public static boolean isFastDoubleClickImportant() {   
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    if (timeD < 4000) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}
	
}
