/*
 * Pairs a scale id with its string value, both fixed once it is built.
 */
package kjkj.zhaocai.wealth.tools;

public class ScaleObject {
	public final int scaleId;
	public final String scaleValue;
	public ScaleObject(int scaleId,String scaleValue){
		this.scaleId = scaleId;
		this.scaleValue = scaleValue;
	}
}
