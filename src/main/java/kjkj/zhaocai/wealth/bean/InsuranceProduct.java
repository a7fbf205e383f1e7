/*
 * Holds a record of product and applicant fields together with a list of further records of the
 * same type in resultData, and carries it through an Android Parcel. writeToParcel emits the
 * nested count and records, then twelve strings with one double among them, in a fixed order. The
 * Parcel constructor reads them back in that same order, so the two must change together. Nested
 * items go out through writeParcelable and come back through this class's CREATOR, so each nested
 * record brings its own nested group and fields.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class InsuranceProduct implements WealthBean, Parcelable {

    /**
     * The framework uses this public static CREATOR to rebuild instances, including the nested
     * ones read in the Parcel constructor.
     */
    public static final Parcelable.Creator<InsuranceProduct> CREATOR = new Parcelable.Creator<InsuranceProduct>() {
        @Override
        public InsuranceProduct createFromParcel(Parcel in) {
            return new InsuranceProduct(in);
        }

        @Override
        public InsuranceProduct[] newArray(int size) {
            return new InsuranceProduct[size];
        }
    };
    /**
     * Starts empty so the Parcel constructor can append straight into it.
     */
    private Group<InsuranceProduct> resultData = new Group<InsuranceProduct>();

    // service data


    private String pic; // 图片

    private String id;// id

    private String account;
    private String title;//标题
    private String cangetreason;
    private String cansumbitreason;
    private String cansumbitornot;
    private String name;
    private String idcardno;
    private String phone;
    /**
     * The only non-string field. It is parcelled with writeDouble between account and webview, so
     * the reader must call readDouble at exactly that position.
     */
    private double salebegin; // 开放申购时间

    private String webview;
    private String cangetornot;


    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCangetreason() {
        return cangetreason;
    }

    public void setCangetreason(String cangetreason) {
        this.cangetreason = cangetreason;
    }

    public String getCansumbitreason() {
        return cansumbitreason;
    }

    public void setCansumbitreason(String cansumbitreason) {
        this.cansumbitreason = cansumbitreason;
    }

    public String getCansumbitornot() {
        return cansumbitornot;
    }

    public void setCansumbitornot(String cansumbitornot) {
        this.cansumbitornot = cansumbitornot;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcardno() {
        return idcardno;
    }

    public void setIdcardno(String idcardno) {
        this.idcardno = idcardno;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getSalebegin() {
        return salebegin;
    }

    public void setSalebegin(double salebegin) {
        this.salebegin = salebegin;
    }

    public String getWebview() {
        return webview;
    }

    public void setWebview(String webview) {
        this.webview = webview;
    }

    public String getCangetornot() {
        return cangetornot;
    }

    public void setCangetornot(String cangetornot) {
        this.cangetornot = cangetornot;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no special objects such as file descriptors.
        return 0;
    }

    public InsuranceProduct() {
    }
    /**
     * Rebuilds a record in writeToParcel's order. If the count is 2, it reads two products through
     * this class's CREATOR, each re-entering this constructor, and only then reads this record's
     * own fields.
     */
    public InsuranceProduct(Parcel in) {
        int result_size = in.readInt();
        for (int i = 0; i < result_size; i++) {
            // The class loader lets readParcelable resolve the class name stored with each nested
            // product.
            InsuranceProduct financProduct = in.readParcelable(InsuranceProduct.class
                    .getClassLoader());
            resultData.add(financProduct);
        }
        // title is read first even though pic and id are declared before it; parcel order, not
        // declaration order, is what must match writeToParcel.
        title = ParcelUtils.readStringFromParcel(in);
        pic = ParcelUtils.readStringFromParcel(in);
        id = ParcelUtils.readStringFromParcel(in);
        account = ParcelUtils.readStringFromParcel(in);
        // Read as a double at the fifth field slot, matching the writeDouble call in
        // writeToParcel.
        salebegin = in.readDouble();
        webview = ParcelUtils.readStringFromParcel(in);
        cangetornot = ParcelUtils.readStringFromParcel(in);
        name = ParcelUtils.readStringFromParcel(in);
        idcardno = ParcelUtils.readStringFromParcel(in);
        phone = ParcelUtils.readStringFromParcel(in);
        cangetreason = ParcelUtils.readStringFromParcel(in);
        cansumbitornot = ParcelUtils.readStringFromParcel(in);
        cansumbitreason = ParcelUtils.readStringFromParcel(in);
    }

    /**
     * Returns the field itself, so a caller's additions show up in the next writeToParcel.
     */
    public Group<InsuranceProduct> getResultData() {
        return resultData;
    }

    public void setResultData(Group<InsuranceProduct> resultData) {
        this.resultData = resultData;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count goes ahead of the records so the constructor knows how many readParcelable
        // calls to make.
        if (resultData != null) {
            out.writeInt(resultData.size());
            for (InsuranceProduct finanproduct : resultData) {
                out.writeParcelable(finanproduct, flags);
            }
        }
        // The field order here mirrors the constructor line for line, from title to
        // cansumbitreason.
        ParcelUtils.writeStringToParcel(out, title);
        ParcelUtils.writeStringToParcel(out, pic);
        ParcelUtils.writeStringToParcel(out, id);
        ParcelUtils.writeStringToParcel(out, account);
        out.writeDouble(salebegin);
        ParcelUtils.writeStringToParcel(out, webview);
        ParcelUtils.writeStringToParcel(out, cangetornot);
        ParcelUtils.writeStringToParcel(out, name);
        ParcelUtils.writeStringToParcel(out, idcardno);
        ParcelUtils.writeStringToParcel(out, phone);
        ParcelUtils.writeStringToParcel(out, cangetreason);
        ParcelUtils.writeStringToParcel(out, cansumbitornot);
        ParcelUtils.writeStringToParcel(out, cansumbitreason);
    }

}
