/*
 * Dialog whose content layout is picked by the caller: the constructors store a layout resource
 * id, and onCreate passes it to setContentView when the dialog is first created.
 */
package kjkj.zhaocai.wealth.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CauseMediaDialog extends Dialog {
    Context context;
    int layoutRes;

    /**
     * This constructor leaves layoutRes at its default 0, which onCreate still passes to
     * setContentView.
     */
    public CauseMediaDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public CauseMediaDialog(Context context, int resLayout)
    {
        super(context);
        this.context = context;
        layoutRes=resLayout;
    }

    public CauseMediaDialog(Context context, int theme,int resLayout)
    {
        super(context, theme);
        this.context = context;
        layoutRes=resLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
    }
}
