/*
 * Holder for one post with three picture slots and two nested lists of the same type, getters and
 * setters only.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 投资团的主题帖及其评论（pinglun）和更多回复（morereply）。
 */
public class TouZiZhuTiTie implements WealthBean {

	private String title;
	private String introduction;
	private String time;
	private String view_count;
	private String pinglunshu;
	private String nicheng;
	/**
	 * zanshu, view_count and pinglunshu are all Strings, not numbers.
	 */
	private String zanshu;
	/**
	 * Three fixed slots, pic1 to pic3, rather than a list; a fourth picture has no field.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	private String id;
	private String membername;
	/**
	 * A String, not a boolean; it is stored as given.
	 */
	private String havemore;
	private String picurl;
	/**
	 * Spelled pingLunReaultData, and its accessors use the same spelling; renaming one without the
	 * others breaks callers.
	 */
	private Group<TouZiZhuTiTie> pingLunReaultData = new Group<TouZiZhuTiTie>();
	/**
	 * Both lists start as separate empty Groups per instance, so adding to one never affects the
	 * other.
	 */
	private Group<TouZiZhuTiTie> morereplay = new Group<TouZiZhuTiTie>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public String getNicheng() {
		return nicheng;
	}

	public void setNicheng(String nicheng) {
		this.nicheng = nicheng;
	}

	public String getZanshu() {
		return zanshu;
	}

	public void setZanshu(String zanshu) {
		this.zanshu = zanshu;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public String getHavemore() {
		return havemore;
	}

	public void setHavemore(String havemore) {
		this.havemore = havemore;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public Group<TouZiZhuTiTie> getPingLunReaultData() {
		return pingLunReaultData;
	}

	public void setPingLunReaultData(Group<TouZiZhuTiTie> pingLunReaultData) {
		this.pingLunReaultData = pingLunReaultData;
	}

	public Group<TouZiZhuTiTie> getMorereplay() {
		return morereplay;
	}

	public void setMorereplay(Group<TouZiZhuTiTie> morereplay) {
		this.morereplay = morereplay;
	}
}
