/*
 * Holder for a user record: identifiers, profile text, several int flags and two balances, with
 * getters and setters and no validation.
 */
package kjkj.zhaocai.wealth.bean;

/**
 * 登录用户：登录、注册和登录检查（cheakon）的返回，也是 AppApplication.getLoginUser() 保存的当前用户。
 */
public class User implements WealthBean {

	/**
	 * memberid and token are Strings set independently; nothing here ties them together.
	 */
	private String memberid;
	private String token;
	private String username;
	/**
	 * Reads 0 until set.
	 */
	private int newsCount;
	private String sex;
	private String area;
	private String idcard;
	private String picUrl;
	private String nicheng;
	private String zhanghao;
	/**
	 * haveornot, loginornot, phoneornot, safecodeornot and haverightornot are ints, not booleans;
	 * each holds whatever value its setter was given.
	 */
	private int haveornot;
	/**
	 * statu and reason form the same pair as in Result.
	 */
	private int statu;
	private String reason;
	private String phone;
	private String mail;
	private int loginornot;
	private int phoneornot;
	private int safecodeornot;
	private int haverightornot;
	/**
	 * balancemyzhaocai is a double while balancebank is an int: one keeps fractions and the other
	 * only whole numbers.
	 */
	private double balancemyzhaocai;
	private int balancebank;
	/**
	 * Stored as a String exactly as given.
	 */
	private String erweima;
	/**
	 * An int flag that reads 0 until set.
	 */
	private int firstLogin;

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getNicheng() {
		return nicheng;
	}

	public void setNicheng(String nicheng) {
		this.nicheng = nicheng;
	}

	public String getZhanghao() {
		return zhanghao;
	}

	public void setZhanghao(String zhanghao) {
		this.zhanghao = zhanghao;
	}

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public int getLoginornot() {
		return loginornot;
	}

	public void setLoginornot(int loginornot) {
		this.loginornot = loginornot;
	}

	public int getPhoneornot() {
		return phoneornot;
	}

	public void setPhoneornot(int phoneornot) {
		this.phoneornot = phoneornot;
	}

	public int getSafecodeornot() {
		return safecodeornot;
	}

	public void setSafecodeornot(int safecodeornot) {
		this.safecodeornot = safecodeornot;
	}

	public int getHaverightornot() {
		return haverightornot;
	}

	public void setHaverightornot(int haverightornot) {
		this.haverightornot = haverightornot;
	}

	public double getBalancemyzhaocai() {
		return balancemyzhaocai;
	}

	public void setBalancemyzhaocai(double balancemyzhaocai) {
		this.balancemyzhaocai = balancemyzhaocai;
	}

	public int getBalancebank() {
		return balancebank;
	}

	public void setBalancebank(int balancebank) {
		this.balancebank = balancebank;
	}

	public String getErweima() {
		return erweima;
	}

	public void setErweima(String erweima) {
		this.erweima = erweima;
	}

	public int getFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(int firstLogin) {
		this.firstLogin = firstLogin;
	}
}
