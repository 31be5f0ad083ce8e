package cn.soltetro.utils;

/**
 * Holds the list URLs that the server config hands out (recommend pages, category root, play
 * pages). Empty until the config is parsed; an empty URL means the page's default endpoint.
 */
public class ConfigUrlData {
	private static ConfigUrlData gInstance = null;

	private String m_recommend_page_list = "";
	private String m_category_root = "";
	private String m_play_pages = "";

	public static synchronized ConfigUrlData getInstance() {
		if (gInstance == null) {
			gInstance = new ConfigUrlData();
		}
		return gInstance;
	}

	public String getM_recommend_page_list() {
		return m_recommend_page_list;
	}

	public void setM_recommend_page_list(String url) {
		m_recommend_page_list = url == null ? "" : url;
	}

	public String getM_category_root() {
		return m_category_root;
	}

	public void setM_category_root(String url) {
		m_category_root = url == null ? "" : url;
	}

	public String getM_play_pages() {
		return m_play_pages;
	}

	public void setM_play_pages(String url) {
		m_play_pages = url == null ? "" : url;
	}
}
