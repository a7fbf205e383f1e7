/*
 * Value object holding seven account flags and balances. It travels in two forms: as a Parcel,
 * through writeToParcel and the Parcel constructor, and as a JSON string through toString. App
 * stores that JSON string and parses it back field by field in onCreate. The Parcel write and read
 * orders must stay identical, and the JSON keys must match the ones App reads.
 */
package kjkj.zhaocai.wealth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LoginStatus implements Parcelable{
	private int loginornot;
	private int phoneornot;
	private int safecodeornot;
	private int idcardornot;
	private int haverightornot;
	/**
	 * The only non-integer field. It is parceled with writeDouble and stored as a JSON number.
	 */
	private double balancemyzhaocai;
	private int balancebank;
	
	public LoginStatus(int loginornot, int phoneornot, 
			int safecodeornot, int idcardornot, int haverightornot,
			double balancemyzhaocai, int balancebank){
		this.loginornot = loginornot;
		this.phoneornot = phoneornot;
		this.safecodeornot = safecodeornot;
		this.idcardornot = idcardornot;
		this.haverightornot = haverightornot;
		this.balancemyzhaocai = balancemyzhaocai;
		this.balancebank = balancebank;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. The double is sixth, so
	 * reordering either side shifts every later value.
	 */
	public LoginStatus(Parcel in){
		loginornot = in.readInt();
		phoneornot = in.readInt();
		safecodeornot = in.readInt();
		idcardornot = in.readInt();
		haverightornot = in.readInt();
		balancemyzhaocai = in.readDouble();
		balancebank = in.readInt();
	}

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

	public int getIdcardornot() {
		return idcardornot;
	}

	public void setIdcardornot(int idcardornot) {
		this.idcardornot = idcardornot;
	}

	public int getHaverightornot() {
		return haverightornot;
	}

	public void setHaverightornot(int haverightornot) {
		this.haverightornot = haverightornot;
	}

	public double getBalancemyzhaocai() {
		return balancemyzhaocai;
	}

	public void setBalancemyzhaocai(double balancemyzhaocai) {
		this.balancemyzhaocai = balancemyzhaocai;
	}

	public int getBalancebank() {
		return balancebank;
	}

	public void setBalancebank(int balancebank) {
		this.balancebank = balancebank;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(loginornot);
		out.writeInt(phoneornot);
		out.writeInt(safecodeornot);
		out.writeInt(idcardornot);
		out.writeInt(haverightornot);
		out.writeDouble(balancemyzhaocai);
		out.writeInt(balancebank);
	}
	
	/**
	 * Required by Parcelable. createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<LoginStatus> CREATOR = new Parcelable.Creator<LoginStatus>() {

		@Override
		public LoginStatus createFromParcel(Parcel in) {
			return new LoginStatus(in);
		}

		@Override
		public LoginStatus[] newArray(int size) {
			return new LoginStatus[size];
		}

	};
	@Override
	public String toString() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("loginornot", loginornot);
			json.put("phoneornot", phoneornot);
			json.put("safecodeornot", safecodeornot);
			json.put("idcardornot", idcardornot);
			json.put("haverightornot", haverightornot);
			json.put("balancemyzhaocai", balancemyzhaocai);
			json.put("balancebank", balancebank);
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

}
