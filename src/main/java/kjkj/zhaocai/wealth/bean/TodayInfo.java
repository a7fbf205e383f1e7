/*
 * Carries two lists of nested records of its own type plus a set of string and int fields across
 * Android component or process boundaries as a Parcel. writeToParcel emits the first list as a
 * count followed by each child, then the second list the same way, then the scalar fields. The
 * Parcel constructor reads everything back in exactly that sequence, and CREATOR points the
 * framework at that constructor. Children are written with writeParcelable, so each child's own
 * writeToParcel runs in turn and nested lists travel too.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class TodayInfo implements WealthBean, Parcelable {
	/**
	 * Created here so the Parcel constructor can append to it without a null check; a list that
	 * was null when written comes back as an empty group.
	 */
	private Group<TodayInfo> licai_list = new Group<TodayInfo>();
	private Group<TodayInfo> account_list;

	private String title;
	private String introduction;
	private String id;

	private String img;
	private String getpersent;
	private String logotitle;
	private String detailid;
	private int smallicon;
	private String dealdate;
	private String dealcount;
	private int kind;
	private int kindid;
	private int licainewsshu;
	private int accountchangeshu;
	private int typeid;
	private int status;
	private int closetime;

	
	public TodayInfo() {
		account_list = new Group<TodayInfo>();
	}

	/**
	 * Rebuilds an instance from a Parcel produced by writeToParcel. Each count is read first and
	 * then exactly that many children, e.g. a count of 2 makes the loop call readParcelable twice
	 * before the next list starts.
	 */
	public TodayInfo(Parcel in) {
		// 理财列表
		int result_size = in.readInt();
		for(int i = 0; i < result_size; i++) {
			// The class loader lets readParcelable resolve the class name that writeParcelable
			// stored ahead of each child.
			TodayInfo financProduct = in.readParcelable(TodayInfo.class.getClassLoader());
			this.licai_list.add(financProduct);
		}
		// 账户变动
		this.account_list = new Group<TodayInfo>();
		int result_size1 = in.readInt();
		for(int i = 0; i < result_size1; i++) {
			TodayInfo financProduct = in.readParcelable(TodayInfo.class.getClassLoader());
			this.account_list.add(financProduct);
		}
		
		// detail bean
		this.title = ParcelUtils.readStringFromParcel(in);
		this.introduction = ParcelUtils.readStringFromParcel(in);
		this.id = ParcelUtils.readStringFromParcel(in);
		// kindid is an int between strings, so its position here must mirror writeToParcel rather
		// than the field declaration order.
		this.kindid = in.readInt();
		this.img = ParcelUtils.readStringFromParcel(in);
		this.getpersent = ParcelUtils.readStringFromParcel(in);
		this.logotitle = ParcelUtils.readStringFromParcel(in);
		this.detailid = ParcelUtils.readStringFromParcel(in);
		this.closetime = in.readInt();
		this.typeid = in.readInt();
		this.smallicon = in.readInt();
		this.kind = in.readInt();
		this.licainewsshu = in.readInt();
		this.accountchangeshu = in.readInt();
		this.status = in.readInt();
		this.dealdate = ParcelUtils.readStringFromParcel(in);
		this.dealcount = ParcelUtils.readStringFromParcel(in);
		
	}
	public int getSmallicon() {
		return smallicon;
	}

	public void setSmallicon(int smallicon) {
		this.smallicon = smallicon;
	}

	public Group<TodayInfo> getLicai_list() {
		return licai_list;
	}

	public void setLicai_list(Group<TodayInfo> licai_list) {
		this.licai_list = licai_list;
	}

	/**
	 * Returns the live group, not a copy, so items a caller adds are included the next time the
	 * object is parcelled.
	 */
	public Group<TodayInfo> getAccount_list() {
		return account_list;
	}

	/**
	 * Accepts null; writeToParcel then writes a count of 0, so the receiver gets an empty group
	 * rather than null.
	 */
	public void setAccount_list(Group<TodayInfo> account_list) {
		this.account_list = account_list;
	}

	public String getDealdate() {
		return dealdate;
	}

	public void setDealdate(String dealdate) {
		this.dealdate = dealdate;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getLicainewsshu() {
		return licainewsshu;
	}

	public void setLicainewsshu(int licainewsshu) {
		this.licainewsshu = licainewsshu;
	}

	public int getAccountchangeshu() {
		return accountchangeshu;
	}

	public void setAccountchangeshu(int accountchangeshu) {
		this.accountchangeshu = accountchangeshu;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDealcount() {
		return dealcount;
	}

	public void setDealcount(String dealcount) {
		this.dealcount = dealcount;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getGetpersent() {
		return getpersent;
	}

	public void setGetpersent(String getpersent) {
		this.getpersent = getpersent;
	}

	public int getClosetime() {
		return closetime;
	}

	public void setClosetime(int closetime) {
		this.closetime = closetime;
	}

	public String getLogotitle() {
		return logotitle;
	}

	public void setLogotitle(String logotitle) {
		this.logotitle = logotitle;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getKindid() {
		return kindid;
	}

	public void setKindid(int kindid) {
		this.kindid = kindid;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// 理财列表
		if(this.licai_list != null) {
			out.writeInt(this.licai_list.size());
			for(TodayInfo finanproduct: licai_list) {
				// writeParcelable records the child's class name and then calls its writeToParcel,
				// so children with their own lists are written recursively, with flags passed
				// through unchanged.
				out.writeParcelable(finanproduct, flags);
			} 
		} else {
			out.writeInt(0);
		}
		// 账户变动
		if(this.account_list != null) {
			out.writeInt(this.account_list.size());
			for(TodayInfo finanproduct: account_list) {
				out.writeParcelable(finanproduct, flags);
			} 
		} else {
			out.writeInt(0);
		}

		// 写入顺序须与 TodayInfo(Parcel) 的读取顺序一致
		ParcelUtils.writeStringToParcel(out, title);
		ParcelUtils.writeStringToParcel(out, introduction);
		ParcelUtils.writeStringToParcel(out, id);
		out.writeInt(kindid);
		ParcelUtils.writeStringToParcel(out, img);
		ParcelUtils.writeStringToParcel(out, getpersent);
		ParcelUtils.writeStringToParcel(out, logotitle);
		ParcelUtils.writeStringToParcel(out, detailid);
		
		out.writeInt(closetime);
		out.writeInt(typeid);
		out.writeInt(smallicon);
		out.writeInt(kind);
		out.writeInt(licainewsshu);
		out.writeInt(accountchangeshu);
		out.writeInt(status);
		
		ParcelUtils.writeStringToParcel(out, dealdate);
		ParcelUtils.writeStringToParcel(out, dealcount);
	}
	
	/**
	 * readParcelable and Intent extras find this public static field to unflatten an instance,
	 * including every nested child in the two lists.
	 */
	public static final Parcelable.Creator<TodayInfo> CREATOR = new Parcelable.Creator<TodayInfo>() {

		@Override
		public TodayInfo createFromParcel(Parcel in) {
			return new TodayInfo(in);
		}

		@Override
		public TodayInfo[] newArray(int size) {
			return new TodayInfo[size];
		}
	};

}
