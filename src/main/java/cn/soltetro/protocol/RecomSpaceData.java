package cn.soltetro.protocol;

import android.view.View;

/**
 * Spacer row between recommendation rows; lineTop/lineBottom show its divider lines.
 */
public class RecomSpaceData extends RecomBaseData {
	private static final long serialVersionUID = 1L;

	public boolean lineTop = true;
	public boolean lineBottom = true;

	public RecomSpaceData() {
		this.type = RecomBaseData.TypeSpace;
	}

	@Override
	public void OnClick(View view) {
	}
}
