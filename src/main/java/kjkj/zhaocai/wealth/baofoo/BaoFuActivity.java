/*
 * Starts a payment order by running an OrderService with an amount, order number and return
 * address, then reports the outcome. The values come either from the four-argument constructor,
 * which uses another activity as context, or from the launching Intent in onCreate.
 * onActivityResult reads the pay_result extra and shows a matching Chinese message in a dialog.
 */
package kjkj.zhaocai.wealth.baofoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class BaoFuActivity extends Activity
{
	private Activity activity;
	private String jine;
	private String fanhuiaddress;
	private String dingdanhao;
	/**
	 * Does more than store fields: it at once runs an OrderService on the passed activity, so
	 * creating the object starts the order request.
	 */
	public BaoFuActivity(Activity activity,String jine,String dingdanhao,String fanhuiaddress){
		this.activity=activity;
		this.jine=jine;
		this.dingdanhao=dingdanhao;
		this.fanhuiaddress=fanhuiaddress;
		 OrderService service = new OrderService( activity,jine,dingdanhao,fanhuiaddress);
	     service.execute(new Integer[]{});
	}

	/** Started with the amount, order number and return address as extras; the pay screen's result comes back here. */
	public BaoFuActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra returns null for any of the three keys that is absent, and that null goes
		// straight into OrderService.
		Intent intent = getIntent();
		new OrderService(this, intent.getStringExtra("jine"), intent.getStringExtra("dingdanhao"),
				intent.getStringExtra("fanhuiaddress")).execute(new Integer[]{});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// A result without an Intent shows nothing.
    	if(data!=null){
        	Bundle bundle = data.getExtras();
             String result = bundle.getString("pay_result");
             String msg =  "";
             // The match ignores case, so "SUCCESS" counts as success; any other value leaves msg
             // empty and the dialog still appears with no text.
             if (result.equalsIgnoreCase("success"))
                 msg = "支付成功";
             else if (result.equalsIgnoreCase("fail"))
                 msg = "支付失败";
             else if (result.equalsIgnoreCase("cancel"))
                 msg = "支付已被取消";
             // AlertDialog's constructors are protected, so an empty anonymous subclass is what
             // lets this code call one directly.
             final AlertDialog dialog = new AlertDialog( this)
             {
             };
             dialog.setMessage(msg);
             dialog.show();
    	}
    	
        
    }
}
