/*
 * Carries a record of six strings, plus a list of further records of the same type in resultData,
 * through an Android Parcel. writeToParcel emits the nested count and records, then account,
 * getbackdate, begindate, pic, productname and closetime. The Parcel constructor reads them back
 * in that order, so each new field needs a matching line at the same position in both methods.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class MyDaiShouBenJin implements WealthBean, Parcelable {

    /**
     * The framework uses this public static CREATOR to rebuild instances, including the nested
     * ones read in the Parcel constructor.
     */
    public static final Parcelable.Creator<MyDaiShouBenJin> CREATOR = new Parcelable.Creator<MyDaiShouBenJin>() {
        @Override
        public MyDaiShouBenJin[] newArray(int size) {
            return new MyDaiShouBenJin[size];
        }

        @Override
        public MyDaiShouBenJin createFromParcel(Parcel source) {
            return new MyDaiShouBenJin(source);
        }
    };
    /**
     * Starts empty so the Parcel constructor can append to it directly.
     */
    private Group<MyDaiShouBenJin> resultData = new Group<MyDaiShouBenJin>();

    private String account;
    private String getbackdate;
    private String begindate;
    private String pic;
    private String productname;
    private String closetime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getGetbackdate() {
        return getbackdate;
    }

    public void setGetbackdate(String getbackdate) {
        this.getbackdate = getbackdate;
    }

    public String getBegindate() {
        return begindate;
    }

    public void setBegindate(String begindate) {
        this.begindate = begindate;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getClosetime() {
        return closetime;
    }

    public void setClosetime(String closetime) {
        this.closetime = closetime;
    }

    /**
     * Returns the field itself, so a caller that adds to it changes what the next writeToParcel
     * writes.
     */
    public Group<MyDaiShouBenJin> getResultData() {
        return resultData;
    }

    public void setResultData(Group<MyDaiShouBenJin> resultData) {
        this.resultData = resultData;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no special objects such as file descriptors.
        return 0;
    }

    public MyDaiShouBenJin() {
    }

    /**
     * Reads the count into tixian, for example 2, then two nested records through this class's
     * CREATOR, each re-entering this constructor for its own count and strings.
     */
    public MyDaiShouBenJin(Parcel in) {
        int tixian = in.readInt();
        for (int i = 0; i < tixian; i++) {
            // The class loader lets readParcelable resolve the class name stored with each nested
            // record.
            MyDaiShouBenJin jiaoyimingxi = in.readParcelable(MyDaiShouBenJin.class
                    .getClassLoader());
            resultData.add(jiaoyimingxi);
        }
        account = ParcelUtils.readStringFromParcel(in);
        getbackdate = ParcelUtils.readStringFromParcel(in);
        begindate = ParcelUtils.readStringFromParcel(in);
        pic = ParcelUtils.readStringFromParcel(in);
        productname = ParcelUtils.readStringFromParcel(in);
        closetime = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (resultData != null) {
            // The count goes first so the constructor knows how many nested records to read before
            // the strings.
            dest.writeInt(resultData.size());
            for (MyDaiShouBenJin withdrawal : resultData) {
                dest.writeParcelable(withdrawal, flags);
            }
        }
        // The string order mirrors the constructor, from account to closetime.
        ParcelUtils.writeStringToParcel(dest, account);
        ParcelUtils.writeStringToParcel(dest, getbackdate);
        ParcelUtils.writeStringToParcel(dest, begindate);
        ParcelUtils.writeStringToParcel(dest, pic);
        ParcelUtils.writeStringToParcel(dest, productname);
        ParcelUtils.writeStringToParcel(dest, closetime);
    }
}
