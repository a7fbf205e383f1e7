/*
 * Reply holder with two int fields and three strings, plain getters and setters.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 添加银行卡、提现验证码的返回：statu/reason，以及持卡人的姓名和身份证号。
 */
public class MyAddBankCard implements WealthBean {

	/**
	 * Ints read 0 and strings null until a setter runs; a missing value looks the same as a parsed
	 * 0.
	 */
	private int haveornot;
	private int statu;
	private String reason;
	private String idcard;
	private String name;

	public int getHaveornot() {
		return haveornot;
	}

	public void setHaveornot(int haveornot) {
		this.haveornot = haveornot;
	}

	public int getStatu() {
		return statu;
	}

	public void setStatu(int statu) {
		this.statu = statu;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
