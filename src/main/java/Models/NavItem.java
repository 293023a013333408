package Models;

/**
 * One row of the drawer of TabSliderMenu.
 */
public class NavItem {

	private String title;

	public NavItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
