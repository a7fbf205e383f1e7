/*
 * Plain holder that pairs a few text and number fields with an Android View, with getters and
 * setters and no checks.
 */
package kjkj.zhaocai.wealth.bean;

import android.view.View;

/**
 * 首页翻页中的一张卡片：由 HomeData 的一项和它的动画 View 组成。
 */
public class HomeViewPagerBean {

	/**
	 * type is an int while type_item is a String; they start at 0 and null until set.
	 */
	private int type;
	private String type_item;
	private String id;
	private String title;
	private String jindu;
	private String shouyi;
	private int isNeedConfig;
	/**
	 * Holds a live View reference, so keeping this bean also keeps that view and its Context
	 * reachable.
	 */
	private View view;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getType_item() {
		return type_item;
	}

	public void setType_item(String type_item) {
		this.type_item = type_item;
	}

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

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public String getShouyi() {
		return shouyi;
	}

	public void setShouyi(String shouyi) {
		this.shouyi = shouyi;
	}

	public int getIsNeedConfig() {
		return isNeedConfig;
	}

	public void setIsNeedConfig(int isNeedConfig) {
		this.isNeedConfig = isNeedConfig;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
