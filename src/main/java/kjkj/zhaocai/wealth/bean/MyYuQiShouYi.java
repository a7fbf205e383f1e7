/*
 * Carries one expected-earnings record of string fields plus a Group of nested records of the same
 * type, and flattens the whole tree into an Android Parcel. writeToParcel writes the nested count,
 * then each nested record through its own writeToParcel, then the eight strings. The Parcel
 * constructor reads back in that order, so nested records are rebuilt recursively through CREATOR.
 * The same class therefore acts both as the holder of a list, through resultData, and as an
 * element of one.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

/**
 * @description 预期收益实体类
 */
public class MyYuQiShouYi implements WealthBean,Parcelable{
	/**账户剩余未返总额*/
	private String haveinsert;
	/**账户总投资*/
	private String account;
	/**到期日*/
	private String getbackdate;
	private String insertdate;
	private String pic;
	private String productname;
	/**利率*/
	private String getinrate;
	private String closetime;
	/**
	 * Created at declaration so the Parcel constructor can add to it directly, and so a freshly
	 * built instance parcels a count of 0.
	 */
	private Group<MyYuQiShouYi> resultData = new Group<MyYuQiShouYi>();

	
	public MyYuQiShouYi() {
	}
	public MyYuQiShouYi(Parcel in) {
		// Example: a parcel holding 2, then two nested records, then eight strings yields a
		// resultData with 2 entries and this record's own fields filled. Each nested record begins
		// with its own count.
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// The class loader lets readParcelable find this class's CREATOR. The cast holds
			// because the writer stores only MyYuQiShouYi entries.
			MyYuQiShouYi jiaoyimingxi = (MyYuQiShouYi) in
					.readParcelable(MyYuQiShouYi.class
							.getClassLoader());
			resultData.add(jiaoyimingxi);
		}
		haveinsert = ParcelUtils.readStringFromParcel(in);
		account = ParcelUtils.readStringFromParcel(in);
		getbackdate = ParcelUtils.readStringFromParcel(in);
		insertdate = ParcelUtils.readStringFromParcel(in);
		pic = ParcelUtils.readStringFromParcel(in);
		productname = ParcelUtils.readStringFromParcel(in);
		getinrate = ParcelUtils.readStringFromParcel(in);
		closetime = ParcelUtils.readStringFromParcel(in);
	}
	public String getHaveinsert() {
		return haveinsert;
	}
	public void setHaveinsert(String haveinsert) {
		this.haveinsert = haveinsert;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getGetbackdate() {
		return getbackdate;
	}
	public void setGetbackdate(String getbackdate) {
		this.getbackdate = getbackdate;
	}
	public String getInsertdate() {
		return insertdate;
	}
	public void setInsertdate(String insertdate) {
		this.insertdate = insertdate;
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
	public String getGetinrate() {
		return getinrate;
	}
	public void setGetinrate(String getinrate) {
		this.getinrate = getinrate;
	}
	public String getClosetime() {
		return closetime;
	}
	public void setClosetime(String closetime) {
		this.closetime = closetime;
	}
	public Group<MyYuQiShouYi> getResultData() {
		return resultData;
	}
	public void setResultData(Group<MyYuQiShouYi> resultData) {
		this.resultData = resultData;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The count must come before the entries because the constructor uses it as the loop
		// bound.
		if (resultData != null) {
			dest.writeInt(resultData.size());
			for (MyYuQiShouYi withdrawal : resultData) {
				dest.writeParcelable(withdrawal, flags);
			}
		}
		ParcelUtils.writeStringToParcel(dest, haveinsert);
		ParcelUtils.writeStringToParcel(dest, account);
		ParcelUtils.writeStringToParcel(dest, getbackdate);
		ParcelUtils.writeStringToParcel(dest, insertdate);
		ParcelUtils.writeStringToParcel(dest, pic);
		ParcelUtils.writeStringToParcel(dest, productname);
		ParcelUtils.writeStringToParcel(dest, getinrate);
		ParcelUtils.writeStringToParcel(dest, closetime);
	}
	
	public static final Parcelable.Creator<MyYuQiShouYi> CREATOR = new Parcelable.Creator<MyYuQiShouYi>() {

		@Override
		public MyYuQiShouYi[] newArray(int size) {

			return new MyYuQiShouYi[size];
		}

		@Override
		public MyYuQiShouYi createFromParcel(Parcel source) {

			return new MyYuQiShouYi(source);
		}
	};

}
