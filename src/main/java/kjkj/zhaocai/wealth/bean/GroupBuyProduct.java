/*
 * Holds one group-buy entry: an int type, an int priority, and a name, schedule, rate and product
 * id as strings. It is Parcelable: writeToParcel writes the two ints and then the four strings,
 * and the Parcel constructor reads them in the same order. Because a Parcel stores no field names,
 * any field added later must go at the same spot in both methods.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class GroupBuyProduct implements WealthBean,Parcelable {
  private int type;
  private int priority;
  private String groupproductname;
  private String groupproductschedule;
  private String groupproductrate;
  private String productid;
public int getType() {
	return type;
}
public void setType(int type) {
	this.type = type;
}
public int getPriority() {
	return priority;
}
public void setPriority(int priority) {
	this.priority = priority;
}
public String getGroupproductname() {
	return groupproductname;
}
public void setGroupproductname(String groupproductname) {
	this.groupproductname = groupproductname;
}
public String getGroupproductschedule() {
	return groupproductschedule;
}
public void setGroupproductschedule(String groupproductschedule) {
	this.groupproductschedule = groupproductschedule;
}
public String getGroupproductrate() {
	return groupproductrate;
}
public void setGroupproductrate(String groupproductrate) {
	this.groupproductrate = groupproductrate;
}
public String getProductid() {
	return productid;
}
public void setProductid(String productid) {
	this.productid = productid;
}
@Override
public int describeContents() {
	return 0;
}
@Override
public void writeToParcel(Parcel out, int flags) {
	// Write order is type, priority, name, schedule, rate, productid; GroupBuyProduct(Parcel)
	// expects exactly this.
	out.writeInt(type);
	out.writeInt(priority);
	ParcelUtils.writeStringToParcel(out , groupproductname);
	ParcelUtils.writeStringToParcel(out , groupproductschedule);
	ParcelUtils.writeStringToParcel(out , groupproductrate);
	ParcelUtils.writeStringToParcel(out ,productid);
}

/**
 * CREATOR is the field Android looks up by name; createFromParcel hands off to the Parcel
 * constructor, and newArray only allocates an array of null slots.
 */
public static final Parcelable.Creator<GroupBuyProduct> CREATOR = new Parcelable.Creator<GroupBuyProduct>() {
	public GroupBuyProduct createFromParcel(Parcel in) {
		return new GroupBuyProduct(in);
	}
	public GroupBuyProduct[] newArray(int size) {
		return new GroupBuyProduct[size];
	}
};
/**
 * Leaves type and priority at 0 and the four strings null for the setters to fill.
 */
public GroupBuyProduct( ){
	
}
/**
 * Mirrors writeToParcel: two ints, then four strings through ParcelUtils; moving any read would
 * put values into the wrong fields.
 */
public GroupBuyProduct(Parcel in) {
	type=in.readInt();
	priority=in.readInt();
	groupproductname=ParcelUtils.readStringFromParcel(in);
	groupproductschedule=ParcelUtils.readStringFromParcel(in);
	groupproductrate=ParcelUtils.readStringFromParcel(in);
	productid=ParcelUtils.readStringFromParcel(in);
}

 

}
