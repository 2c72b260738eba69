/*
 * Snapshot of one browse level, kept on BrowseCanvas's history stack. save copies the category id,
 * the list selection and the search text from the canvas. restore writes back the category and
 * text, and getSavedSelection lets the canvas reselect the row itself.
 */
package prilavel.com;

final class BrowseState
{
	private final BrowseCanvas owner;
	private int selectedIndex;
	private int currentCategoryId;
	private byte searchInput[];
	
	public BrowseState(BrowseCanvas owner)
	{
		this.selectedIndex = 0;
		this.owner = owner;
		
	}
	
	public final void save()
	{
		this.currentCategoryId = BrowseCanvas.getCurrentCategoryId(this.owner);
		this.selectedIndex = BrowseCanvas.getOptionList(this.owner).getSelectedIndex();
		this.searchInput = BrowseCanvas.getInputText(this.owner);
	}
	
	public final void restore()
	{
		BrowseCanvas.setCurrentCategoryId(this.owner, this.currentCategoryId);
		BrowseCanvas.setInputText(this.owner, this.searchInput);
	}
	
	public final int getSavedSelection()
	{
		return this.selectedIndex;
	}
}
