/*
 * Holds one signed-in user's profile and login values, passes them between Android components as a
 * Parcelable, and turns them into a JSON string through toString. Thirteen fields travel this way:
 * the first constructor sets them, writeToParcel writes them, the Parcel constructor reads them
 * back, and toString stores them under its own keys. A parcel carries no field names, so
 * writeToParcel and the Parcel constructor must keep the same field order and the same writeString
 * or writeInt calls. Adding a field means changing both of them and the first constructor.
 */
package kjkj.zhaocai.wealth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserData implements Parcelable {
	private String userId;
	private String userToken;
	private String userName;
	private int todaynewscount;
	private String userSex;
	private String userArea;
	private String userIdCard;
	private String userPicurl;
	private String userNiCheng;
	private String userPhone;
	private String userMail;
	private int haveornot;
	private int firstlogin;
	
	private String zhangHao;
	private String gesturepwd;
	private String erWeiMa;
	private String name;
	private int  isnewmember;
	
	/**
	 * Fills the thirteen fields that the parcel and JSON forms carry; zhangHao, gesturepwd,
	 * erWeiMa, name and isnewmember keep their defaults (null or 0).
	 */
	public UserData(String userId, String userToken, String userName, int todaynewscount,
			String userSex, String userArea, String userIdCard,
			String userPicurl, String userNiCheng, String userPhone,
			String userMail, int haveornot, int firstlogin) {
		super();
		this.userId = userId;
		this.userToken = userToken;
		this.userName = userName;
		this.todaynewscount = todaynewscount;
		this.userSex = userSex;
		this.userArea = userArea;
		this.userIdCard = userIdCard;
		this.userPicurl = userPicurl;
		this.userNiCheng = userNiCheng;
		this.userPhone = userPhone;
		this.userMail = userMail;
		this.haveornot = haveornot;
		this.firstlogin = firstlogin;
	}	
	
	/**
	 * CREATOR uses this constructor to rebuild an instance. It reads each value in the exact order
	 * writeToParcel wrote it, with strings and ints at the same positions, so the fourth read is
	 * the int todaynewscount. Reading out of order would put every later field on the wrong value.
	 */
	public UserData(Parcel data) {
		userId = data.readString();
		userToken = data.readString();
		userName = data.readString();
		todaynewscount = data.readInt();
		userSex = data.readString();
		userArea = data.readString();
		userIdCard = data.readString();
		userPicurl = data.readString();
		userNiCheng = data.readString();
		userPhone = data.readString();
		userMail = data.readString();
		haveornot = data.readInt();
		firstlogin = data.readInt();
	}
	
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return the userToken
	 */
	public String getUserToken() {
		return userToken;
	}
	/**
	 * @param userToken the userToken to set
	 */
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public int getTodaynewscount() {
		return todaynewscount;
	}


	public void setTodaynewscount(int todaynewscount) {
		this.todaynewscount = todaynewscount;
	}


	/**
	 * @return the userSex
	 */
	public String getUserSex() {
		return userSex;
	}
	/**
	 * @param userSex the userSex to set
	 */
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}
	/**
	 * @return the userArea
	 */
	public String getUserArea() {
		return userArea;
	}
	/**
	 * @param userArea the userArea to set
	 */
	public void setUserArea(String userArea) {
		this.userArea = userArea;
	}
	/**
	 * @return the userIdCard
	 */
	public String getUserIdCard() {
		return userIdCard;
	}
	/**
	 * @param userIdCard the userIdCard to set
	 */
	public void setUserIdCard(String userIdCard) {
		this.userIdCard = userIdCard;
	}
	/**
	 * @return the userPicurl
	 */
	public String getUserPicurl() {
		return userPicurl;
	}
	/**
	 * @param userPicurl the userPicurl to set
	 */
	public void setUserPicurl(String userPicurl) {
		this.userPicurl = userPicurl;
	}
	/**
	 * @return the userNiCheng
	 */
	public String getUserNiCheng() {
		return userNiCheng;
	}
	/**
	 * @param userNiCheng the userNiCheng to set
	 */
	public void setUserNiCheng(String userNiCheng) {
		this.userNiCheng = userNiCheng;
	}
	/**
	 * @return the userPhone
	 */
	public String getUserPhone() {
		return userPhone;
	}
	/**
	 * @param userPhone the userPhone to set
	 */
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	/**
	 * @return the userMail
	 */
	public String getUserMail() {
		return userMail;
	}
	/**
	 * @param userMail the userMail to set
	 */
	public void setUserMail(String userMail) {
		this.userMail = userMail;
	}
	/**
	 * @return the haveornot
	 */
	public int getHaveornot() {
		return haveornot;
	}
	/**
	 * @param haveornot the haveornot to set
	 */
	public void setHaveornot(int haveornot) {
		this.haveornot = haveornot;
	}
	/**
	 * @return the firstlogin
	 */
	public int getFirstlogin() {
		return firstlogin;
	}
	/**
	 * @param firstlogin the firstlogin to set
	 */
	public void setFirstlogin(int firstlogin) {
		this.firstlogin = firstlogin;
	}

	@Override
	public int describeContents() {
		// 0 tells Android that the parcel holds no file descriptors or other special objects.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel format and must match the read order in the Parcel
		// constructor one for one.
		dest.writeString(userId);
		dest.writeString(userToken);
		dest.writeString(userName);
		dest.writeInt(todaynewscount);
		dest.writeString(userSex);
		dest.writeString(userArea);
		dest.writeString(userIdCard);
		dest.writeString(userPicurl);
		dest.writeString(userNiCheng);
		dest.writeString(userPhone);
		dest.writeString(userMail);
		dest.writeInt(haveornot);
		dest.writeInt(firstlogin);
	}
	/**
	 * Android finds this public static CREATOR field by name when it unparcels a UserData, for
	 * example from an Intent extra; createFromParcel passes the parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {

		@Override
		public UserData createFromParcel(Parcel source) {
			return new UserData(source);
		}

		@Override
		public UserData[] newArray(int size) {
			return new UserData[size];
		}
	};
	
	/* 数据转格式化 */
	@Override
	public String toString() {
		// Stays null if building the JSON throws, because the empty catch below swallows the
		// exception and toString then returns null.
		String value = null;
		try{
			JSONObject userData =new JSONObject();
			// The JSON keys differ from the field names, so a userId of "42" appears as
			// "memberid":"42" and userToken appears as "token"; code that reads this string must
			// use these keys.
			userData.put("memberid", userId);
			userData.put("token", userToken);
			userData.put("name", userName);
			userData.put("todaynewscount", todaynewscount);
			userData.put("sex", userSex);
			userData.put("area", userArea);
			userData.put("idcard", userIdCard);
			userData.put("picurl", userPicurl);
			userData.put("nicheng", userNiCheng);
			userData.put("phone", userPhone);
			userData.put("mail", userMail);
			userData.put("haveornot", haveornot);
			userData.put("firstlogin", firstlogin);
			value = userData.toString();
		}catch(Exception e){
		}
		return value;
	}
	
}
