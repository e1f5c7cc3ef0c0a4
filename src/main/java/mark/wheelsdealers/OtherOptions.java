/*
 * Holds one name with a tick flag that the list can flip through setSelected.
 */
package mark.wheelsdealers;

/**
 * One of the stock's other options in the add-stock list: its name and whether it is ticked.
 */
public class OtherOptions {

	private String name;
	private boolean selected;

	public OtherOptions(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
