/*
 * Holds one content entry: an int type, an int priority and a web view title, picture and link. It
 * is Parcelable so it can travel in a Bundle or Intent. writeToParcel and the Parcel constructor
 * must read and write the same fields in the same order, since a Parcel stores no field names.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class ActivityContent implements WealthBean,Parcelable {
  private int type;
  private int priority;
  private String webviewtitle;
  private String webviewpic;
  private String webviewlink;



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
public String getWebviewtitle() {
	return webviewtitle;
}
public void setWebviewtitle(String webviewtitle) {
	this.webviewtitle = webviewtitle;
}


public String getWebviewpic() {
	return webviewpic;
}
public void setWebviewpic(String webviewpic) {
	this.webviewpic = webviewpic;
}
public String getWebviewlink() {
	return webviewlink;
}
public void setWebviewlink(String webviewlink) {
	this.webviewlink = webviewlink;
}

/**
 * Returning 0 tells Android the parcel holds no special objects such as file descriptors.
 */
@Override
public int describeContents() {
	return 0;
}
@Override
public void writeToParcel(Parcel out, int arg1) {
	// same order as read in ActivityContent(Parcel)
	out.writeInt(type);
	out.writeInt(priority);
	// Strings go through ParcelUtils, and the constructor reads them back with
	// ParcelUtils.readStringFromParcel, so both sides must use the same helper.
	ParcelUtils.writeStringToParcel(out , webviewtitle);
	ParcelUtils.writeStringToParcel(out , webviewpic);
	ParcelUtils.writeStringToParcel(out , webviewlink);
}

/**
 * Android finds this public static field by the name CREATOR when it rebuilds the object;
 * createFromParcel hands the work to the Parcel constructor.
 */
public static final Parcelable.Creator<ActivityContent> CREATOR = new Parcelable.Creator<ActivityContent>() {
	public ActivityContent createFromParcel(Parcel in) {
		return new ActivityContent(in);
	}
	public ActivityContent[] newArray(int size) {
		return new ActivityContent[size];
	}
};
/**
 * Leaves both ints at 0 and all three strings null until the setters fill them.
 */
public ActivityContent( ){
	
}
/**
 * Reads two ints and then three strings, mirroring writeToParcel; swapping two reads would put,
 * for example, the picture into the title.
 */
public ActivityContent(Parcel in) {
	type=in.readInt();
	priority=in.readInt();
	webviewtitle=ParcelUtils.readStringFromParcel(in);
	webviewpic=ParcelUtils.readStringFromParcel(in);
	webviewlink=ParcelUtils.readStringFromParcel(in);
}

}
