/*
 * Holds one product entry: bank name and URL, title, a product id, sale and close times, a safety
 * type, an int kindid, and a nested Group of further Collection items. As a Parcelable,
 * writeToParcel writes the list size and each child, then kindid and ten strings. The Parcel
 * constructor reads these back in the same order and rebuilds each child through CREATOR, so
 * nesting recurses to any depth. The getters and setters store values as given.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class Collection implements WealthBean,Parcelable {
/**
 * Starts empty so the Parcel constructor can add children straight away; setCollectData may
 * replace it.
 */
private Group<Collection> resultData=new Group<Collection>();
private int kindid;
private String bankurl;
private String title;
private String bankname;
private String get;
private String productid;
private String closetime;
private String salebegin;
private String timetoend;
private String safetype;
private String saleendtime;


public int getKindid() {
	return kindid;
}
public void setKindid(int kindid) {
	this.kindid = kindid;
}
public String getBankurl() {
	return bankurl;
}
public void setBankurl(String bankurl) {
	this.bankurl = bankurl;
}
public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}
public String getBankname() {
	return bankname;
}
public void setBankname(String bankname) {
	this.bankname = bankname;
}
public String getGet() {
	return get;
}
public void setGet(String get) {
	this.get = get;
}
public String getProductid() {
	return productid;
}
public void setProductid(String productid) {
	this.productid = productid;
}
public String getClosetime() {
	return closetime;
}
public void setClosetime(String closetime) {
	this.closetime = closetime;
}
public String getSalebegin() {
	return salebegin;
}
public void setSalebegin(String salebegin) {
	this.salebegin = salebegin;
}
public String getTimetoend() {
	return timetoend;
}
public void setTimetoend(String timetoend) {
	this.timetoend = timetoend;
}
public String getSafetype() {
	return safetype;
}
public void setSafetype(String safetype) {
	this.safetype = safetype;
}
public String getSaleendtime() {
	return saleendtime;
}
public void setSaleendtime(String saleendtime) {
	this.saleendtime = saleendtime;
}

/**
 * Exposes resultData under the name CollectData and returns the field itself, so changes to the
 * returned Group change this object.
 */
public Group<Collection> getCollectData() {
	return resultData;
}
public void setCollectData(Group<Collection> resultData) {
	this.resultData = resultData;
}

@Override
public int describeContents() {
	return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
	if(resultData!=null){
        // The size goes first so the reader knows how many readParcelable calls to make: two
        // children write 2 and then both children.
        dest.writeInt(resultData.size());
        for(Collection p:resultData){
        	// writeParcelable stores the child's class name before its data, which is why the
        	// reader needs a class loader.
        	dest.writeParcelable(p, flags);
        }
	}
	// After the list come kindid and then the ten strings, bankurl through saleendtime; the Parcel
	// constructor expects exactly this order.
	dest.writeInt(kindid);
	ParcelUtils.writeStringToParcel(dest,bankurl);
	ParcelUtils.writeStringToParcel(dest,title);
	ParcelUtils.writeStringToParcel(dest,bankname);
	ParcelUtils.writeStringToParcel(dest,get);
	ParcelUtils.writeStringToParcel(dest,productid);
	ParcelUtils.writeStringToParcel(dest,closetime);
	ParcelUtils.writeStringToParcel(dest,salebegin);
	ParcelUtils.writeStringToParcel(dest,timetoend);
	ParcelUtils.writeStringToParcel(dest,safetype);
	ParcelUtils.writeStringToParcel(dest,saleendtime);
}

public static final Parcelable.Creator<Collection> CREATOR = new Parcelable.Creator<Collection>(){

	@Override
	public Collection createFromParcel(Parcel source) {
		return new Collection(source);
	}

	@Override
	public Collection[] newArray(int size) {
		return new Collection[size];
	}
};	

public Collection(Parcel in){
	// The child count written by writeToParcel; a count of 0 leaves resultData empty and the reads
	// go straight to kindid.
	int collect_size=in.readInt();
	Collection collection;
  for (int i = 0; i < collect_size; i++)
  {
	  // Collection's class loader resolves the class name stored with each child; every child is
	  // rebuilt through this same constructor, reading its own nested list first.
	  collection = in.readParcelable(Collection.class.getClassLoader());
      resultData.add( collection);
  }
     kindid=in.readInt();
	 bankurl=ParcelUtils.readStringFromParcel(in);
	 title=ParcelUtils.readStringFromParcel(in);
	 bankname=ParcelUtils.readStringFromParcel(in);
	 get=ParcelUtils.readStringFromParcel(in);
	 productid=ParcelUtils.readStringFromParcel(in);
	 closetime=ParcelUtils.readStringFromParcel(in);
	 salebegin=ParcelUtils.readStringFromParcel(in);
	 timetoend=ParcelUtils.readStringFromParcel(in);
	 safetype=ParcelUtils.readStringFromParcel(in);
	 saleendtime=ParcelUtils.readStringFromParcel(in);
	
}
/**
 * resultData is already an empty Group, kindid is 0, and every string is null.
 */
public Collection(){
	
}

}
