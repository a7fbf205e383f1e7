/*
 * Data holder with getters and setters only; apart from resultData every field starts at its Java
 * default.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 回执单：一次操作（caozuoid）的凭证；middle 中的各行放在 resultData。
 */
public class HuiZhiDan implements WealthBean {

	private String maintitle;
	/**
	 * pic is an int and bottompic a String; the two are set and read independently.
	 */
	private int pic;
	private String title1;
	private String account;
	private String title2;
	private String bottompic;
	private String no;
	private String content;
	/**
	 * Reads 0 until set, so an unset value cannot be told apart from a parsed 0.
	 */
	private int success;
	/**
	 * Starts as an empty Group, so getResultData() is non-null unless setResultData(null) is
	 * called; each row is itself a HuiZhiDan with its own empty Group.
	 */
	private Group<HuiZhiDan> resultData = new Group<HuiZhiDan>();

	public String getMaintitle() {
		return maintitle;
	}

	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
	}

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getBottompic() {
		return bottompic;
	}

	public void setBottompic(String bottompic) {
		this.bottompic = bottompic;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public Group<HuiZhiDan> getResultData() {
		return resultData;
	}

	/**
	 * Replaces the list object rather than copying into it, so the caller's Group is shared from
	 * then on.
	 */
	public void setResultData(Group<HuiZhiDan> resultData) {
		this.resultData = resultData;
	}
}
