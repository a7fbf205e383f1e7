/*
 * Holds one envelope option; the constructor stores choose as amount and its amount argument as
 * buyamount, and starts unselected.
 */
package kjkj.zhaocai.wealth.tools;

public class EnvelopeData {
	
	public final int id;
	public final int amount;
	public final int buyamount;
	public final String title;
	public final int isselect;
	public boolean selected;
	
	
	public EnvelopeData(int id,int choose,int amount,String name,int isselect){
		this.id = id;
		this.amount = choose;
		this.buyamount = amount;
		this.title = name;
		this.isselect = isselect;
		this.selected = false;
	}
}
