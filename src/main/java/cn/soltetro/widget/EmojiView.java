/*
 * Shows a grid with one cell per SmileUtils emoji code plus a final delete cell, and edits the
 * PasteEditText given to setEditView. A tap on an emoji cell passes its code to insertSmiled,
 * which replaces the input's selection; a tap on the last cell removes the selection, or else the
 * code or character before the cursor. Taps do nothing until an input is set.
 */
package cn.soltetro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.privilin.cloudfm.R;
import cn.soltetro.utils.SmileUtils;

/**
 * Emoji panel under a message input (layout layout_emoji): a grid of the SmileUtils emoji and a
 * delete key. A tapped emoji is written into the input set with setEditView, at its cursor.
 */
public class EmojiView extends LinearLayout {
	private PasteEditText mEditView;
	private GridView mGrid;

	public EmojiView(Context context) {
		super(context);
		init(context);
	}

	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_emoji, this, true);
		mGrid = (GridView) findViewById(R.id.expression_gridview);
		mGrid.setAdapter(new EmojiAdapter());
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEmojiClick(position);
			}
		});
	}

	/** The input the picked emoji go into. */
	public void setEditView(PasteEditText edit) {
		mEditView = edit;
	}

	private void onEmojiClick(int position) {
		if (mEditView == null) {
			return;
		}
		// Positions 0 to EMOJI_CODES.length - 1 are emoji; the one extra cell the adapter adds, at
		// index EMOJI_CODES.length, is the delete key.
		if (position >= SmileUtils.EMOJI_CODES.length) {
			deleteBeforeCursor();
			return;
		}
		mEditView.insertSmiled(SmileUtils.EMOJI_CODES[position]);
	}

	/** The delete key: removes the selection, else the emoji code or character before the cursor. */
	private void deleteBeforeCursor() {
		Editable e = mEditView.getText();
		// Selection ends can be -1 when the input has no cursor, so both bounds are clamped to 0;
		// a selection from 3 to 7 then deletes four characters.
		int start = Math.max(0, Math.min(mEditView.getSelectionStart(), mEditView.getSelectionEnd()));
		int end = Math.max(0, Math.max(mEditView.getSelectionStart(), mEditView.getSelectionEnd()));
		if (end > start) {
			e.delete(start, end);
			return;
		}
		if (start == 0) {
			return;
		}
		String before = e.toString().substring(0, start);
		// One tap removes a whole code: a four-character code ending at the cursor is deleted from
		// start - 4 to start. When several codes match, the first in EMOJI_CODES wins.
		for (String code : SmileUtils.EMOJI_CODES) {
			if (before.endsWith(code)) {
				e.delete(start - code.length(), start);
				return;
			}
		}
		e.delete(start - 1, start);
	}

	private class EmojiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return SmileUtils.EMOJI_CODES.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < SmileUtils.EMOJI_CODES.length ? SmileUtils.EMOJI_CODES[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_expression,
						parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_expression);
			boolean del = position >= SmileUtils.EMOJI_CODES.length;
			// The delete cell gets its own image and description; other cells take EMOJI_RES at
			// the same position as their code, so the two arrays are read in step.
			iv.setImageResource(del ? R.drawable.emoji_delete : SmileUtils.EMOJI_RES[position]);
			iv.setContentDescription(del ? "删除" : SmileUtils.EMOJI_CODES[position]);
			return convertView;
		}
	}
}
