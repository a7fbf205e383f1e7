/*
 * Carries a record with one int field and six strings, plus a list of further records of the same
 * type in resultData, through an Android Parcel. writeToParcel puts the nested count and records
 * first, then statu, then the strings. The Parcel constructor reads them in that same order, so
 * both must change together.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class MyBankCard implements WealthBean, Parcelable {

    /**
     * The framework uses this public static CREATOR to rebuild instances, including nested ones
     * read by readParcelable.
     */
    public static final Parcelable.Creator<MyBankCard> CREATOR = new Parcelable.Creator<MyBankCard>() {
        @Override
        public MyBankCard createFromParcel(Parcel source) {
            return new MyBankCard(source);
        }

        @Override
        public MyBankCard[] newArray(int size) {
            return new MyBankCard[size];
        }
    };

    /**
     * Starts empty so the Parcel constructor can add to it directly.
     */
    private Group<MyBankCard> resultData = new Group<MyBankCard>();

    private int statu;
    private String reason;
    private String bankname;
    private String cardno;
    private String pic;
    private String sheng;
    private String type;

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

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSheng() {
        return sheng;
    }

    public void setSheng(String sheng) {
        this.sheng = sheng;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Returns the field itself, so changes made by a caller reach the next writeToParcel.
     */
    public Group<MyBankCard> getResultData() {
        return resultData;
    }

    public void setResultData(Group<MyBankCard> resultData) {
        this.resultData = resultData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MyBankCard() {
    }

    /**
     * Reads the count into mingxi, for example 3, then three nested MyBankCard objects through
     * CREATOR, each re-entering this constructor, before this card's own fields.
     */
    public MyBankCard(Parcel in) {
        int mingxi = in.readInt();
        for (int i = 0; i < mingxi; i++) {
            // The class loader lets readParcelable resolve the class name stored with each nested
            // card.
            MyBankCard jiaoyimingxi = in.readParcelable(MyBankCard.class
                    .getClassLoader());
            resultData.add(jiaoyimingxi);
        }
        // The int comes before the strings here and in writeToParcel; reading a string first would
        // misalign every later field.
        statu = in.readInt();
        reason = ParcelUtils.readStringFromParcel(in);
        bankname = ParcelUtils.readStringFromParcel(in);
        cardno = ParcelUtils.readStringFromParcel(in);
        pic = ParcelUtils.readStringFromParcel(in);
        sheng = ParcelUtils.readStringFromParcel(in);
        type = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (resultData != null) {
            // The count must come before the records so the reader knows how many readParcelable
            // calls to make.
            dest.writeInt(resultData.size());
            for (MyBankCard mingxi : resultData) {
                dest.writeParcelable(mingxi, flags);
            }
        }
        dest.writeInt(statu);
        // The string order reason, bankname, cardno, pic, sheng, type matches the constructor.
        ParcelUtils.writeStringToParcel(dest, reason);
        ParcelUtils.writeStringToParcel(dest, bankname);
        ParcelUtils.writeStringToParcel(dest, cardno);
        ParcelUtils.writeStringToParcel(dest, pic);
        ParcelUtils.writeStringToParcel(dest, sheng);
        ParcelUtils.writeStringToParcel(dest, type);
    }
}
