/*
 * Carries a list of nested entries of its own type and seven string fields. writeToParcel emits
 * the list count, each child via writeParcelable, then the strings, and the Parcel constructor
 * reads them in the same sequence. CREATOR points the framework at that constructor, so any field
 * that is added must go into the same position in both methods.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class TotalIncome implements WealthBean, Parcelable {
	private Group<TotalIncome> income_list = new Group<TotalIncome>();
	private String	totalNum;
	private String  totalMoney;
	private String productname;
	private String picUrl;
	private String incomeRate;
	private String incomeMoney;
	private String backMoneyTime;
	
	public TotalIncome() {
	}

	/**
	 * With a count of 3 the loop reads three children, each rebuilt through this same constructor
	 * via CREATOR, before the first string is read.
	 */
	public TotalIncome(Parcel in) {
		// 收益列表
		int result_size = in.readInt();
		for(int i = 0; i < result_size; i++) {
			TotalIncome income_item = in.readParcelable(TotalIncome.class.getClassLoader());
			this.income_list.add(income_item);
		}
		// detail bean
		this.totalNum = ParcelUtils.readStringFromParcel(in);
		this.totalMoney = ParcelUtils.readStringFromParcel(in);
		this.productname = ParcelUtils.readStringFromParcel(in);
		this.picUrl = ParcelUtils.readStringFromParcel(in);
		this.incomeRate = ParcelUtils.readStringFromParcel(in);
		this.incomeMoney = ParcelUtils.readStringFromParcel(in);
		this.backMoneyTime = ParcelUtils.readStringFromParcel(in);
	}
	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getIncomeRate() {
		return incomeRate;
	}

	public void setIncomeRate(String incomeRate) {
		this.incomeRate = incomeRate;
	}

	public String getIncomeMoney() {
		return incomeMoney;
	}

	public void setIncomeMoney(String incomeMoney) {
		this.incomeMoney = incomeMoney;
	}

	public String getBackMoneyTime() {
		return backMoneyTime;
	}

	public void setBackMoneyTime(String backMoneyTime) {
		this.backMoneyTime = backMoneyTime;
	}

	/**
	 * Returns the live group, so changes made through it appear the next time the object is
	 * parcelled.
	 */
	public Group<TotalIncome> getIncome_list() {
		return income_list;
	}

	public void setIncome_list(Group<TotalIncome> income_list) {
		this.income_list = income_list;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// 收益列表
		if(this.income_list != null) {
			out.writeInt(this.income_list.size());
			for(TotalIncome totalincome: income_list) {
				out.writeParcelable(totalincome, flags);
			} 
		} else {
			out.writeInt(0);
		}
		// detail bean
		ParcelUtils.writeStringToParcel(out, totalNum);
		ParcelUtils.writeStringToParcel(out, totalMoney);
		ParcelUtils.writeStringToParcel(out, productname);
		ParcelUtils.writeStringToParcel(out, picUrl);
		ParcelUtils.writeStringToParcel(out, incomeRate);
		ParcelUtils.writeStringToParcel(out, incomeMoney);
		ParcelUtils.writeStringToParcel(out, backMoneyTime);
	}
	
	public static final Parcelable.Creator<TotalIncome> CREATOR = new Parcelable.Creator<TotalIncome>() {

		@Override
		public TotalIncome createFromParcel(Parcel in) {
			return new TotalIncome(in);
		}

		@Override
		public TotalIncome[] newArray(int size) {
			return new TotalIncome[size];
		}
	};

}
