/*
 * Holds one rate option; choose is stored as amount, is_select keeps the given flag and selected
 * starts false.
 */
package kjkj.zhaocai.wealth.tools;

public class RateData {
	
	public int id;
	public double amount;
	public String title;
	public boolean selected;
	public int is_select;

	public RateData(int id,double choose,String name,int isselect){
		this.id = id;
		this.amount = choose;
		this.title = name;
		this.is_select = isselect;
		this.selected = false;
	}
}
