/*
 * Holds a statu code and two strings, reason and webview, and carries them between Android
 * components as a Parcelable. writeToParcel writes statu, reason and webview in that order. The
 * Parcel constructor reads them back in the same order, and CREATOR is how the platform reaches
 * that constructor.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

/**
 * @description 提现 实体类
 */
public class MyTiXianZhuiHou implements WealthBean,Parcelable {
	private int statu;
	private String reason;
	private String webview;

	public MyTiXianZhuiHou() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one side alone
	 * misaligns every later field.
	 */
	public MyTiXianZhuiHou(Parcel in) {
		statu = in.readInt();
		reason = ParcelUtils.readStringFromParcel(in);
		webview = ParcelUtils.readStringFromParcel(in);
	}

	public int getStatu() {
		return statu;
	}

	public void setStatu(int statu) {
		this.statu = statu;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getWebview() {
		return webview;
	}

	public void setWebview(String webview) {
		this.webview = webview;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(statu);
		ParcelUtils.writeStringToParcel(dest, reason);
		ParcelUtils.writeStringToParcel(dest, webview);
	}

	public static final Parcelable.Creator<MyTiXianZhuiHou> CREATOR = new Parcelable.Creator<MyTiXianZhuiHou>() {

		@Override
		public MyTiXianZhuiHou[] newArray(int size) {

			return new MyTiXianZhuiHou[size];
		}

		@Override
		public MyTiXianZhuiHou createFromParcel(Parcel source) {

			return new MyTiXianZhuiHou(source);
		}
	};
}
