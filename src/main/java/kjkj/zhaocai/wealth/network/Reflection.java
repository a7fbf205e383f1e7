/*
 * Finds a declared method by walking from the target's runtime class up through its superclasses,
 * so private and inherited methods are both found. setAccessible lets non-public ones run. The
 * method's own exception is unwrapped for the caller.
 */
package kjkj.zhaocai.wealth.network;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射调用工具：用于调用在某些系统版本上才有的方法（如 allowCoreThreadTimeOut）。
 */
public class Reflection {

	/**
	 * 在 target 的类及其父类中找名为 methodName、参数为 paramTypes 的方法并调用。
	 * 找不到时抛出 NoSuchMethodException；方法本身抛出的异常原样抛出。
	 */
	public Object invokeMethod(Object target, String methodName,
			Class<?>[] paramTypes, Object[] args) throws Exception {
		Method method = null;
		// The loop stops at the most specific class that declares a match, so an override hides
		// the superclass version; interfaces are not searched.
		for (Class<?> c = target.getClass(); c != null && method == null; c = c.getSuperclass()) {
			try {
				method = c.getDeclaredMethod(methodName, paramTypes);
			} catch (NoSuchMethodException e) {
				// 继续在父类中找
			}
		}
		if (method == null) {
			throw new NoSuchMethodException(methodName);
		}
		method.setAccessible(true);
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			// A cause that is an Error rather than an Exception is rethrown still wrapped.
			throw e;
		}
	}
}
