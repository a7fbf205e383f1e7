/*
 * Holder used both as a list wrapper and as its elements; resultData holds further TouZiAll items,
 * each with its own fields.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 投资团的全部经验：数组形式的回复，各帖放在 resultData。
 */
public class TouZiAll implements WealthBean {

	private String id;
	private String title;
	/**
	 * view_count and pinglunshu are Strings, so any arithmetic needs parsing first.
	 */
	private String view_count;
	private String pinglunshu;
	private String description;
	private String picurl;
	/**
	 * This type field is separate from getType() on the resultData Group.
	 */
	private String type;
	/**
	 * Empty Group from the start, so getResultData() is non-null unless it is replaced with null.
	 */
	private Group<TouZiAll> resultData = new Group<TouZiAll>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}

	public String getPinglunshu() {
		return pinglunshu;
	}

	public void setPinglunshu(String pinglunshu) {
		this.pinglunshu = pinglunshu;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Group<TouZiAll> getResultData() {
		return resultData;
	}

	public void setResultData(Group<TouZiAll> resultData) {
		this.resultData = resultData;
	}
}
