/*
 * Holds a selectable type entry: its id, its display name and whether it is selected.
 */
package kjkj.zhaocai.wealth.tools;

public class ItemObject {
	public boolean isSelect;
	public String typeName ;
	public int typeId ;
	public ItemObject(int typeId, String typeName, boolean isSelect) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.isSelect = isSelect;
	}
}
