/*
 * Generic reply holder: an int status with a text reason, plus extra fields that keep their
 * defaults when not set.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 通用的操作结果：statu 为 0 表示成功，reason 为提示文字。
 */
public class Result implements WealthBean {

	/**
	 * Defaults to 0, so an object that was never filled reads as the success value named in the
	 * class comment.
	 */
	private int statu;
	private String reason;
	private String newpic;
	/**
	 * success is a separate int from statu; each is set on its own.
	 */
	private int success;
	private int start;
	private int haveornot;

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

	public String getNewpic() {
		return newpic;
	}

	public void setNewpic(String newpic) {
		this.newpic = newpic;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getHaveornot() {
		return haveornot;
	}

	public void setHaveornot(int haveornot) {
		this.haveornot = haveornot;
	}
}
