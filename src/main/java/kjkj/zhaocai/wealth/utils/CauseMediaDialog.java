/*
 * Dialog that applies the layout resource passed to its constructor inside onCreate, so the view
 * is built when the dialog is first shown rather than when it is constructed; the three-argument
 * form also applies a theme, and the one-argument form leaves layoutRes at 0.
 */
package kjkj.zhaocai.wealth.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CauseMediaDialog extends Dialog{
	Context context;
    int layoutRes;
    
    public CauseMediaDialog(Context context) {   
        super(context);   
        this.context = context;   
    }   
       
   public CauseMediaDialog(Context context, int theme, int resLayout) {   
        super(context, theme);   
        this.context = context;   
        this.layoutRes=resLayout;
    }   
       
     public CauseMediaDialog(Context context, int resLayout) {   
           super(context);   
           this.context = context;   
           this.layoutRes=resLayout;
       }   
    
       @Override   
       protected void onCreate(Bundle savedInstanceState) {   
           super.onCreate(savedInstanceState);   
           this.setContentView(layoutRes);   
       }   
}
