/*
 * Holds four leading string fields, a list of nested records of its own type, and seven further
 * strings. Unlike its sibling beans, it flattens the four strings before the list. writeToParcel
 * emits those strings, then the list count and each child via writeParcelable, then the remaining
 * strings. The Parcel constructor reads back in that same three-part sequence, and CREATOR routes
 * the framework to it.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class TouZiMustShow implements WealthBean, Parcelable {
    private String tiezishu;
    private String jingpinshu;
    private String zuihuoshu;
    private String xintieshu;
    /**
     * Has no initializer, but both constructors assign a new group, so it is null only after a
     * caller passes null to setReaultData.
     */
    private Group<TouZiMustShow> resultData;
    private String title;
    private String view_count;
    private String pinglunshu;
    private String picurl;
	private String description;
    private String id;
    private String type;

    public String getTiezishu() {
        return tiezishu;
    }
    public void setTiezishu(String tiezishu) {
        this.tiezishu = tiezishu;
    }
    public String getJingpinshu() {
        return jingpinshu;
    }
    public void setJingpinshu(String jingpinshu) {
        this.jingpinshu = jingpinshu;
    }
    public String getZuihuoshu() {
        return zuihuoshu;
    }
    public void setZuihuoshu(String zuihuoshu) {
        this.zuihuoshu = zuihuoshu;
    }
    public String getXintieshu() {
        return xintieshu;
    }
    public void setXintieshu(String xintieshu) {
        this.xintieshu = xintieshu;
    }
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getView_count() {
		return view_count;
	}
	public void setView_count(String view_count) {
		this.view_count = view_count;
	}
	public String getPinglunshu() {
		return pinglunshu;
	}
	public void setPinglunshu(String pinglunshu) {
		this.pinglunshu = pinglunshu;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Creates the empty group so callers can add to getResultData straight away.
	 */
	public TouZiMustShow(){
    	resultData = new Group<TouZiMustShow>();
    }
    /**
     * The four leading strings must be read before the count, because writeToParcel writes them
     * first; reading the int earlier would misalign every value after it.
     */
    public TouZiMustShow(Parcel in){
    	this.tiezishu = ParcelUtils.readStringFromParcel(in);
    	this.jingpinshu = ParcelUtils.readStringFromParcel(in);
    	this.zuihuoshu = ParcelUtils.readStringFromParcel(in);
    	this.xintieshu = ParcelUtils.readStringFromParcel(in);
    	// Created before the loop so that a count of 0 still leaves a non-null, empty group.
    	resultData = new Group<TouZiMustShow>();
    	int mustshow = in.readInt();
    	for(int i = 0; i < mustshow; i++){
    		TouZiMustShow must_show = in.readParcelable(TouZiMustShow.class.getClassLoader());
    		resultData.add(must_show);
    	}
    	this.title = ParcelUtils.readStringFromParcel(in);
    	this.view_count = ParcelUtils.readStringFromParcel(in);
    	this.pinglunshu = ParcelUtils.readStringFromParcel(in);
    	this.picurl = ParcelUtils.readStringFromParcel(in);
    	this.description = ParcelUtils.readStringFromParcel(in);
    	this.id = ParcelUtils.readStringFromParcel(in);
    	this.type = ParcelUtils.readStringFromParcel(in);
    }
    public Group<TouZiMustShow> getResultData() {
		return resultData;
	}
	/**
	 * Stores the reference as given; writeToParcel tolerates null and then writes count 0.
	 */
	public void setReaultData(Group<TouZiMustShow> resultData) {
		this.resultData = resultData;
	}
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeStringToParcel(dest, tiezishu);
		ParcelUtils.writeStringToParcel(dest, jingpinshu);
		ParcelUtils.writeStringToParcel(dest, zuihuoshu);
		ParcelUtils.writeStringToParcel(dest, xintieshu);
		// With 2 children this writes 2 followed by two parcelled entries; null writes only 0,
		// which matches a read loop that runs zero times.
		if(resultData != null){
			dest.writeInt(resultData.size());
			for(TouZiMustShow must_show:resultData){
				dest.writeParcelable(must_show, flags);
			}
		} else {
			dest.writeInt(0);
		}
		ParcelUtils.writeStringToParcel(dest, title);
		ParcelUtils.writeStringToParcel(dest, view_count);
		ParcelUtils.writeStringToParcel(dest, pinglunshu);
		ParcelUtils.writeStringToParcel(dest, picurl);
		ParcelUtils.writeStringToParcel(dest, description);
		ParcelUtils.writeStringToParcel(dest, id);
		ParcelUtils.writeStringToParcel(dest, type);
	}
    /**
     * readParcelable uses this creator for each nested child, so the list round-trips through the
     * same Parcel constructor.
     */
    public static final Parcelable.Creator<TouZiMustShow> CREATOR = new Parcelable.Creator<TouZiMustShow>(){

		@Override
		public TouZiMustShow[] newArray(int size) {
			return new TouZiMustShow[size];
		}

		@Override
		public TouZiMustShow createFromParcel(Parcel source) {
			return new TouZiMustShow(source);
		}
    	
    };
}
