/*
 * Declares a number-animating text view's setup calls (number, duration, end callback) followed by
 * start.
 */
package kjkj.zhaocai.wealth.widget;

/**
 * 自定义快速的TextView接口，其中最突出的是with(...).start()接口模式，使用更方便简洁
 */
interface IRiseNumber {
	public void start();
	public void withNumber(int number);
	public void withNumber(float number);
	public void setDuration(long duration);
	public void setOnEndListener(RiseNumberTextView.EndListener callback);
	
}
