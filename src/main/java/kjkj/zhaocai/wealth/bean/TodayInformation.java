/*
 * Holds a list of nested records of its own type plus three string fields and flattens them to a
 * Parcel. The list goes first as a count followed by each child via writeParcelable, then the
 * strings in the order buytime, productname, amount_jine. The Parcel constructor reads them back
 * in the same order.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class TodayInformation implements WealthBean, Parcelable {	
	private Group<TodayInformation> resultData = new Group<TodayInformation>();
    private String buytime;
    private String productname;
    private String amount_jine;
	public String getBuytime() {
		return buytime;
	}
	public void setBuytime(String buytime) {
		this.buytime = buytime;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getAmount_jine() {
		return amount_jine;
	}
	public void setAmount_jine(String amount_jine) {
		this.amount_jine = amount_jine;
	}
	public int describeContents() {
		return 0;
	}
	public TodayInformation(){
		
	}
	/**
	 * Reads the count written by writeToParcel and then that many children before the strings; a
	 * count of 0 leaves resultData as the empty group from its initializer.
	 */
	public TodayInformation(Parcel in) {
		int collect_size = in.readInt();
		for(int i = 0; i < collect_size; i++) {
			TodayInformation todayInformation =  in.readParcelable(TodayInformation.class.getClassLoader());
			resultData.add(todayInformation);
		}
		this.buytime = ParcelUtils.readStringFromParcel(in);
		this.productname = ParcelUtils.readStringFromParcel(in);
		this.amount_jine = ParcelUtils.readStringFromParcel(in);
	}
	public static final Parcelable.Creator<TodayInformation> CREATOR = new Parcelable.Creator<TodayInformation>() {
		public TodayInformation createFromParcel(Parcel source) {
			return new TodayInformation(source);
		}
		public TodayInformation[] newArray(int size) {
			return new TodayInformation[size];
		}
	};

	public Group<TodayInformation> getResultData() {
		return resultData;
	}

	public void setResultData(Group<TodayInformation> resultData) {
		this.resultData = resultData;
	}
	public void writeToParcel(Parcel dest, int flags) {
		// Null is written as count 0, so after a round trip the receiver holds an empty group
		// instead of null.
		if(resultData != null) {
			dest.writeInt(resultData.size());
			for(TodayInformation todayInformation: resultData) {
				dest.writeParcelable(todayInformation, flags);
			}
		} else {
			dest.writeInt(0);
		}
		ParcelUtils.writeStringToParcel(dest, buytime);
		ParcelUtils.writeStringToParcel(dest, productname);
		ParcelUtils.writeStringToParcel(dest, amount_jine);
	}

}
