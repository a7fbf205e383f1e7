/*
 * Holds one financing product: ids, names and bank data, sale and close times, rate and progress
 * strings, links for plan, agreement and P2P web views, some int counters and flags, a double for
 * stillhave, and a nested Group of further products. As a Parcelable, writeToParcel writes the
 * list size and each child, then biaoshi, totalaccount, hobitornot and stillhave. Twenty-one
 * strings follow, then havejoin and two more strings. The Parcel constructor reads the same
 * sequence and rebuilds children through CREATOR, so nesting recurses. The getters and setters
 * only store and return values, with no conversion or checks.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class FinancingProduct implements WealthBean,Parcelable {
    /**
     * Starts empty so the Parcel constructor can add children directly; setResultData may replace
     * it.
     */
    private Group<FinancingProduct> resultData=new Group<FinancingProduct>();
	private String productid;
	private String productname;
	private String getin;
	private String closetime;
	private String salebegin;
	private String saletoend;
	private int hobitornot;
	private String frombank;
	private String bankpic;
	private String getinstart;
	private String getinend;
	private String step;
	private int biaoshi;
	private int totalaccount;
	/**
	 * The only double field, so it is written with writeDouble and read with readDouble; reading
	 * it as an int would misalign every later field.
	 */
	private double stillhave;
	private String pic;
	private String webviewpic;
	private String rateofbank;
	private String jindu;
	private String producttype;
	private String groupproductschedule;
	private String planwebview;
	private String agreementwebview;
	private String p2pwebview;
	private String havejoinacount;
	private int havejoin;
	private String timespace;
	private String thefinishday;

	public String getThefinishday() {
		return thefinishday;
	}
	public void setThefinishday(String thefinishday) {
		this.thefinishday = thefinishday;
	}
	public String getTimespace() {
		return timespace;
	}
	public void setTimespace(String timespace) {
		this.timespace = timespace;
	}
	public String getP2pwebview() {
		return p2pwebview;
	}
	public void setP2pwebview(String p2pwebview) {
		this.p2pwebview = p2pwebview;
	}



	public String getPlanwebview() {
		return planwebview;
	}
	public void setPlanwebview(String planwebview) {
		this.planwebview = planwebview;
	}
	public String getAgreementwebview() {
		return agreementwebview;
	}
	public void setAgreementwebview(String agreementwebview) {
		this.agreementwebview = agreementwebview;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getWebviewpic() {
		return webviewpic;
	}
	public void setWebviewpic(String webviewpic) {
		this.webviewpic = webviewpic;
	}
	public String getRateofbank() {
		return rateofbank;
	}
	public void setRateofbank(String rateofbank) {
		this.rateofbank = rateofbank;
	}
	public String getJindu() {
		return jindu;
	}
	public void setJindu(String jindu) {
		this.jindu = jindu;
	}
	public int getTotalaccount() {
		return totalaccount;
	}
	public void setTotalaccount(int totalaccount) {
		this.totalaccount = totalaccount;
	}


	public double getStillhave() {
		return stillhave;
	}
	public void setStillhave(double stillhave) {
		this.stillhave = stillhave;
	}


	public String getGroupproductschedule() {
		return groupproductschedule;
	}
	public void setGroupproductschedule(String groupproductschedule) {
		this.groupproductschedule = groupproductschedule;
	}
	
	
	public int getBiaoshi() {
		return biaoshi;
	}
	public void setBiaoshi(int biaoshi) {
		this.biaoshi = biaoshi;
	}

	public String getHavejoinacount() {
		return havejoinacount;
	}
	public void setHavejoinacount(String havejoinacount) {
		this.havejoinacount = havejoinacount;
	}

	public int getHavejoin() {
		return havejoin;
	}
	public void setHavejoin(int havejoin) {
		this.havejoin = havejoin;
	}
	
	
	public String getProducttype() {
		return producttype;
	}
	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}

/**
 * Leaves resultData as an empty Group, numbers at 0 and strings null until the setters fill them.
 */
public FinancingProduct(){
	
}
public FinancingProduct(Parcel in){
	// The child count written first by writeToParcel; with 0, the loop is skipped and reading
	// starts at biaoshi.
	int result_size=in.readInt();
	FinancingProduct financProduct;
      for (int i = 0; i < result_size; i++)
      {
          // FinancingProduct's class loader resolves the class name stored with each child; each
          // child goes through this constructor and reads its own list first.
          financProduct = in.readParcelable(FinancingProduct.class.getClassLoader());
          resultData.add(financProduct);
      }
	
   // Three ints and one double come in the order biaoshi, totalaccount, hobitornot, stillhave,
   // matching writeToParcel.
   biaoshi=in.readInt();
   totalaccount=in.readInt();
   hobitornot=in.readInt();
   stillhave=in.readDouble();
   // Twenty-one strings follow, pic through producttype, in the same order as in writeToParcel; a
   // string added or removed on one side only would shift every value after it.
   pic=ParcelUtils.readStringFromParcel(in);
   p2pwebview=ParcelUtils.readStringFromParcel(in);
   planwebview=ParcelUtils.readStringFromParcel(in);
   agreementwebview=ParcelUtils.readStringFromParcel(in);
   havejoinacount=ParcelUtils.readStringFromParcel(in);
	webviewpic=ParcelUtils.readStringFromParcel(in);
	rateofbank=ParcelUtils.readStringFromParcel(in);
	jindu=ParcelUtils.readStringFromParcel(in);
	groupproductschedule=ParcelUtils.readStringFromParcel(in);
	productid=ParcelUtils.readStringFromParcel(in);
	productname=ParcelUtils.readStringFromParcel(in);
	getin=ParcelUtils.readStringFromParcel(in);
	closetime=ParcelUtils.readStringFromParcel(in);
	salebegin=ParcelUtils.readStringFromParcel(in);
	saletoend=ParcelUtils.readStringFromParcel(in);
	frombank=ParcelUtils.readStringFromParcel(in);
	bankpic=ParcelUtils.readStringFromParcel(in);
	getinstart=ParcelUtils.readStringFromParcel(in);
	getinend=ParcelUtils.readStringFromParcel(in);
	step=ParcelUtils.readStringFromParcel(in);
	producttype=ParcelUtils.readStringFromParcel(in);
	// havejoin is an int that sits between the strings, so its position must match the write, just
	// after producttype and before timespace.
	havejoin=in.readInt();
	timespace=ParcelUtils.readStringFromParcel(in);
	thefinishday=ParcelUtils.readStringFromParcel(in);
}
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getGetin() {
		return getin;
	}
	public void setGetin(String getin) {
		this.getin = getin;
	}
	public String getClosetime() {
		return closetime;
	}
	public void setClosetime(String closetime) {
		this.closetime = closetime;
	}
	public String getSalebegin() {
		return salebegin;
	}
	public void setSalebegin(String salebegin) {
		this.salebegin = salebegin;
	}
	public String getSaletoend() {
		return saletoend;
	}
	public void setSaletoend(String saletoend) {
		this.saletoend = saletoend;
	}
	public String getFrombank() {
		return frombank;
	}
	public void setFrombank(String frombank) {
		this.frombank = frombank;
	}

	public String getBankpic() {
		return bankpic;
	}
	public void setBankpic(String bankpic) {
		this.bankpic = bankpic;
	}
	public String getGetinstart() {
		return getinstart;
	}
	public void setGetinstart(String getinstart) {
		this.getinstart = getinstart;
	}
	public String getGetinend() {
		return getinend;
	}
	public void setGetinend(String getinend) {
		this.getinend = getinend;
	}
	public int getHobitornot() {
		return hobitornot;
	}
	public void setHobitornot(int hobitornot) {
		this.hobitornot = hobitornot;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	/**
	 * Returns the field itself, not a copy, so callers that add to it change what writeToParcel
	 * will write.
	 */
	public Group<FinancingProduct> getResultData() {
		return resultData;
	}
	public void setResultData(Group<FinancingProduct> resultData) {
		this.resultData = resultData;
	}
	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		if(resultData!=null){
	        // Size first, so FinancingProduct(Parcel) knows how many children to read; three
	        // children write 3 and then each child.
	        out.writeInt(resultData.size());
	        for(FinancingProduct finanproduct:resultData){
	        	// writeParcelable writes each child's class name and then calls its writeToParcel,
	        	// so nested products are written whole.
	        	out.writeParcelable(finanproduct, flags);
	        }
		}
		
		// same order as read in FinancingProduct(Parcel)
		out.writeInt(biaoshi);
		out.writeInt(totalaccount);
		out.writeInt(hobitornot);
		out.writeDouble(stillhave);
		ParcelUtils.writeStringToParcel(out , pic);
		ParcelUtils.writeStringToParcel(out , p2pwebview);
		ParcelUtils.writeStringToParcel(out , planwebview);
		ParcelUtils.writeStringToParcel(out , agreementwebview);
		ParcelUtils.writeStringToParcel(out , havejoinacount);
		ParcelUtils.writeStringToParcel(out , webviewpic);
		ParcelUtils.writeStringToParcel(out , rateofbank);
		ParcelUtils.writeStringToParcel(out , jindu);
		ParcelUtils.writeStringToParcel(out ,groupproductschedule);
		ParcelUtils.writeStringToParcel(out , productid);
		ParcelUtils.writeStringToParcel(out , productname);
		ParcelUtils.writeStringToParcel(out , getin);
		ParcelUtils.writeStringToParcel(out , closetime);
		ParcelUtils.writeStringToParcel(out , salebegin);
		ParcelUtils.writeStringToParcel(out , saletoend);
		ParcelUtils.writeStringToParcel(out , frombank);
		ParcelUtils.writeStringToParcel(out , bankpic);
		ParcelUtils.writeStringToParcel(out , getinstart);
		ParcelUtils.writeStringToParcel(out ,getinend);
		ParcelUtils.writeStringToParcel(out ,step);
		ParcelUtils.writeStringToParcel(out ,producttype);
		// Kept at this spot to match the read of havejoin between producttype and timespace.
		out.writeInt(havejoin);
		ParcelUtils.writeStringToParcel(out , timespace);
		ParcelUtils.writeStringToParcel(out , thefinishday);
	}

	/**
	 * Android uses this public static CREATOR field to rebuild products, for example the children
	 * that readParcelable recovers.
	 */
	public static final Parcelable.Creator<FinancingProduct> CREATOR = new Parcelable.Creator<FinancingProduct>(){
		
		@Override
		public FinancingProduct createFromParcel(Parcel in) {
			return new FinancingProduct(in);
		}
		@Override
		public FinancingProduct[] newArray(int size) {
			return new FinancingProduct[size];
		}	
	};

}
