/*
 * Holds one product's fields as plain mutable properties with no checks, so the int fields read 0
 * and the strings read null until their setters run.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 理财超市的一个产品。
 */
public class WealthSuperMarketProduct implements WealthBean {

	private int type;
	private int priority;
	private int productbeginsale;
	private String productname;
	/**
	 * Kept as text exactly as set; nothing here parses it into a number.
	 */
	private String productrate;
	private String productid;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getProductbeginsale() {
		return productbeginsale;
	}

	public void setProductbeginsale(int productbeginsale) {
		this.productbeginsale = productbeginsale;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getProductrate() {
		return productrate;
	}

	public void setProductrate(String productrate) {
		this.productrate = productrate;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}
}
