/*
 * Carries eight strings, with no nested list, through an Android Parcel. writeToParcel and the
 * Parcel constructor walk the fields in the same order, from mianfeilvjine to leastcharge, and
 * that shared order is the whole parcel layout.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class MyTiXian implements WealthBean, Parcelable {

    /**
     * The framework uses this public static CREATOR to rebuild instances; the order of its two
     * methods does not matter.
     */
    public static final Parcelable.Creator<MyTiXian> CREATOR = new Parcelable.Creator<MyTiXian>() {
        @Override
        public MyTiXian[] newArray(int size) {
            return new MyTiXian[size];
        }

        @Override
        public MyTiXian createFromParcel(Parcel source) {
            return new MyTiXian(source);
        }
    };

    private String mianfeilvjine;
    private String zican;
    private String yinhangkaname;
    private String kahao;
    private String bankurl;
    private String feilv;
    private String charge;
    private String leastcharge;

    public String getMianfeilvjine() {
        return mianfeilvjine;
    }

    public void setMianfeilvjine(String mianfeilvjine) {
        this.mianfeilvjine = mianfeilvjine;
    }

    public String getZican() {
        return zican;
    }

    public void setZican(String zican) {
        this.zican = zican;
    }

    public String getYinhangkaname() {
        return yinhangkaname;
    }

    public void setYinhangkaname(String yinhangkaname) {
        this.yinhangkaname = yinhangkaname;
    }

    public String getKahao() {
        return kahao;
    }

    public void setKahao(String kahao) {
        this.kahao = kahao;
    }

    public String getBankurl() {
        return bankurl;
    }

    public void setBankurl(String bankurl) {
        this.bankurl = bankurl;
    }

    public String getFeilv() {
        return feilv;
    }

    public void setFeilv(String feilv) {
        this.feilv = feilv;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getLeastcharge() {
        return leastcharge;
    }

    public void setLeastcharge(String leastcharge) {
        this.leastcharge = leastcharge;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no special objects such as file descriptors.
        return 0;
    }

    public MyTiXian() {
    }

    /**
     * Reads eight strings in writeToParcel's order. Adding a field in only one of the two methods
     * would shift every later value by one slot.
     */
    public MyTiXian(Parcel in) {
        mianfeilvjine = ParcelUtils.readStringFromParcel(in);
        zican = ParcelUtils.readStringFromParcel(in);
        yinhangkaname = ParcelUtils.readStringFromParcel(in);
        kahao = ParcelUtils.readStringFromParcel(in);
        bankurl = ParcelUtils.readStringFromParcel(in);
        feilv = ParcelUtils.readStringFromParcel(in);
        charge = ParcelUtils.readStringFromParcel(in);
        leastcharge = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the constructor's, ending with leastcharge.
        ParcelUtils.writeStringToParcel(dest, mianfeilvjine);
        ParcelUtils.writeStringToParcel(dest, zican);
        ParcelUtils.writeStringToParcel(dest, yinhangkaname);
        ParcelUtils.writeStringToParcel(dest, kahao);
        ParcelUtils.writeStringToParcel(dest, bankurl);
        ParcelUtils.writeStringToParcel(dest, feilv);
        ParcelUtils.writeStringToParcel(dest, charge);
        ParcelUtils.writeStringToParcel(dest, leastcharge);
    }
}
