/*
 * Holder used both as the list wrapper and as its rows: the outer object keeps rows in resultData,
 * and each row is the same type with its own fields filled.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 投资记录：列表的各行放在 resultData。
 */
public class MyTouZiJiLu implements WealthBean {

	/**
	 * Reads 0 until set.
	 */
	private int success;
	private String productname;
	private String bankname;
	private String bankpic;
	/**
	 * Kept as a String; no date parsing happens here.
	 */
	private String buydate;
	private String account;
	private String caozuoid;
	/**
	 * kindid is an int while caozuoid is a String; both are stored exactly as given.
	 */
	private int kindid;
	/**
	 * Empty Group from the start, so callers can iterate or add without a null check unless it was
	 * set to null.
	 */
	private Group<MyTouZiJiLu> resultData = new Group<MyTouZiJiLu>();

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBankpic() {
		return bankpic;
	}

	public void setBankpic(String bankpic) {
		this.bankpic = bankpic;
	}

	public String getBuydate() {
		return buydate;
	}

	public void setBuydate(String buydate) {
		this.buydate = buydate;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCaozuoid() {
		return caozuoid;
	}

	public void setCaozuoid(String caozuoid) {
		this.caozuoid = caozuoid;
	}

	public int getKindid() {
		return kindid;
	}

	public void setKindid(int kindid) {
		this.kindid = kindid;
	}

	public Group<MyTouZiJiLu> getResultData() {
		return resultData;
	}

	public void setResultData(Group<MyTouZiJiLu> resultData) {
		this.resultData = resultData;
	}
}
