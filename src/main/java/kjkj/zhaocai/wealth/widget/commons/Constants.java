/*
 * Shared text for the share and download screens, plus a helper that renders a view to a bitmap.
 * The per-channel share texts are built at class load by joining a fixed prefix to the share link.
 */
package kjkj.zhaocai.wealth.widget.commons;

import android.graphics.Bitmap;
import android.view.View;

public class Constants {
	public static final String DESCRIPTOR = "com.umeng.share";

    //下载文件存放目录
    public static final String saveFileName = "download";

    //点击下载的网页
    public static final String DOWNLOADING_URL_UM = "http://download.example/xiazaiceshi.php";
    //分享链接
    public static final String KEJIAKEJI_URL_UM = "http://l.mob.com/yEwUz";

    public static final String App_zhaocai = "招财";

    public static final String LOADING_DIALOG = "加载中...";

    //分享title content
    public static final String CONTENT_TITLE = "示例公司招财";
    /**
     * The link is joined straight onto the text with no space, so the message ends with the link.
     */
    public static final String WEIXIN_CONTENT = "示例公司招财，微信" + KEJIAKEJI_URL_UM;
    public static final String WEIXIN_CIRCLE_CONTENT = "示例公司招财，朋友圈" + KEJIAKEJI_URL_UM;
    public static final String QQ_CONTENT = "示例公司招财， QQ" + KEJIAKEJI_URL_UM;
    public static final String QQ_ZONE_CONTENT = "示例公司招财， QZone" + KEJIAKEJI_URL_UM;
    public static final String SMS_CONTENT = "示例公司招财，短信" + KEJIAKEJI_URL_UM;
    public static final String EMAIL_CONTENT = "示例公司招财，email" + KEJIAKEJI_URL_UM;
    public static final String TENCENT_WB_CONTENT = "示例公司招财，腾讯微博" + KEJIAKEJI_URL_UM;
    public static final String SINA_CONTENT = "示例公司招财，新浪微博" + KEJIAKEJI_URL_UM;

    /**
     * The view is measured with an unconstrained spec and size 0, so it takes whatever size it
     * asks for. It is then laid out from (0,0) at that measured size. Measuring has to come first,
     * because layout reads getMeasuredWidth and getMeasuredHeight. The bitmap returned is the
     * view's own drawing cache, built after layout.
     */
    public static Bitmap convertViewToBitmap(View view) {
        //使View调用onLayout方法，使得View的大小被确定
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view
                .getMeasuredHeight());
        //允许view使用缓存 并通过getDrawingCache()获得缓存进行bitmap的创建
        view.buildDrawingCache();
        //创建bitmap
        return view.getDrawingCache();
    }
}
