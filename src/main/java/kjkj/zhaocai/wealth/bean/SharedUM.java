/*
 * Four-string holder for share content, getters and setters only.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 友盟分享的内容：图标、标题、描述和链接。
 */
public class SharedUM implements WealthBean {

	private String icon;
	private String title;
	private String description;
	/**
	 * Stored as given; nothing here checks that it is a well-formed URL.
	 */
	private String weburl;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
}
