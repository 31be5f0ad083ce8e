package cn.soltetro.protocol;

/**
 * The "my favourite albums" cell of a recommendation grid (type 35); it shows without a corner
 * label.
 */
public class AlbumCollectData extends AlbumData {
	private static final long serialVersionUID = 1L;

	public AlbumCollectData() {
		type = 35;
	}

	@Override
	public String getKey() {
		return "album_collect";
	}
}
