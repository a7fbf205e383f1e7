/*
 * Carries three strings through an Android Parcel, with no nested list. writeToParcel and the
 * Parcel constructor both use the order dingdanhao, fanhuiaddress, reason, and must keep it in
 * step.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class MyChongZhi implements WealthBean, Parcelable {

    /**
     * The framework uses this public static CREATOR to rebuild instances; the order of its two
     * methods does not matter.
     */
    public static final Parcelable.Creator<MyChongZhi> CREATOR = new Parcelable.Creator<MyChongZhi>() {
        @Override
        public MyChongZhi[] newArray(int size) {
            return new MyChongZhi[size];
        }

        @Override
        public MyChongZhi createFromParcel(Parcel source) {
            return new MyChongZhi(source);
        }
    };

    private String dingdanhao;
    private String fanhuiaddress;
    private String reason;

    public String getDingdanhao() {
        return dingdanhao;
    }

    public void setDingdanhao(String dingdanhao) {
        this.dingdanhao = dingdanhao;
    }

    public String getFanhuiaddress() {
        return fanhuiaddress;
    }

    public void setFanhuiaddress(String fanhuiaddress) {
        this.fanhuiaddress = fanhuiaddress;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no special objects such as file descriptors.
        return 0;
    }

    public MyChongZhi() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; a swap would put each value
     * in the wrong field.
     */
    public MyChongZhi(Parcel in) {
        dingdanhao = ParcelUtils.readStringFromParcel(in);
        fanhuiaddress = ParcelUtils.readStringFromParcel(in);
        reason = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, dingdanhao);
        ParcelUtils.writeStringToParcel(dest, fanhuiaddress);
        ParcelUtils.writeStringToParcel(dest, reason);
    }
}
