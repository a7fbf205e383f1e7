/*
 * Parcelable carrier for an insurance order's fields: ints for plan, type, copies and isMe, and
 * strings for everything else. writeToParcel and CREATOR must handle the fields in exactly the
 * same order and with the same types. A field added to or moved in only one of them shifts every
 * later read.
 */
package kjkj.zhaocai.wealth.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保险订单，随 extras "baoxianorder" 交给 BaofuExtrasPage(kindid 5)，
 * 那里用这些值向服务器下保险订单(Insure&a=InsureOrderAdd)后走宝付支付。
 * isinsure：1 为保险(0 为充值)；isMe：1 给自己投保，0 给他人投保(这时要 insure_peopleid)。
 */
public class BaoxianOrder implements Parcelable {
	private int productid;// 保险计划
	private String price;// 优惠后价格(元)
	private int isinsure;
	private String engname;// 英文名，可空
	private String email;
	private String name;
	private String insComName;// 保险公司
	private String province;
	private String city;
	private String tag;
	private String insure_peopleid;// 被保人证件号
	private String starttime;
	private String endtime;
	private int buyCopies;// 份数
	private String relatioin;// 与被保人关系
	private String relation_name;
	private int isMe;

	/**
	 * Reads in the exact order writeToParcel writes: productid, price, isinsure, then strings
	 * through endtime, buyCopies, two strings, and finally isMe.
	 */
	public static final Parcelable.Creator<BaoxianOrder> CREATOR = new Parcelable.Creator<BaoxianOrder>() {
		@Override
		public BaoxianOrder createFromParcel(Parcel in) {
			BaoxianOrder order = new BaoxianOrder();
			order.productid = in.readInt();
			// Parcel.readString returns null for a string written as null, so empty optional
			// fields such as engname stay null after the round trip.
			order.price = in.readString();
			order.isinsure = in.readInt();
			order.engname = in.readString();
			order.email = in.readString();
			order.name = in.readString();
			order.insComName = in.readString();
			order.province = in.readString();
			order.city = in.readString();
			order.tag = in.readString();
			order.insure_peopleid = in.readString();
			order.starttime = in.readString();
			order.endtime = in.readString();
			order.buyCopies = in.readInt();
			order.relatioin = in.readString();
			order.relation_name = in.readString();
			order.isMe = in.readInt();
			return order;
		}

		@Override
		public BaoxianOrder[] newArray(int size) {
			return new BaoxianOrder[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This sequence is the wire format; change it only together with createFromParcel, or
		// every later field is read from the wrong slot.
		out.writeInt(productid);
		out.writeString(price);
		out.writeInt(isinsure);
		out.writeString(engname);
		out.writeString(email);
		out.writeString(name);
		out.writeString(insComName);
		out.writeString(province);
		out.writeString(city);
		out.writeString(tag);
		out.writeString(insure_peopleid);
		out.writeString(starttime);
		out.writeString(endtime);
		out.writeInt(buyCopies);
		out.writeString(relatioin);
		out.writeString(relation_name);
		out.writeInt(isMe);
	}

	@Override
	public int describeContents() {
		// 0 because only ints and strings are written, with no file descriptors.
		return 0;
	}

	public int getProductid() {
		return productid;
	}

	public String getPrice() {
		return price;
	}

	public int getIsinsure() {
		return isinsure;
	}

	public String getEngname() {
		return engname;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getInsComName() {
		return insComName;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getTag() {
		return tag;
	}

	public String getInsure_peopleid() {
		return insure_peopleid;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public int getBuyCopies() {
		return buyCopies;
	}

	public String getRelatioin() {
		return relatioin;
	}

	public String getRelation_name() {
		return relation_name;
	}

	public int getIsMe() {
		return isMe;
	}
}
