/*
 * Carries an account summary, made of four int flags followed by eleven strings of amounts and
 * messages, and passes it between Android components as a Parcelable. writeToParcel writes the
 * four ints first and then the strings in a fixed sequence. The Parcel constructor reads them back
 * in the identical sequence, and CREATOR is how the platform reaches that constructor. There are
 * no nested records, so the parcel layout is flat and of fixed shape.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

/**
 * @description 我的帐户实体类
 *
 */
public class MyZhaoCai implements WealthBean,Parcelable{
	/**
	 * Written first in the parcel and copied unchanged, with no check on its range. The same holds
	 * for the three certify flags.
	 */
	private int success;
	/** 判断邮箱是否认证 */
	private int emailcertify;
	/** 判断手机号是否认证 */
	private int phonecertify;
	/** 判断是否实名认证 */
	private int idcardcertify;
	/** 账户总投资 */
	private String totalwehave;
	/** 账户剩余额 */
	private String zhanghuyue;
	/** 账户冻结额 */
	private String dongjiejine;
	/** 所有投资总额*/
	private String wecanget;
	/** 帐户总利息 */
	private String havepay;
	/** 账户未返总额 */
	private String canget;
	/** 账户总投资 */
	private String alltouzi;
	/** 总预期收益 */
	private String allweget;
	/** 提示消息*/
	private String tishixiaoxi;
	/**提现费率*/
	private String feilv;
	/**提现免费金额*/
	private String mianfeijine;
	/**
	 * Leaves the ints at 0 and the strings at null until setters fill them. Amounts stay strings
	 * throughout, so this class does no arithmetic or rounding on them.
	 */
	public MyZhaoCai(){
		
	}
	/**
	 * Reads four ints, then eleven strings from totalwehave to mianfeijine, matching
	 * writeToParcel. A new field must be added at the same position on both sides; otherwise every
	 * later string shifts by one. For example, an extra string written after totalwehave would
	 * land in zhanghuyue.
	 */
	public MyZhaoCai(Parcel in){
		success = in.readInt();
		emailcertify = in.readInt();
		phonecertify = in.readInt();
		idcardcertify = in.readInt();
		totalwehave = ParcelUtils.readStringFromParcel(in);
		zhanghuyue = ParcelUtils.readStringFromParcel(in);
		dongjiejine = ParcelUtils.readStringFromParcel(in);
		wecanget = ParcelUtils.readStringFromParcel(in);
		havepay = ParcelUtils.readStringFromParcel(in);
		canget = ParcelUtils.readStringFromParcel(in);
		alltouzi = ParcelUtils.readStringFromParcel(in);
		allweget = ParcelUtils.readStringFromParcel(in);
		tishixiaoxi = ParcelUtils.readStringFromParcel(in);
		feilv = ParcelUtils.readStringFromParcel(in);
		mianfeijine = ParcelUtils.readStringFromParcel(in);
	}
	public int getSuccess() {
		return success;
	}
	public void setSuccess(int success) {
		this.success = success;
	}
	public int getEmailcertify() {
		return emailcertify;
	}
	public void setEmailcertify(int emailcertify) {
		this.emailcertify = emailcertify;
	}
	public int getPhonecertify() {
		return phonecertify;
	}
	public void setPhonecertify(int phonecertify) {
		this.phonecertify = phonecertify;
	}
	public int getIdcardcertify() {
		return idcardcertify;
	}
	public void setIdcardcertify(int idcardcertify) {
		this.idcardcertify = idcardcertify;
	}
	public String getTotalwehave() {
		return totalwehave;
	}
	public void setTotalwehave(String totalwehave) {
		this.totalwehave = totalwehave;
	}
	public String getZhanghuyue() {
		return zhanghuyue;
	}
	public void setZhanghuyue(String zhanghuyue) {
		this.zhanghuyue = zhanghuyue;
	}
	public String getDongjiejine() {
		return dongjiejine;
	}
	public void setDongjiejine(String dongjiejine) {
		this.dongjiejine = dongjiejine;
	}
	public String getWecanget() {
		return wecanget;
	}
	public void setWecanget(String wecanget) {
		this.wecanget = wecanget;
	}
	public String getHavepay() {
		return havepay;
	}
	public void setHavepay(String havepay) {
		this.havepay = havepay;
	}
	public String getCanget() {
		return canget;
	}
	public void setCanget(String canget) {
		this.canget = canget;
	}
	public String getAlltouzi() {
		return alltouzi;
	}
	public void setAlltouzi(String alltouzi) {
		this.alltouzi = alltouzi;
	}
	public String getAllweget() {
		return allweget;
	}
	public void setAllweget(String allweget) {
		this.allweget = allweget;
	}
	public String getTishixiaoxi() {
		return tishixiaoxi;
	}
	public void setTishixiaoxi(String tishixiaoxi) {
		this.tishixiaoxi = tishixiaoxi;
	}
	
	public String getFeilv() {
		return feilv;
	}
	public void setFeilv(String feilv) {
		this.feilv = feilv;
	}
	
	public String getMianfeijine() {
		return mianfeijine;
	}
	public void setMianfeijine(String mianfeijine) {
		this.mianfeijine = mianfeijine;
	}
	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(success);
		dest.writeInt(emailcertify);
		dest.writeInt(phonecertify);
		dest.writeInt(idcardcertify);
		// Every string is written with ParcelUtils.writeStringToParcel and read with
		// ParcelUtils.readStringFromParcel, so both sides use the same helper pair.
		ParcelUtils.writeStringToParcel(dest, totalwehave);
		ParcelUtils.writeStringToParcel(dest, zhanghuyue);
		ParcelUtils.writeStringToParcel(dest, dongjiejine);
		ParcelUtils.writeStringToParcel(dest, wecanget);
		ParcelUtils.writeStringToParcel(dest, havepay);
		ParcelUtils.writeStringToParcel(dest, canget);
		ParcelUtils.writeStringToParcel(dest, alltouzi);
		ParcelUtils.writeStringToParcel(dest, allweget);
		ParcelUtils.writeStringToParcel(dest, tishixiaoxi);
		ParcelUtils.writeStringToParcel(dest, feilv);
		ParcelUtils.writeStringToParcel(dest, mianfeijine);
	}
	/**
	 * The platform looks up this static field by name to rebuild instances. newArray supplies
	 * typed arrays of them.
	 */
	public static final Parcelable.Creator<MyZhaoCai> CREATOR = new Parcelable.Creator<MyZhaoCai>() {

		@Override
		public MyZhaoCai[] newArray(int size) {

			return new MyZhaoCai[size];
		}

		@Override
		public MyZhaoCai createFromParcel(Parcel source) {

			return new MyZhaoCai(source);
		}
	};
	

}
