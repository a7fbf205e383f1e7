/*
 * Carries an account string, a date string and a nested group of further WithdrawalBeans through
 * an Android Parcel. On write, the element count goes first, then each element as a Parcelable,
 * then the two strings. The Parcel constructor reads back in that same order and fills the group
 * it already holds.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class WithdrawalBean implements WealthBean, Parcelable {

	private String account;// 银行名称
	private String thedate;// 绑卡日期
	/**
	 * Starts as an empty group so the Parcel constructor can add to it straight away without
	 * creating one first.
	 */
	private Group<WithdrawalBean> resultData = new Group<WithdrawalBean>();

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getThedate() {
		return thedate;
	}

	public void setThedate(String thedate) {
		this.thedate = thedate;
	}

	public Group<WithdrawalBean> getResultData() {
		return resultData;
	}

	public void setResultData(Group<WithdrawalBean> resultData) {
		this.resultData = resultData;
	}

	public static final Parcelable.Creator<WithdrawalBean> CREATOR = new Parcelable.Creator<WithdrawalBean>() {

		public WithdrawalBean[] newArray(int size) {
			return new WithdrawalBean[size];
		}

		@Override
		public WithdrawalBean createFromParcel(Parcel source) {
			return new WithdrawalBean(source);
		}
	};

	public WithdrawalBean() {
	}

	public WithdrawalBean(Parcel in) {
		// This is the element count written first by writeToParcel; with zero the loop is skipped
		// and the group stays empty.
		int list = in.readInt();
		for (int i = 0; i < list; i++) {
			// WithdrawalBean's own class loader lets readParcelable find this class's CREATOR for
			// each nested element.
			WithdrawalBean jiaoyimingxi = in
					.readParcelable(WithdrawalBean.class.getClassLoader());
			resultData.add(jiaoyimingxi);
		}
		// The strings come after the list because writeToParcel writes them after it.
		this.account = ParcelUtils.readStringFromParcel(in);
		this.thedate = ParcelUtils.readStringFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (resultData != null) {
			// The size has to be written before the elements, because the reader uses it as its
			// loop bound.
			dest.writeInt(resultData.size());
			for (WithdrawalBean tixian : resultData) {
				dest.writeParcelable(tixian, flags);
			}
		}

		ParcelUtils.writeStringToParcel(dest, account);
		ParcelUtils.writeStringToParcel(dest, thedate);
	}
}
