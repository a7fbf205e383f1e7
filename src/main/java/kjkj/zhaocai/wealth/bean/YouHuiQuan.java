/*
 * Describes one coupon-like record made of seven strings, plus a nested group of more YouHuiQuan
 * records, and carries it through an Android Parcel. writeToParcel writes the group's size, then
 * each element as a Parcelable, then the seven strings in a fixed order. The Parcel constructor
 * reads the same layout back into a fresh object. Each nested element goes through this same
 * process in turn, so a record that holds records is rebuilt to any depth.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class YouHuiQuan implements WealthBean, Parcelable {

	private String title;// 优惠券名称后台自动提取
	private String account;// 优惠券余额后台自动提取
	private String conditiontitle;// 使用条件：
	private String condition;// 备注说明后台自动提取
	private String expdatetitle;// 有效期至
	private String expdate;// 有效日期后台自动提取
	/**
	 * bonusid is the seventh and last string in the Parcel layout, so it is read and written after
	 * expdate.
	 */
	private String bonusid;

	/**
	 * This is an empty group from the start, so the Parcel constructor only adds to it; records
	 * from the default constructor also begin with no nested items.
	 */
	private Group<YouHuiQuan> resultData = new Group<YouHuiQuan>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getConditiontitle() {
		return conditiontitle;
	}

	public void setConditiontitle(String conditiontitle) {
		this.conditiontitle = conditiontitle;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getExpdatetitle() {
		return expdatetitle;
	}

	public void setExpdatetitle(String expdatetitle) {
		this.expdatetitle = expdatetitle;
	}

	public String getExpdate() {
		return expdate;
	}

	public void setExpdate(String expdate) {
		this.expdate = expdate;
	}

	public String getBonusid() {
		return bonusid;
	}

	public void setBonusid(String bonusid) {
		this.bonusid = bonusid;
	}

	public Group<YouHuiQuan> getResultData() {
		return resultData;
	}

	public void setResultData(Group<YouHuiQuan> resultData) {
		this.resultData = resultData;
	}

	public static final Parcelable.Creator<YouHuiQuan> CREATOR = new Parcelable.Creator<YouHuiQuan>() {

		public YouHuiQuan[] newArray(int size) {
			return new YouHuiQuan[size];
		}

		@Override
		public YouHuiQuan createFromParcel(Parcel source) {
			return new YouHuiQuan(source);
		}
	};

	public YouHuiQuan() {
	}

	public YouHuiQuan(Parcel in) {
		// The count written by writeToParcel; for example, 2 means two nested records follow
		// before the first string.
		int mingxi = in.readInt();
		for (int i = 0; i < mingxi; i++) {
			// readParcelable calls CREATOR again for each nested record, which in turn reads that
			// record's own count, children and strings.
			YouHuiQuan jiaoyimingxi = in
					.readParcelable(YouHuiQuan.class.getClassLoader());
			resultData.add(jiaoyimingxi);
		}

		// The seven strings are read in the same order as the writes below: title, account,
		// conditiontitle, condition, expdatetitle, expdate, bonusid.
		this.title = ParcelUtils.readStringFromParcel(in);
		this.account = ParcelUtils.readStringFromParcel(in);
		this.conditiontitle = ParcelUtils.readStringFromParcel(in);
		this.condition = ParcelUtils.readStringFromParcel(in);
		this.expdatetitle = ParcelUtils.readStringFromParcel(in);
		this.expdate = ParcelUtils.readStringFromParcel(in);
		this.bonusid = ParcelUtils.readStringFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (resultData != null) {
			// The size goes first because the reader uses it to know how many Parcelables to read
			// before the strings begin.
			dest.writeInt(resultData.size());
			for (YouHuiQuan mingxi : resultData) {
				dest.writeParcelable(mingxi, flags);
			}
		}

		// Order matters here: adding a string anywhere but the end of both lists, or in only one
		// of them, misaligns every field after it.
		ParcelUtils.writeStringToParcel(dest, title);
		ParcelUtils.writeStringToParcel(dest, account);
		ParcelUtils.writeStringToParcel(dest, conditiontitle);
		ParcelUtils.writeStringToParcel(dest, condition);
		ParcelUtils.writeStringToParcel(dest, expdatetitle);
		ParcelUtils.writeStringToParcel(dest, expdate);
		ParcelUtils.writeStringToParcel(dest, bonusid);
	}
}
