package kjkj.zhaocai.wealth.bean;

import java.util.ArrayList;

/**
 * 解析结果的列表：GroupParser 和各个 Parser 把一组 WealthBean 放在这里，
 * type 是 JSON 里 "type" 键的值（没有时为 null）。
 */
public class Group<T extends WealthBean> extends ArrayList<T> implements WealthBean {

	private static final long serialVersionUID = 1L;

	private String type;

	public Group() {
		super();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
