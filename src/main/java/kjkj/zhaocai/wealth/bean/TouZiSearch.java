/*
 * Holds a list of nested records of its own type plus seven string fields. writeToParcel emits the
 * list count, each record via writeParcelable, then the strings. The Parcel constructor reads them
 * back in that order, and CREATOR gives the framework access to that constructor.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class TouZiSearch implements WealthBean, Parcelable{
	/**
	 * Initialised here so the Parcel constructor can add to it directly, and so a count of 0
	 * yields an empty group rather than null.
	 */
	private Group<TouZiSearch> resultData = new Group<TouZiSearch>();
	private String id;
	private String title;
	private String view_count;
	private String pinglunshu;
	private String picurl;
	private String description;
	private String type;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public TouZiSearch(){
		
	}
	/**
	 * For a count of 3 the loop reads three nested records, each rebuilt through CREATOR and this
	 * constructor, before reading the seven strings.
	 */
	public TouZiSearch(Parcel in){
		int touzi_size = in.readInt();
		for(int i = 0; i < touzi_size; i++){
			TouZiSearch touzi = in.readParcelable(TouZiSearch.class.getClassLoader());
			resultData.add(touzi);
		}
		this.id = ParcelUtils.readStringFromParcel(in);
		this.title = ParcelUtils.readStringFromParcel(in);
		this.view_count = ParcelUtils.readStringFromParcel(in);
		this.pinglunshu = ParcelUtils.readStringFromParcel(in);
		this.picurl = ParcelUtils.readStringFromParcel(in);
		this.description = ParcelUtils.readStringFromParcel(in);
		this.type = ParcelUtils.readStringFromParcel(in);
	}
	public Group<TouZiSearch> getResultData() {
		return resultData;
	}
	/**
	 * Null is accepted; writeToParcel writes count 0 for it, so the receiver ends up with an empty
	 * group.
	 */
	public void setResultData(Group<TouZiSearch> resultData) {
		this.resultData = resultData;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A count is written in both branches, 0 for null, because the reader always reads an int
		// first.
		if(resultData != null){
			dest.writeInt(resultData.size());
			for(TouZiSearch search:resultData){
				dest.writeParcelable(search, flags);
			}
		} else {
			dest.writeInt(0);
		}
		// 写入顺序须与 TouZiSearch(Parcel) 的读取顺序一致
		ParcelUtils.writeStringToParcel(dest, id);
		ParcelUtils.writeStringToParcel(dest, title);
		ParcelUtils.writeStringToParcel(dest, view_count);
		ParcelUtils.writeStringToParcel(dest, pinglunshu);
		ParcelUtils.writeStringToParcel(dest, picurl);
		ParcelUtils.writeStringToParcel(dest, description);
		ParcelUtils.writeStringToParcel(dest, type);
	}
	public static final Parcelable.Creator<TouZiSearch> CREATOR = new Parcelable.Creator<TouZiSearch>(){

		@Override
		public TouZiSearch createFromParcel(Parcel source) {
			return new TouZiSearch(source);
		}
		@Override
		public TouZiSearch[] newArray(int size) {
			return new TouZiSearch[size];
		}
		
	};

}
