/*
 * Holds the share popup content: the constructor inflates share_contentdialog into this frame, so
 * its views are children as soon as the object exists.
 */
package kjkj.zhaocai.wealth.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import kjkj.zhaocai.wealth.R;

public class ShareDialog extends FrameLayout {

    /**
     * 分享弹出窗口
     *
     * @param context
     */
    public ShareDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);//1. 获得界面布局填充器
        inflater.inflate(R.layout.share_contentdialog, this);//2. 使用布局填充器填充指定布局文件到当前view上
    }

}
