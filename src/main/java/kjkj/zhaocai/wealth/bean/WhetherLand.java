/*
 * Holds four int flags and two balance strings and carries them across process or component
 * boundaries as an Android Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: the four ints, then the two strings through ParcelUtils. CREATOR is
 * how the framework reaches that constructor. The getters and setters are plain field access.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class WhetherLand implements WealthBean,Parcelable{

	private int loginornot;
	private int phoneornot;
	private int safecodeornot;
	private int haverightornot;
	private String balancemyzhaocai;
	private String balancebank;
	public int getLoginornot() {
		return loginornot;
	}
	public void setLoginornot(int loginornot) {
		this.loginornot = loginornot;
	}
	public int getPhoneornot() {
		return phoneornot;
	}
	public void setPhoneornot(int phoneornot) {
		this.phoneornot = phoneornot;
	}
	public int getSafecodeornot() {
		return safecodeornot;
	}
	public void setSafecodeornot(int safecodeornot) {
		this.safecodeornot = safecodeornot;
	}
	public int getHaverightornot() {
		return haverightornot;
	}
	public void setHaverightornot(int haverightornot) {
		this.haverightornot = haverightornot;
	}
	public String getBalancemyzhaocai() {
		return balancemyzhaocai;
	}
	public void setBalancemyzhaocai(String balancemyzhaocai) {
		this.balancemyzhaocai = balancemyzhaocai;
	}
	public String getBalancebank() {
		return balancebank;
	}
	public void setBalancebank(String balancebank) {
		this.balancebank = balancebank;
	}	
	
	/**
	 * Android finds this field by the name CREATOR when it rebuilds a WhetherLand from a Parcel,
	 * so it has to stay public, static and final with this name.
	 */
	public static final Parcelable.Creator<WhetherLand> CREATOR = new Parcelable.Creator<WhetherLand>() {

		public WhetherLand createFromParcel(Parcel in) {
			return new WhetherLand(in);
		}

		public WhetherLand[] newArray(int size) {
			return new WhetherLand[size];
		}
	};
	public WhetherLand() {
	}
	/**
	 * The read order has to match writeToParcel one for one; moving a single line shifts every
	 * later value, so an int would be read into the wrong flag or a string read from int data.
	 */
	public WhetherLand(Parcel in) {
		loginornot = in.readInt();
		phoneornot = in.readInt();
		safecodeornot = in.readInt();
		haverightornot = in.readInt();
		// The strings go through ParcelUtils on both sides, so their encoding is set by that
		// helper and must match writeStringToParcel.
		balancemyzhaocai = ParcelUtils.readStringFromParcel(in);
		balancebank = ParcelUtils.readStringFromParcel(in);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This write order is the layout the Parcel constructor depends on, so any new field must
		// be added at the same position in both methods.
		out.writeInt(loginornot);
		out.writeInt(phoneornot);
		out.writeInt(safecodeornot);
		out.writeInt(haverightornot);
		ParcelUtils.writeStringToParcel(out, balancemyzhaocai);
		ParcelUtils.writeStringToParcel(out, balancebank);
	}	
}
