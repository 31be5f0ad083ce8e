package cn.soltetro.protocol;

/**
 * Group header of the combined search results (type 19; type 25 = "more" of a group): the group
 * name and how many results the group has (resultCount).
 */
public class SearchAllHeaderData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public int resultCount = 0;

	public SearchAllHeaderData() {
		type = 19;
	}

	@Override
	public String getKey() {
		return "search_header_" + name;
	}
}
