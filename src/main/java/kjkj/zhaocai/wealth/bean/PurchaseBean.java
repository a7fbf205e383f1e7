/*
 * Holds one bid record (amount, date, picture link and project name) plus a Group of nested
 * records of the same type, and serializes them through an Android Parcel. The layout is the
 * nested count, then each nested record, then four strings. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class PurchaseBean implements WealthBean,Parcelable{
	/**投标金额*/
	private String account;
	/**时间*/
	private String thedate;
	/**图片链接*/
	private String pic;
	/**投标项目名*/
	private String productname;
	/**
	 * Created at declaration so the Parcel constructor can add to it, and so an empty instance
	 * parcels a count of 0.
	 */
	private Group<PurchaseBean> resultData = new Group<PurchaseBean>();
	
	public PurchaseBean() {
	}

	public PurchaseBean(Parcel in) {
		// Example: a parcel of 1, then one nested record, then four strings rebuilds one entry in
		// resultData before reading this record's own account, thedate, pic and productname.
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			PurchaseBean jiaoyimingxi = (PurchaseBean) in
					.readParcelable(PurchaseBean.class
							.getClassLoader());
			resultData.add(jiaoyimingxi);
		}
		account = ParcelUtils.readStringFromParcel(in);
		thedate = ParcelUtils.readStringFromParcel(in);
		pic = ParcelUtils.readStringFromParcel(in);
		productname = ParcelUtils.readStringFromParcel(in);
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getThedate() {
		return thedate;
	}
	public void setThedate(String thedate) {
		this.thedate = thedate;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public Group<PurchaseBean> getResultData() {
		return resultData;
	}
	public void setResultData(Group<PurchaseBean> resultData) {
		this.resultData = resultData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The count goes first because the constructor reads it as the loop bound before any
		// strings.
		if (resultData != null) {
			dest.writeInt(resultData.size());
			for (PurchaseBean withdrawal : resultData) {
				dest.writeParcelable(withdrawal, flags);
			}
		}
		ParcelUtils.writeStringToParcel(dest, account);
		ParcelUtils.writeStringToParcel(dest, thedate);
		ParcelUtils.writeStringToParcel(dest, pic);
		ParcelUtils.writeStringToParcel(dest, productname);
	}
	
	public static final Parcelable.Creator<PurchaseBean> CREATOR = new Parcelable.Creator<PurchaseBean>() {

		@Override
		public PurchaseBean[] newArray(int size) {

			return new PurchaseBean[size];
		}

		@Override
		public PurchaseBean createFromParcel(Parcel source) {

			return new PurchaseBean(source);
		}
	};
}
