package cn.soltetro.protocol;

/**
 * The "my favourite radios" cell of a recommendation grid (type 36); it shows without a corner
 * label.
 */
public class RadioCollectData extends RadioData {
	private static final long serialVersionUID = 1L;

	public RadioCollectData() {
		type = 36;
	}

	@Override
	public String getKey() {
		return "radio_collect";
	}
}
