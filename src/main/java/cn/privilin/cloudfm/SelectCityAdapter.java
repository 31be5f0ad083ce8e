package cn.privilin.cloudfm;

/**
 * Holder type of the pick-from-list search (LayoutSearch): an entry's shown text and the string
 * typed text is matched against.
 */
public class SelectCityAdapter {

	public static class dataHolder {
		public String text = "";
		/** What a search matches; the shown text unless set otherwise. */
		public String searchStr;

		public String getSearchStr() {
			return searchStr != null ? searchStr : (text != null ? text : "");
		}
	}
}
