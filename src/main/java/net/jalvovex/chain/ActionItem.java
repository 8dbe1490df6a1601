package net.jalvovex.chain;

/**
 * One entry of a QuickAction menu: the id handed to the click listener and the title shown.
 */
public class ActionItem {
	/**
	 * Passed back unchanged on click; ids need not be unique, the position tells items apart.
	 */
	int actionId;
	String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}
}
