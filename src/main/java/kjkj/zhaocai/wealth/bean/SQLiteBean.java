/*
 * Two-field row value with a no-arg and a full constructor; unlike most beans here it does not
 * implement WealthBean.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 地区数据库（省、市、区县）的一行：name 为名称，number2 为用来查下一级的地区编号。
 */
public class SQLiteBean {

	private String name;
	/**
	 * An int, so a code with leading zeros keeps only its numeric value.
	 */
	private int number2;

	public SQLiteBean() {
	}

	public SQLiteBean(String name, int number2) {
		this.name = name;
		this.number2 = number2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber2() {
		return number2;
	}

	public void setNumber2(int number2) {
		this.number2 = number2;
	}
}
