/*
 * Reply holder with one int and seven strings, getters and setters only.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 分享活动（年关特效、是否分享成功）的返回。
 */
public class NewYear implements WealthBean {

	/**
	 * Reads 0 until set.
	 */
	private int statu;
	private String reason;
	/**
	 * The field is named getAccount, so its accessors are getGetAccount and setGetAccount, and
	 * bean-style tools see a property called getAccount.
	 */
	private String getAccount;
	private String words;
	private String title;
	/**
	 * title, mainTitle and smalltitle are separate fields; none falls back to another when empty.
	 */
	private String mainTitle;
	private String smalltitle;
	private String content;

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

	public String getGetAccount() {
		return getAccount;
	}

	public void setGetAccount(String getAccount) {
		this.getAccount = getAccount;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public void setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
	}

	public String getSmalltitle() {
		return smalltitle;
	}

	public void setSmalltitle(String smalltitle) {
		this.smalltitle = smalltitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
