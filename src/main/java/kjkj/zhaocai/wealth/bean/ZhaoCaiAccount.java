/*
 * Holds an int success value and three strings and moves them through an Android Parcel.
 * writeToParcel writes the int and then donedate, productname and dingdanhao through ParcelUtils,
 * and the Parcel constructor reads them back in that order.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class ZhaoCaiAccount implements WealthBean, Parcelable{
	
	/**
	 * An int value, carried as the first item in the Parcel, ahead of every string.
	 */
	private int success;
	private String donedate;
	private String productname;
	private String dingdanhao;
	
	public int getSuccess() {
		return success;
	}
	public void setSuccess(int success) {
		this.success = success;
	}
	public String getDonedate() {
		return donedate;
	}
	public void setDonedate(String donedate) {
		this.donedate = donedate;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getDingdanhao() {
		return dingdanhao;
	}
	public void setDingdanhao(String dingdanhao) {
		this.dingdanhao = dingdanhao;
	}
	/**
	 * The framework looks up CREATOR by name to rebuild ZhaoCaiAccount objects and arrays of them
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<ZhaoCaiAccount> CREATOR = new Parcelable.Creator<ZhaoCaiAccount>() {

		public ZhaoCaiAccount[] newArray(int size) {
			return new ZhaoCaiAccount[size];
		}

		@Override
		public ZhaoCaiAccount createFromParcel(Parcel source) {
			return new ZhaoCaiAccount(source);
		}
	};
	public ZhaoCaiAccount() {
	}
	/**
	 * The read order must mirror writeToParcel exactly; swapping two of the strings would silently
	 * swap their values.
	 */
	public ZhaoCaiAccount(Parcel in) {
		this.success = in.readInt();
		this.donedate = ParcelUtils.readStringFromParcel(in);
		this.productname = ParcelUtils.readStringFromParcel(in);
		this.dingdanhao = ParcelUtils.readStringFromParcel(in);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.success);
		ParcelUtils.writeStringToParcel(dest, donedate);
		ParcelUtils.writeStringToParcel(dest, productname);
		ParcelUtils.writeStringToParcel(dest, dingdanhao);
	}	
}
