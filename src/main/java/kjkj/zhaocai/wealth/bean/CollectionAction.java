/*
 * Stores and returns one JSON string under the key jsoncollect in the private preference file
 * collect.sp; until something is written, reads return "0".
 */
package kjkj.zhaocai.wealth.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class CollectionAction {
	private static final String NAME = "collect.sp";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public CollectionAction(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public String getJsonCollect(){
		return sp.getString("jsoncollect","0");
	}

	public void setJsonCollect(String jsoncollect) {
		// commit writes to disk before returning.
		editor.putString("jsoncollect",jsoncollect).commit();
	
	}



}
