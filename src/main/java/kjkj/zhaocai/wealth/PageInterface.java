/*
 * Callback through which a started page reports its result to its starter.
 */
package kjkj.zhaocai.wealth;

import android.os.Bundle;

public interface PageInterface {
	void onPagementResult(int requestCode,int resultCode, Bundle data);
}
