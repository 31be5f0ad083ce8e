package cn.soltetro.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.privilin.cloudfm.R;

/**
 * The app's emoji: text codes such as "[微笑]" shown as small pictures. getSmiledText turns the
 * codes in a text into image spans (bullet comments, chat messages, DJ posts); the emoji panel
 * (widget.EmojiView) inserts them.
 */
public class SmileUtils {
	/** The emoji codes, in the order of the panel. */
	public static final String[] EMOJI_CODES = { "[微笑]", "[大笑]", "[害羞]", "[调皮]", "[惊讶]",
			"[难过]", "[大哭]", "[生气]", "[得意]", "[疑问]", "[再见]", "[晕]", "[鼓掌]", "[赞]",
			"[握手]", "[爱心]", "[心碎]", "[玫瑰]", "[礼物]", "[太阳]" };
	/** The picture of each code. */
	public static final int[] EMOJI_RES = { R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3,
			R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8,
			R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13,
			R.drawable.ee_14, R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18,
			R.drawable.ee_19, R.drawable.ee_20 };

	/** Size of an emoji in text, in dp. */
	private static final int EMOJI_DP = 20;

	/**
	 * The text as a SpannableString with each emoji code drawn as its picture; "" for null.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		addSmiles(context, span);
		return span;
	}

	/** Puts the pictures over the emoji codes of spannable; true when any was found. */
	public static boolean addSmiles(Context context, Spannable spannable) {
		if (context == null || spannable == null || spannable.length() == 0) {
			return false;
		}
		String s = spannable.toString();
		int size = (int) (EMOJI_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		boolean found = false;
		for (int i = 0; i < EMOJI_CODES.length; i++) {
			String code = EMOJI_CODES[i];
			int from = s.indexOf(code);
			while (from >= 0) {
				int end = from + code.length();
				if (!hasImageSpan(spannable, from, end)) {
					Drawable d = context.getResources().getDrawable(EMOJI_RES[i]);
					d.setBounds(0, 0, size, size);
					spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), from, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					found = true;
				}
				from = s.indexOf(code, end);
			}
		}
		return found;
	}

	/** True when text is one of the emoji codes. */
	public static boolean containsKey(String text) {
		for (String code : EMOJI_CODES) {
			if (code.equals(text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasImageSpan(Spannable spannable, int start, int end) {
		ImageSpan[] spans = spannable.getSpans(start, end, ImageSpan.class);
		for (ImageSpan sp : spans) {
			if (spannable.getSpanStart(sp) >= start && spannable.getSpanEnd(sp) <= end) {
				return true;
			}
		}
		return false;
	}
}
