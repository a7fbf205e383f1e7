/*
 * Carries a list of nested entries of its own type plus six string fields. They are flattened to a
 * Parcel as the list count, each child through writeParcelable, then the strings. The Parcel
 * constructor reads in that same order. CREATOR hands the framework that constructor for
 * unflattening, including for each nested child.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class TotalInvest implements Parcelable, WealthBean{
	private Group<TotalInvest> invest_list = new Group<TotalInvest>();
	private String	totalNum;
	private String  totalMoney;
	private String investMoney;
	private String investtime;
	private String bankUrl;
	private String productname;
	
	public TotalInvest() {
	}

	/**
	 * Reads exactly as many children as the leading count says, then the six strings. A count of 0
	 * leaves invest_list as the empty group from its initializer.
	 */
	public TotalInvest(Parcel in) {
		// 投资列表
		int result_size = in.readInt();
		for(int i = 0; i < result_size; i++) {
			TotalInvest invest_item = in.readParcelable(TotalInvest.class.getClassLoader());
			this.invest_list.add(invest_item);
		}
		// detail bean
		this.totalNum = ParcelUtils.readStringFromParcel(in);
		this.totalMoney = ParcelUtils.readStringFromParcel(in);
		this.investMoney = ParcelUtils.readStringFromParcel(in);
		this.investtime = ParcelUtils.readStringFromParcel(in);
		this.bankUrl = ParcelUtils.readStringFromParcel(in);
		this.productname = ParcelUtils.readStringFromParcel(in);
		
	}
	
	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getInvestMoney() {
		return investMoney;
	}

	public void setInvestMoney(String investMoney) {
		this.investMoney = investMoney;
	}

	public String getInvesttime() {
		return investtime;
	}

	public void setInvesttime(String investtime) {
		this.investtime = investtime;
	}

	public String getBankUrl() {
		return bankUrl;
	}

	public void setBankUrl(String bankUrl) {
		this.bankUrl = bankUrl;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public Group<TotalInvest> getInvest_list() {
		return invest_list;
	}

	/**
	 * Accepts null; writeToParcel then writes count 0, so the receiving side sees an empty group.
	 */
	public void setInvest_list(Group<TotalInvest> invest_list) {
		this.invest_list = invest_list;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// 投资列表
		if(this.invest_list != null) {
			out.writeInt(this.invest_list.size());
			for(TotalInvest totalinvest: invest_list) {
				// writeParcelable stores each child's class name and then calls its writeToParcel,
				// so the children's own lists are nested inside the stream.
				out.writeParcelable(totalinvest, flags);
			} 
		} else {
			out.writeInt(0);
		}
		// detail bean
		ParcelUtils.writeStringToParcel(out, totalNum);
		ParcelUtils.writeStringToParcel(out, totalMoney);
		ParcelUtils.writeStringToParcel(out, investMoney);
		ParcelUtils.writeStringToParcel(out, investtime);
		ParcelUtils.writeStringToParcel(out, bankUrl);
		ParcelUtils.writeStringToParcel(out, productname);
	}
	
	public static final Parcelable.Creator<TotalInvest> CREATOR = new Parcelable.Creator<TotalInvest>() {

		@Override
		public TotalInvest createFromParcel(Parcel in) {
			return new TotalInvest(in);
		}

		@Override
		public TotalInvest[] newArray(int size) {
			return new TotalInvest[size];
		}
	};

}
