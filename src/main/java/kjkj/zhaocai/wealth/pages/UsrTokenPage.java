/*
 * Base class for pages that must ask the server about the user's login and account state before
 * acting. startCheckToken posts the stored id and token, decodes the reply into a LoginStatus and
 * passes it, with the caller's actionid, to checkTokenResult, which each subclass implements.
 */
package kjkj.zhaocai.wealth.pages;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONObject;

public abstract class UsrTokenPage extends PageSingle{
	
	public void startCheckToken(final int actionid){
		JSONObject json = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// With no logged-in user, empty strings are sent, so the request still goes out and
			// the subclass still gets a callback.
			json.put("userid", user==null ? "" : user.getUserId());
			json.put("token", user==null ? "" : user.getUserToken());
		}catch (Exception e) {
			e.printStackTrace();
		}	
		HttpRequest.getInstance().executePost(true, "https://www.example/xinbanceshibaofu/cheakon.php", json, 
		new HttpRequest.ResultListener() {
			
			@Override
			public void onRightResult(String response) {
				LoginStatus status = null;	
				// All seven fields must be present and parse; if any is missing or the decode
				// fails, status stays null.
				try {
					JSONObject  result = new JSONObject(response);
					String safejson   = (String) result.get("safejson");
					safejson = SafeEncode.decodeZhaocai(safejson);
					JSONObject getData = new JSONObject(safejson);
					
					int	 loginornot      =getData.getInt("loginornot");		
					int	 phoneornot  =getData.getInt("phoneornot");	
					int	 safecodeornot =getData.getInt("safecodeornot");
					int	 idcardornot    =getData.getInt("idcardornot");		
					int  haverightornot =getData.getInt("haverightornot");		
					double	 balancemyzhaocai	=getData.getDouble("balancemyzhaocai");
					int		 balancebank	=getData.getInt("balancebank");
					
					status = new LoginStatus(loginornot, phoneornot, safecodeornot, idcardornot, haverightornot, balancemyzhaocai, balancebank);
				}catch (Exception e) {
				}
				// A null status means network failure or a bad reply, and the subclass must handle
				// it; actionid comes back unchanged so one page can run several checks.
				checkTokenResult(actionid, status);
			}
			
			@Override
			public void onErrorResult(String errorMsg) {
				checkTokenResult(actionid, null);
			}
		});
	}
	
	public abstract void checkTokenResult(int actionid, LoginStatus loginstatus);
	
}
