/*
 * Holder whose resultData list holds further TouZiLunTan items, getters and setters only.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 投资论坛的版块：最火列表（zuihuolist）放在 resultData。
 */
public class TouZiLunTan implements WealthBean {

	private String title;
	private String id;
	private String description;
	private String bamingcheng;
	/**
	 * Kept as a String, so a count needs parsing before arithmetic.
	 */
	private String pinglunshu;
	/**
	 * Empty Group from the start; each element carries its own separate empty Group.
	 */
	private Group<TouZiLunTan> resultData = new Group<TouZiLunTan>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBamingcheng() {
		return bamingcheng;
	}

	public void setBamingcheng(String bamingcheng) {
		this.bamingcheng = bamingcheng;
	}

	public String getPinglunshu() {
		return pinglunshu;
	}

	public void setPinglunshu(String pinglunshu) {
		this.pinglunshu = pinglunshu;
	}

	public Group<TouZiLunTan> getResultData() {
		return resultData;
	}

	public void setResultData(Group<TouZiLunTan> resultData) {
		this.resultData = resultData;
	}
}
