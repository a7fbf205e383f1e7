/*
 * Declares how the app builds HTTP requests and connections and runs them. A request can be a raw
 * HttpURLConnection or an Apache HttpGet or HttpPost built from name-value pairs.
 */
package kjkj.zhaocai.wealth.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import kjkj.zhaocai.wealth.bean.WealthBean;
import kjkj.zhaocai.wealth.exception.WealthCredentialsException;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.paser.Parser;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

public interface HttpApi {

	public HttpURLConnection	createHttpURLConnection( URL url ) throws IOException;
	
	public HttpURLConnection	createHttpURLConnectionPost( URL url, String url_path ) throws IOException;

	public HttpPost createHttpPost( String url, String url_path );
	
	public HttpPost createHttpPost( String url, NameValuePair... nameValuePairs );

	public HttpGet createHttpGet( String url, NameValuePair... nameValuePairs );

	/**
	 * Returns the response body as a raw String; failures are reported through the checked
	 * credential, parse and general exceptions.
	 */
	public String doHttpPost( String url, NameValuePair... nameValuePairs ) throws WealthCredentialsException,
		WealthParseException, WealthException, IOException;

	/**
	 * Runs any prepared request and turns the response into a WealthBean through the given parser.
	 */
	public WealthBean doHttpRequest( HttpRequestBase httpRequest	,Parser<? extends WealthBean> parser, int temp ) throws WealthCredentialsException,
		WealthParseException, WealthException, IOException, JSONException;
}
