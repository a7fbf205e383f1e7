/*
 * Carries an int success value and three strings: donedate, productname and dingdanhao. It is
 * Parcelable, with writeToParcel and the Parcel constructor sharing one fixed field order.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class BankAccount implements WealthBean,Parcelable {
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
@Override
public int describeContents() {
	return 0;
}
@Override
public void writeToParcel(Parcel dest, int flags) {
	// Order is the int first, then donedate, productname and dingdanhao; BankAccount(Parcel) reads
	// them back in exactly this sequence.
	dest.writeInt(success);
	ParcelUtils.writeStringToParcel(dest,donedate);
	ParcelUtils.writeStringToParcel(dest,productname);
	ParcelUtils.writeStringToParcel(dest,dingdanhao);
}
/**
 * A read out of step with writeToParcel would shift every later value into the wrong field.
 */
public BankAccount(Parcel in) {
	success=in.readInt();
	donedate=ParcelUtils.readStringFromParcel(in);
	productname=ParcelUtils.readStringFromParcel(in);
	dingdanhao=ParcelUtils.readStringFromParcel(in);
}
public BankAccount() {
}
/**
 * CREATOR is the entry point Android uses to rebuild a BankAccount from a Parcel or to size an
 * array of them.
 */
public static final Parcelable.Creator<BankAccount> CREATOR = new Parcelable.Creator<BankAccount>() {

	@Override
	public BankAccount[] newArray(int size) {
		return new BankAccount[size];

	}

	@Override
	public BankAccount createFromParcel(Parcel source) {
		return new BankAccount(source);
	}
};
}
