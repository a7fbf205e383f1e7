/*
 * Carries the page class to build, its extras and its caller, which startPagementForResult copies
 * into the new page.
 */
package kjkj.zhaocai.wealth;

import android.os.Bundle;

public class PageIntent {
	Class<? extends PageSingle> openObject;
	Bundle extrasData;
	PageInterface callObject;
	
	public PageIntent(PageInterface callObject,Class<? extends PageSingle> openObject){
		this.callObject = callObject;
		this.openObject = openObject;
	}
	
	public void setExtras(Bundle bundle){
		this.extrasData = bundle;
	}
}
