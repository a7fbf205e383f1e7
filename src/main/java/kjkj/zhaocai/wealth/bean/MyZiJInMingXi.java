/*
 * Carries one fund-ledger entry plus a Group of nested entries of the same type, and passes the
 * tree through an Android Parcel. The entry holds a result flag, a kind code, and strings for
 * title, time, amount, product, time group and operation id. writeToParcel writes success and
 * kindid, then the nested count and entries, then six strings. The Parcel constructor mirrors that
 * order and rebuilds nested entries recursively through CREATOR. The parcel order differs from the
 * field declaration order and is set only by these two methods.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

/**
 * @description 资金账目实体类
 */
public class MyZiJInMingXi implements WealthBean,Parcelable {
	/**1=表示成功，0=表示失败*/
	private int success;
	/**操作标题*/
	private String caozuotitle;
	/**操作时间*/
	private String caozuotime;
	/**发生金额*/
	private String account;
	/**操作记录，1：购买单，2:返利单，3：提现单，4：自由投标金额   */
	private int kindid;
	/**投标的zhaocai标题*/
	private String productname;
	/**时间分类*/
	private String timelan;
	/**操作ID*/
	private String caozuoid;
	/**
	 * Not initialized at declaration. Both constructors create it, so an instance built through
	 * either one starts with an empty Group rather than null.
	 */
	private Group<MyZiJInMingXi> resultData;
	
	public MyZiJInMingXi(){
		resultData=new Group<MyZiJInMingXi>();
	}
	/**
	 * Example: a parcel with 1, 3, 2, then two nested entries, then six strings gives success 1,
	 * kindid 3 and two entries in resultData.
	 */
	public MyZiJInMingXi(Parcel in){
		success=in.readInt();
		kindid = in.readInt();
		resultData = new Group<MyZiJInMingXi>();
		// The count read here bounds the loop, so the writer must emit it after kindid and before
		// the entries.
		int mingxi = in.readInt();
		for(int i=0;i<mingxi;i++){
			// The class loader lets the platform locate this class's CREATOR for each nested
			// entry.
			MyZiJInMingXi jiaoyimingxi = (MyZiJInMingXi) in.readParcelable(MyZiJInMingXi.class.getClassLoader());
			resultData.add(jiaoyimingxi);
		}
		productname = ParcelUtils.readStringFromParcel(in);
		caozuotitle=ParcelUtils.readStringFromParcel(in);
		caozuotime=ParcelUtils.readStringFromParcel(in);
		account=ParcelUtils.readStringFromParcel(in);
		timelan = ParcelUtils.readStringFromParcel(in);
		caozuoid = ParcelUtils.readStringFromParcel(in);
	}
	public int getSuccess() {
		return success;
	}
	public void setSuccess(int success) {
		this.success = success;
	}
	
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	
	public String getCaozuotitle() {
		return caozuotitle;
	}
	public void setCaozuotitle(String caozuotitle) {
		this.caozuotitle = caozuotitle;
	}
	public String getCaozuotime() {
		return caozuotime;
	}
	public void setCaozuotime(String caozuotime) {
		this.caozuotime = caozuotime;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getTimelan() {
		return timelan;
	}
	public void setTimelan(String timelan) {
		this.timelan = timelan;
	}
	public String getCaozuoid() {
		return caozuoid;
	}
	public void setCaozuoid(String caozuoid) {
		this.caozuoid = caozuoid;
	}
	public int getKindid() {
		return kindid;
	}
	public void setKindid(int kindid) {
		this.kindid = kindid;
	}
	public Group<MyZiJInMingXi> getResultData() {
		return resultData;
	}
	public void setResultData(Group<MyZiJInMingXi> resultData) {
		this.resultData = resultData;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write must match the constructor's reads one for one, in the same order.
		dest.writeInt(success);
		dest.writeInt(kindid);
		if(resultData!=null){
			dest.writeInt(resultData.size());
			for(MyZiJInMingXi mingxi : resultData){
				dest.writeParcelable(mingxi, flags);
			}
		}
		ParcelUtils.writeStringToParcel(dest, productname);
		ParcelUtils.writeStringToParcel(dest, caozuotitle);
		ParcelUtils.writeStringToParcel(dest, caozuotime);
		ParcelUtils.writeStringToParcel(dest, account);
		ParcelUtils.writeStringToParcel(dest, timelan);
		ParcelUtils.writeStringToParcel(dest, caozuoid);
	}
	public static final Parcelable.Creator<MyZiJInMingXi> CREATOR=new Parcelable.Creator<MyZiJInMingXi>(){

		@Override
		public MyZiJInMingXi[] newArray(int size) {
			return new MyZiJInMingXi[size];
		}

		@Override
		public MyZiJInMingXi createFromParcel(Parcel source) {
			return new MyZiJInMingXi(source);
		}
		
	};

}
