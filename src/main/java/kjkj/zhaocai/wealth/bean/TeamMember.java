/*
 * Holds a team member's name, bid amount and bid time, an int flag redornot, and a Group of nested
 * members, and moves them through an Android Parcel. writeToParcel emits the nested count and
 * members, then redornot, then three strings. The Parcel constructor reads in that same order and
 * rebuilds nested members through CREATOR.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

/**
 * @description 团队成员 bean
 * 
 */
public class TeamMember implements WealthBean, Parcelable {
	/**
	 * Created at declaration so the Parcel constructor can add nested members, and so an empty
	 * instance parcels a count of 0.
	 */
	private Group<TeamMember> resultData = new Group<TeamMember>();

	/** 姓名 */
	private String username;
	/** 投标金额 */
	private String amount_jine;
	/** 投标时间 */
	private String buy_time;
	private int redornot;

	public int getRedornot() {
		return redornot;
	}

	public void setRedornot(int redornot) {
		this.redornot = redornot;
	}

	public Group<TeamMember> getResultData() {
		return resultData;
	}

	public void setResultData(Group<TeamMember> resultData) {
		this.resultData = resultData;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAmount_jine() {
		return amount_jine;
	}

	public void setAmount_jine(String amount_jine) {
		this.amount_jine = amount_jine;
	}

	public String getBuy_time() {
		return buy_time;
	}

	public void setBuy_time(String buy_time) {
		this.buy_time = buy_time;
	}

	public TeamMember() {
	}

	public TeamMember(Parcel in) {
		// Example: a parcel of 0, then 1, then three strings gives an empty resultData and a
		// redornot of 1.
		int collect_size = in.readInt();
		for(int i=0;i<collect_size;i++){
			// The class loader lets readParcelable find the CREATOR for each nested TeamMember.
			TeamMember collection = (TeamMember) in.readParcelable(TeamMember.class.getClassLoader());
			resultData.add(collection);
		}
		redornot = in.readInt();
		username = ParcelUtils.readStringFromParcel(in);
		amount_jine = ParcelUtils.readStringFromParcel(in);
		buy_time = ParcelUtils.readStringFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if(resultData!=null){
			dest.writeInt(resultData.size());
			for(TeamMember collection : resultData){
				dest.writeParcelable(collection, flags);
			}
		}
		// redornot sits between the nested list and the strings on both sides. Moving it on only
		// one side shifts every later field.
		dest.writeInt(redornot);
		ParcelUtils.writeStringToParcel(dest, username);
		ParcelUtils.writeStringToParcel(dest, amount_jine);
		ParcelUtils.writeStringToParcel(dest, buy_time);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TeamMember> CREATOR = new Parcelable.Creator<TeamMember>() {
		@Override
		public TeamMember createFromParcel(Parcel source) {
			return new TeamMember(source);
		}

		@Override
		public TeamMember[] newArray(int size) {
			return new TeamMember[size];
		}
	};

}
