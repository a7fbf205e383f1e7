/*
 * Holds one record of home-screen fields and a list of further records of the same type in
 * resultData, and moves it between Android components as a Parcel. writeToParcel writes a count of
 * nested records first, then each nested HomeData, then four ints and fourteen strings in a fixed
 * order. The Parcel constructor reads the same slots in the same order, so a field added to one
 * method must be added at the same position in the other. Nested records go through
 * writeParcelable, so each carries its own nested count and fields. The recursion ends at records
 * whose group is empty or null.
 */
package kjkj.zhaocai.wealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kjkj.zhaocai.wealth.utils.ParcelUtils;

public class HomeData implements WealthBean, Parcelable {

    /**
     * The framework looks up this public static CREATOR to rebuild HomeData objects, including the
     * nested ones that readParcelable restores in the Parcel constructor.
     */
    public static final Parcelable.Creator<HomeData> CREATOR = new Parcelable.Creator<HomeData>() {
        @Override
        public HomeData createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must consume exactly the slots
            // writeToParcel produced.
            return new HomeData(in);
        }

        @Override
        public HomeData[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new HomeData[size];
        }
    };
    // service data
    private Group<HomeData> resultData = new Group<HomeData>();
    private String version;// apk版本号
    private String productname;// 产品名称 (首页）
    private String productrate; // 预期收益率 （首页）
    private String grouptitle; // 区域title
    private int updatecount;
    private int type;
    private int priority;

    private String groupproductname;// 产品名称
    private String groupproductschedule; // 产品进度
    private String groupproductrate; // 预期收益率
    private String webviewtitle;
    private String webviewpic;
    private String webviewlink;

    private String productid;
    private String apkUrl;

    private String productbeginsale;

    private String titleImage;

    /**
     * Parcelled as the fourth int, right after updatecount and before the first string.
     */
    private int needconfirmornot;

    public int getNeedconfirmornot() {
        return needconfirmornot;
    }

    public void setNeedconfirmornot(int needconfirmornot) {
        this.needconfirmornot = needconfirmornot;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getGroupproductname() {
        return groupproductname;
    }

    public void setGroupproductname(String groupproductname) {
        this.groupproductname = groupproductname;
    }

    public String getGroupproductschedule() {
        return groupproductschedule;
    }

    public void setGroupproductschedule(String groupproductschedule) {
        this.groupproductschedule = groupproductschedule;
    }

    public String getGroupproductrate() {
        return groupproductrate;
    }

    public void setGroupproductrate(String groupproductrate) {
        this.groupproductrate = groupproductrate;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public void setGrouptitle(String grouptitle) {
        this.grouptitle = grouptitle;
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

    public String getProductrate() {
        return productrate;
    }

    public void setProductrate(String productrate) {
        this.productrate = productrate;
    }

    public String getProductbeginsale() {
        return productbeginsale;
    }

    public void setProductbeginsale(String productbeginsale) {
        this.productbeginsale = productbeginsale;
    }

    public String getWebviewtitle() {
        return webviewtitle;
    }

    public void setWebviewtitle(String webviewtitle) {
        this.webviewtitle = webviewtitle;
    }

    public String getWebviewpic() {
        return webviewpic;
    }

    public void setWebviewpic(String webviewpic) {
        this.webviewpic = webviewpic;
    }

    public String getWebviewlink() {
        return webviewlink;
    }

    public void setWebviewlink(String webviewlink) {
        this.webviewlink = webviewlink;
    }

    public int getUpdatecount() {
        return updatecount;
    }

    public void setUpdatecount(int updatecount) {
        this.updatecount = updatecount;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the field itself, so a caller that adds to it changes what the next writeToParcel
     * writes.
     */
    public Group<HomeData> getResultData() {
        return resultData;
    }

    /**
     * Accepts null; writeToParcel then writes a count of 0, so a round trip yields an empty group
     * rather than null.
     */
    public void setResultData(Group<HomeData> resultData) {
        this.resultData = resultData;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no special objects such as file descriptors.
        return 0;
    }

    public HomeData() {
    }

    /**
     * Rebuilds a record in the exact order writeToParcel wrote it. If the count read first is 2,
     * the loop reads two nested records through the HomeData CREATOR, and each one re-enters this
     * constructor for its own count and fields before control returns here.
     */
    public HomeData(Parcel in) {
        // A record written with a null or empty group yields 0 here, and the loop below is
        // skipped.
        int result_size = in.readInt();
        for (int i = 0; i < result_size; i++) {
            // The HomeData class loader lets readParcelable resolve the class name stored with
            // each nested record.
            HomeData homeData = in.readParcelable(HomeData.class
                    .getClassLoader());
            resultData.add(homeData);
        }
        // Ints come before strings, in the order type, priority, updatecount, needconfirmornot,
        // matching writeToParcel.
        type = in.readInt();
        priority = in.readInt();
        updatecount = in.readInt();

        needconfirmornot = in.readInt();

        // Strings follow in the same fourteen-slot order writeToParcel uses; swapping two lines
        // here shifts every later value into the wrong field.
        version = ParcelUtils.readStringFromParcel(in);
        groupproductname = ParcelUtils.readStringFromParcel(in);
        groupproductschedule = ParcelUtils.readStringFromParcel(in);
        groupproductrate = ParcelUtils.readStringFromParcel(in);
        grouptitle = ParcelUtils.readStringFromParcel(in);

        productid = ParcelUtils.readStringFromParcel(in);
        productname = ParcelUtils.readStringFromParcel(in);
        productrate = ParcelUtils.readStringFromParcel(in);
        productbeginsale = ParcelUtils.readStringFromParcel(in);

        webviewtitle = ParcelUtils.readStringFromParcel(in);
        webviewpic = ParcelUtils.readStringFromParcel(in);
        webviewlink = ParcelUtils.readStringFromParcel(in);

        apkUrl = ParcelUtils.readStringFromParcel(in);

        titleImage = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null group still gets a count slot of 0, so the reader finds the ints where it expects
        // them.
        if (resultData != null) {
            out.writeInt(resultData.size());
            for (HomeData homedata : resultData) {
                // Each nested record writes its own class name and fields. A record with 3 nested
                // items that have none of their own therefore writes 3, followed by three full
                // records that each begin with 0.
                out.writeParcelable(homedata, flags);
            }
        } else {
            out.writeInt(0);
        }
        // The int block must match the constructor's order exactly: type, priority, updatecount,
        // then needconfirmornot.
        out.writeInt(type);
        out.writeInt(priority);
        out.writeInt(updatecount);

        out.writeInt(needconfirmornot);

        // The string order here is the contract with the Parcel constructor: version first,
        // titleImage last.
        ParcelUtils.writeStringToParcel(out, version);
        ParcelUtils.writeStringToParcel(out, groupproductname);
        ParcelUtils.writeStringToParcel(out, groupproductschedule);
        ParcelUtils.writeStringToParcel(out, groupproductrate);
        ParcelUtils.writeStringToParcel(out, grouptitle);

        ParcelUtils.writeStringToParcel(out, productid);
        ParcelUtils.writeStringToParcel(out, productname);
        ParcelUtils.writeStringToParcel(out, productrate);
        ParcelUtils.writeStringToParcel(out, productbeginsale);

        ParcelUtils.writeStringToParcel(out, webviewtitle);
        ParcelUtils.writeStringToParcel(out, webviewpic);
        ParcelUtils.writeStringToParcel(out, webviewlink);

        ParcelUtils.writeStringToParcel(out, apkUrl);

        ParcelUtils.writeStringToParcel(out, titleImage);
    }
}
