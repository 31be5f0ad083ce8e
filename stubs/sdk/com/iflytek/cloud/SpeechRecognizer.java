package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for the iFlytek speech SDK's dictation engine. No speech can be recognised here: a
 * session "hears" the text set with setSpokenText (or, when that is null, the system property
 * iflytek.standin.text) and hands the listener, on the main looper, the callbacks of a real
 * session: onBeginOfSpeech, a few onVolumeChanged, onEndOfSpeech, then the text as a dictation
 * result JSON ({"sn":1,"ls":false,"ws":[{"cw":[{"w":"…"}]}…]}) and a closing result with isLast
 * true. Empty text gives onError (no speech) instead. stopListening ends the listening part at
 * once; the results still follow, as with the real engine.
 */
public class SpeechRecognizer {
	/** System property read when no text was set with setSpokenText. */
	public static final String PROPERTY_SPOKEN_TEXT = "iflytek.standin.text";

	/** Error codes of the stand-in (the engine's own numbers for these cases). */
	private static final int ERROR_NO_INIT = 21001;
	private static final int ERROR_NO_MATCH = 10118;

	private static final int[] VOLUMES = {0, 6, 14, 25};
	private static final int STAGE_BEGIN = 0;
	private static final int STAGE_END = 1 + VOLUMES.length;
	private static final int STAGE_RESULT = STAGE_END + 1;
	private static final int STAGE_LAST = STAGE_RESULT + 1;

	private static volatile String sSpokenText;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private RecognizerListener mListener;
	private String mText;
	private int mSession = 0;
	private int mStage = -1;

	private SpeechRecognizer() {
	}

	/** What the next session hears; null falls back to the system property. */
	public static void setSpokenText(String text) {
		sSpokenText = text;
	}

	private static String spokenText() {
		String text = sSpokenText;
		if (text == null) {
			text = System.getProperty(PROPERTY_SPOKEN_TEXT);
		}
		return text == null ? "" : text;
	}

	/** A new engine; the listener hears (on the main looper) 0, or 21001 without SpeechUtility. */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			final int code = SpeechUtility.getUtility() != null ? 0 : ERROR_NO_INIT;
			recognizer.mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(code);
				}
			});
		}
		return recognizer;
	}

	/** Sets one parameter; a null value removes it, and key "params" with null clears all. */
	public boolean setParameter(String key, String value) {
		if (key == null) {
			return false;
		}
		if ("params".equals(key) && value == null) {
			mParams.clear();
		} else if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
		return true;
	}

	/** Starts a session (ending any running one); returns 0, or the error code it also reports. */
	public int startListening(RecognizerListener listener) {
		mSession++;
		mListener = listener;
		mText = spokenText();
		final int session = mSession;
		if (SpeechUtility.getUtility() == null) {
			mStage = -1;
			if (listener != null) {
				final RecognizerListener l = listener;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						l.onError(new SpeechError(ERROR_NO_INIT, "引擎未初始化"));
					}
				});
			}
			return ERROR_NO_INIT;
		}
		mStage = STAGE_BEGIN;
		postStep(session);
		return 0;
	}

	/** Stops listening: the session goes straight on to the end of speech and its results. */
	public void stopListening() {
		if (mStage >= STAGE_BEGIN && mStage < STAGE_END) {
			mStage = STAGE_END;
		}
	}

	/** Cancels the session: no more callbacks or results come from it. */
	public void cancel() {
		mSession++;
		mStage = -1;
	}

	/** Ends the engine: any session is cancelled and the listener is let go. */
	public boolean destroy() {
		cancel();
		mListener = null;
		return true;
	}

	private void postStep(final int session) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				step(session);
			}
		});
	}

	private void step(int session) {
		if (session != mSession || mStage < 0 || mListener == null) {
			return;
		}
		RecognizerListener l = mListener;
		int stage = mStage++;
		if (stage == STAGE_BEGIN) {
			l.onBeginOfSpeech();
		} else if (stage < STAGE_END) {
			l.onVolumeChanged(VOLUMES[stage - 1]);
		} else if (stage == STAGE_END) {
			if (mText.length() == 0) {
				mStage = -1;
				l.onEndOfSpeech();
				l.onError(new SpeechError(ERROR_NO_MATCH, "您好像没有说话哦"));
				return;
			}
			l.onEndOfSpeech();
		} else if (stage == STAGE_RESULT) {
			l.onResult(new RecognizerResult(resultJson(1, false, mText)), false);
		} else {
			mStage = -1;
			String last = "0".equals(mParams.get("asr_ptt")) ? "" : "。";
			l.onResult(new RecognizerResult(resultJson(2, true, last)), true);
			return;
		}
		if (session == mSession && mStage >= 0 && stage < STAGE_LAST) {
			postStep(session);
		}
	}

	/** The dictation result form: one ws entry per character, its best candidate in cw[0].w. */
	private static String resultJson(int sn, boolean isLast, String text) {
		try {
			JSONArray ws = new JSONArray();
			int i = 0;
			while (i < text.length()) {
				int end = text.offsetByCodePoints(i, 1);
				JSONObject cw = new JSONObject();
				cw.put("sc", 0);
				cw.put("w", text.substring(i, end));
				JSONObject word = new JSONObject();
				word.put("bg", 0);
				word.put("cw", new JSONArray().put(cw));
				ws.put(word);
				i = end;
			}
			JSONObject result = new JSONObject();
			result.put("sn", sn);
			result.put("ls", isLast);
			result.put("bg", 0);
			result.put("ed", 0);
			result.put("ws", ws);
			return result.toString();
		} catch (JSONException e) {
			return "{\"sn\":" + sn + ",\"ls\":" + isLast + ",\"ws\":[]}";
		}
	}
}
