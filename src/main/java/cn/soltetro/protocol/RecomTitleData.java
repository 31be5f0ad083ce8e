package cn.soltetro.protocol;

/**
 * Section title row of recommendation lists (type TypeTitle): the same title, special id and
 * shortcut as the search page's title row, which it extends.
 */
public class RecomTitleData extends RecomTitleData_Search {
	private static final long serialVersionUID = 1L;

	public RecomTitleData() {
		this.type = RecomBaseData.TypeTitle;
	}
}
