package cn.soltetro.protocol;

import java.io.Serializable;

/**
 * One sensitive-word rule of GetFilterKeyWords (GetFilterKeyWordsPage), a fastjson bean: text is
 * the word pattern, name the rule's name.
 */
public class LiveRoomFilterData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name = "";
	private String text = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
