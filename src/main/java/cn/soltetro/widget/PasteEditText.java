package cn.soltetro.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.soltetro.utils.SmileUtils;

/**
 * Message input of the bullet and chat screens: an EditText whose pasted text shows its emoji
 * codes as pictures (SmileUtils), like the emoji picked in EmojiView.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = cm == null ? null : cm.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				if (text != null) {
					insertSmiled(text);
					return true;
				}
			}
		}
		return super.onTextContextMenuItem(id);
	}

	/** Replaces the selection with text, emoji codes drawn as pictures. */
	public void insertSmiled(CharSequence text) {
		Editable e = getText();
		int start = Math.min(getSelectionStart(), getSelectionEnd());
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		if (start < 0) {
			// No cursor yet: append.
			start = e.length();
			end = start;
		}
		e.replace(start, end, SmileUtils.getSmiledText(getContext(), text));
	}
}
