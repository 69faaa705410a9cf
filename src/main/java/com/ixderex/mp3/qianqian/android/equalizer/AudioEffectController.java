/*
 * Keeps Android audio effect objects (equalizer, bass boost, virtualizer, preset reverb) per audio
 * session in static maps and applies settings stored in SharedPreferences to them. openEffect
 * creates or reuses the equalizer, virtualizer and bass boost for a session and applies stored
 * settings in that order, stopping at the first failure; closeEffect removes and releases whatever
 * effects exist for the session. The Save methods write settings to preferences, and setEqualizer,
 * setVirtualizer, setBassBoost and SetEqualizerPresetOrUserTune read the same keys back, so key
 * names must stay in step between writers and readers. Preset names and the user-tune index are
 * cached in static fields shared by all sessions, filled from the first equalizer that reports
 * presets.
 */
package com.ixderex.mp3.qianqian.android.equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.R;

import java.util.HashMap;

/**
 * All members are static, so every caller shares the same effect maps and preset cache regardless
 * of which Context or preferences file it passes.
 */
public class AudioEffectController {
	private static final String LOGTAG = "AudioEffectControl";
	
	// Effect objects, keyed by audio session ID
	private static final HashMap<Integer, Equalizer> mEqualizerObjMap = new HashMap<Integer, Equalizer>();
	/**
	 * Each map holds at most one effect per session; entries are added by the create methods (and
	 * by getPresetReverbObj) and removed only by closeEffect.
	 */
	private static final HashMap<Integer, BassBoost> mBassBoostObjMap = new HashMap<Integer, BassBoost>();
	private static final HashMap<Integer, Virtualizer> mVirtulizerObjMap = new HashMap<Integer, Virtualizer>();
	private static final HashMap<Integer, PresetReverb> mPresetReverbObjMap = new HashMap<Integer, PresetReverb>();
	
	// cached preset names of the equalizer
	private static String[] mEqualizerPresetName = null;
	/**
	 * -1 means not yet set; setEqualizer sets it once to the preset count of the first equalizer
	 * it sees, which is the index that SetEqualizerPresetOrUserTune treats as the user tune.
	 */
	private static int mEqualizerUserTuneIndex = -1;
	
	/**
	 * Returns false on invalid arguments or if any effect cannot be created or configured; effects
	 * created before such a failure stay in the maps until closeEffect is called for the session.
	 */
	public static boolean openEffect(Context context, String packageName,
			int sessionID) {
		if (context == null || packageName == null || sessionID < 0) {
			Log.e(LOGTAG, "openEffect: wrong param");
			return false;
		}

		SharedPreferences sharedPre = context.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		// The editor is requested only as part of this null check and is not kept.
		if (sharedPre == null || sharedPre.edit() == null) {
			return false;
		}

		// Fixed to true, so the stored global_enable flag is not read here; each effect follows
		// its own stored enable flag instead.
		boolean globalEnable = true;
		if (!setEqualizer(context, sharedPre, sessionID, globalEnable)) {
			Log.e(LOGTAG, "openEffect: can't set equalizer effect");
			return false;
		}

		if (!setVirtualizer(context, sharedPre, sessionID, globalEnable)) {
			Log.e(LOGTAG, "openEffect: can't set virtualizer effect");
			return false;
		}

		if (!setBassBoost(context, sharedPre, sessionID, globalEnable)) {
			Log.e(LOGTAG, "openEffect: can't set bassboost effect");
			return false;
		}

		Log.d(LOGTAG, "openEffect: success !!! package: " + packageName
				+ ", session ID: " + sessionID);
		return true;
	}

	/**
	 * Returns true for any valid arguments, even when the session had no effects; each object is
	 * removed from its map before release so the map never keeps a released effect.
	 */
	public static boolean closeEffect(Context context, String packageName,
			int sessionID) {
		if (context == null || packageName == null || sessionID < 0) {
			Log.e(LOGTAG, "closeEffect: wrong param");
			return false;
		}

		Integer sessionInteger = Integer.valueOf(sessionID);
		
		Equalizer mEqualizer = mEqualizerObjMap.remove(sessionInteger);
		if (mEqualizer != null) {
			Log.d(LOGTAG, "close equalizer object, session ID: " + sessionID);
			mEqualizer.release();
		} else {
			Log.w(LOGTAG, "there is no equalizer object, session ID: " + sessionID);
		}
		
		Virtualizer mVirtualizer = mVirtulizerObjMap.remove(sessionInteger);
		if (mVirtualizer != null) {
			Log.d(LOGTAG, "close virtualizer object, session ID: " + sessionID);
			mVirtualizer.release();
		} else {
			Log.w(LOGTAG, "there is no virtualizer object, session ID: " + sessionID);
		}
		
		BassBoost mBassBoost = mBassBoostObjMap.remove(sessionInteger);
		if (mBassBoost != null) {
			Log.d(LOGTAG, "close bassboost object, session ID: " + sessionID);
			mBassBoost.release();
		} else {
			Log.w(LOGTAG, "there is no bassboost object, session ID: " + sessionID);
		}
		
		// A missing reverb is not logged, because openEffect does not create one; only
		// getPresetReverbObj does.
		PresetReverb mPresetReverb = mPresetReverbObjMap.remove(sessionInteger);
		if (mPresetReverb != null) {
			Log.d(LOGTAG, "close presetreverb object, session ID: " + sessionID);
			mPresetReverb.release();
		}

		Log.d(LOGTAG, "closeEffect: success !!! package: " + packageName
				+ ", session ID: " + sessionID);
		return true;
	}

	/**
	 * Reuses the session's virtualizer or creates one, then either applies stored settings
	 * (globalEnable true) or disables it. Returns false only on bad arguments or when creation
	 * fails.
	 */
	public static boolean setVirtualizer(Context context,
			SharedPreferences sharedPre, int sessionID, boolean globalEnable) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "setVirtualizer: wrong param");
			return false;
		}

		sharedPre.edit();
		Log.d(LOGTAG, "setVirtualizer, sessionID: " + sessionID
				+ ", globalEnable: " + globalEnable);

		Virtualizer mVirtualizer = getVirtualizerObj(sessionID);
		if (mVirtualizer == null) {
			mVirtualizer = createVirtualizerObj(sessionID);
		}
		if (mVirtualizer == null) {
			Log.e(LOGTAG, "setVirtualizer: can't create the virtualizer object");
			return false;
		}

		if (globalEnable) {
			boolean virtualizerEnable = sharedPre.getBoolean(context.getString(R.string.virtualizer_enable), true);
			// 800 is used when no strength has been saved yet; SaveVirtualizerParam writes this
			// key.
			int virtualizerStrength = sharedPre.getInt(context.getString(R.string.virtualizer_strength), 800);
			
			mVirtualizer.setEnabled(virtualizerEnable);
			// Strength is set only when enabled, so a disabled virtualizer keeps whatever strength
			// it had. The int is cast to short, so a stored 70000 would wrap to 4464.
			if (virtualizerEnable) {
				mVirtualizer.setStrength((short) virtualizerStrength);
			}
		} else {
			mVirtualizer.setEnabled(false);
		}

		return true;
	}
	
	/**
	 * Lookup only: returns null when the session has no virtualizer and never creates one.
	 */
	public static Virtualizer getVirtualizerObj(int sessionID) {
		if (sessionID < 0) {
			return null;
		}
		
		Integer sessionInteger = Integer.valueOf(sessionID);
		if (!mVirtulizerObjMap.containsKey(sessionInteger)) {
			return null;
		}

		return mVirtulizerObjMap.get(sessionInteger);
	}

	/**
	 * Creates with priority 0 and stores the object only after the constructor succeeds, so a
	 * failed creation leaves the map unchanged. The first three catches are subclasses of
	 * RuntimeException, listed separately only to share the same log-and-return-null handling.
	 */
	public static Virtualizer createVirtualizerObj(int sessionID) {
		if (sessionID < 0) {
			return null;
		}
		
		Integer sessionInteger = Integer.valueOf(sessionID);
		Virtualizer mVirtualizer;
		try {
			Log.d(LOGTAG, "createVirtualizerObj, create new virtualizer object, sessionID: " + sessionID);
			mVirtualizer = new Virtualizer(0, sessionID);	
			mVirtulizerObjMap.put(sessionInteger, mVirtualizer);
		} catch (IllegalStateException se) {
			Log.e(LOGTAG, "Virtualizer: " + se.toString());
			return null;
		} catch (IllegalArgumentException ae) {
			Log.e(LOGTAG, "Virtualizer: " + ae.toString());
			return null;
		} catch (UnsupportedOperationException uoe) {
			Log.e(LOGTAG, "Virtualizer: " + uoe.toString());
			return null;
		} catch (RuntimeException re) {
			Log.e(LOGTAG, "Virtualizer: " + re.toString());
			return null;
		}
		return mVirtualizer;
	}
	
	/**
	 * Same flow as setVirtualizer, with bass boost keys and a default strength of 600 when none
	 * has been saved.
	 */
	public static boolean setBassBoost(Context context,
			SharedPreferences sharedPre, int sessionID, boolean globalEnable) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "setBassBoost: wrong param");
			return false;
		}

		sharedPre.edit();
		Log.d(LOGTAG, "setBassBoost, sessionID: " + sessionID
				+ ", globalEnable: " + globalEnable);

		BassBoost mBassBoost = getBassBoostObj(sessionID);
		if (mBassBoost == null) {
			mBassBoost = createBassBoostObj(sessionID);
		}
		if (mBassBoost == null) {
			Log.e(LOGTAG, "setBassBoost: can't create the bassboost object");
			return false;
		}

		if (globalEnable) {
			boolean bassBoostEnable = sharedPre.getBoolean(context.getString(R.string.bassboost_enable), true);
			int bassBoostStrength = sharedPre.getInt(context.getString(R.string.bassboost_strength), 600);
			
			mBassBoost.setEnabled(bassBoostEnable);
			if (bassBoostEnable) {
				// Cast to short as in setVirtualizer; strength is applied only while bass boost is
				// enabled.
				mBassBoost.setStrength((short) bassBoostStrength);
			}
		} else {
			mBassBoost.setEnabled(false);
		}

		return true;
	}
	
	/**
	 * Lookup only: returns null when the session has no bass boost and never creates one.
	 */
	public static BassBoost getBassBoostObj(int sessionID) {
		if (sessionID < 0) {
			return null;
		}
		
		Integer sessionInteger = Integer.valueOf(sessionID);
		if (!mBassBoostObjMap.containsKey(sessionInteger)) {
			return null;
		}

		return mBassBoostObjMap.get(sessionInteger);
	}

	/**
	 * Creates with priority 0; the map is written only after the constructor succeeds, and any
	 * runtime failure yields null with nothing stored.
	 */
	public static BassBoost createBassBoostObj(int sessionID) {
		if (sessionID < 0) {
			return null;
		}
		
		Integer sessionInteger = Integer.valueOf(sessionID);
		BassBoost mBassBoost = null;
			try {
				Log.d(LOGTAG, "createBassBoostObj, create new bassboost object, sessionID: " + sessionID);
				mBassBoost = new BassBoost(0, sessionID);
				mBassBoostObjMap.put(sessionInteger, mBassBoost);
			} catch (IllegalStateException se) {
				Log.e(LOGTAG, "BassBoost: " + se.toString());
				return null;
			} catch (IllegalArgumentException ae) {
				Log.e(LOGTAG, "BassBoost: " + ae.toString());
				return null;
			} catch (UnsupportedOperationException uoe) {
				Log.e(LOGTAG, "BassBoost: " + uoe.toString());
				return null;
			} catch (RuntimeException re) {
				Log.e(LOGTAG, "BassBoost: " + re.toString());
				return null;
			}
		return mBassBoost;
	}
	
	/**
	 * Reuses or creates the session equalizer, fills the shared preset-name cache and user-tune
	 * index on first use, then applies either a stored preset or stored band gains. Returns false
	 * only on bad arguments or when creation fails.
	 */
	public static boolean setEqualizer(Context context,
			SharedPreferences sharedPre, int sessionID, boolean globalEnable) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "setEqualizer: wrong param");
			return false;
		}

		sharedPre.edit();

		Log.d(LOGTAG, "setEqualizer, sessionID: " + sessionID
				+ ", globalEnable: " + globalEnable);

		Equalizer mEqualizer = getEqualizerObj(sessionID);
		if (mEqualizer == null) {
			mEqualizer = createEqualizerObj(sessionID);
		}
		if (mEqualizer == null) {
			Log.e(LOGTAG, "setEqualizer: can't create the bassboost object");
			return false;
		}

		// cache the preset names once
		if (mEqualizerPresetName == null && mEqualizer.getNumberOfPresets() > 0) {
			// The cache is built from whichever session first reaches this point and is then used
			// for every session.
			mEqualizerPresetName = new String[mEqualizer.getNumberOfPresets()];
			// list all the preset name.
			for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
				mEqualizerPresetName[i] = mEqualizer.getPresetName(i);
				Log.d(LOGTAG, "Equalizer preset, index: " + i + " , name: " + mEqualizerPresetName[i] );
			}
		}
		// Set only once; later equalizers with a different preset count do not change it.
		if (mEqualizerUserTuneIndex < 0) {
			mEqualizerUserTuneIndex = mEqualizer.getNumberOfPresets();
		}
		

		if (globalEnable) {
			boolean equalizerEnable = sharedPre.getBoolean(context.getString(R.string.equalizer_enable), true);
	            boolean equalizerUsePreset = sharedPre.getBoolean(context.getString(R.string.equalizer_use_preset), false);
			// Defaults to preset 0 and user tune (use_preset false) when nothing has been saved.
			int equalizerPresetIndex = sharedPre.getInt(context.getString(R.string.equalizer_preset_index), 0);			

			// only five bands are expected
			if (mEqualizer.getNumberOfBands() != 5) {
				Log.e(LOGTAG, "setEqualizer: wrong equalizer number");
			}

			mEqualizer.setEnabled(equalizerEnable);
			// Two values, minimum and maximum band level in millibels, used to reject stored gains
			// outside the device range.
			short[] mGainRange = mEqualizer.getBandLevelRange();
			if (equalizerEnable) {
				if (equalizerUsePreset) {
					// An index at or above the preset count is skipped and the equalizer keeps its
					// current settings.
					if (equalizerPresetIndex < mEqualizer.getNumberOfPresets()) {
						Log.d(LOGTAG, "setEqualizer: use the preset, name: " + mEqualizer.getPresetName((short)equalizerPresetIndex));
						mEqualizer.usePreset((short) equalizerPresetIndex);
					}
				} else {
					int[] equalizer_gain = new int[5];
					// With 10 bands only bands 0 to 4 are set; with 3 bands only 0 to 2. Keys are
					// the equalizer_band string plus "_" and the index, matching
					// SaveEqualizerParam.
					for (int i = 0; i < 5 && i < mEqualizer.getNumberOfBands(); i++) {
						equalizer_gain[i] = sharedPre.getInt(context.getString(R.string.equalizer_band) + "_" + i, 0);
						// An out-of-range gain is reset to 0 before use; for example, with range
						// -1500 to 1500, a stored 2000 is applied as 0. A band with no saved value
						// also gets 0.
						if (equalizer_gain[i] < mGainRange[0] ||
							equalizer_gain[i] > mGainRange[1] ) {
							// load wrong gain param, set default.
							equalizer_gain[i] = 0;
							mEqualizer.setBandLevel((short) i, (short)equalizer_gain[i]);
						} else {
							mEqualizer.setBandLevel((short) i, (short)equalizer_gain[i]);
						}						
					}
				}
			}
		} else {
			mEqualizer.setEnabled(false);
		}

		return true;
	}

	/**
	 * Lookup only: returns null when the session has no equalizer and never creates one.
	 */
	public static Equalizer getEqualizerObj(int sessionID) {
		if (sessionID < 0) {
			return null;
		}
		
		Integer sessionInteger = Integer.valueOf(sessionID);
		if (!mEqualizerObjMap.containsKey(sessionInteger)) {
			return null;
		}

		return mEqualizerObjMap.get(sessionInteger);
	}
	
	/**
	 * Creates with priority 0; on any runtime failure nothing is stored and null is returned.
	 */
	public static Equalizer createEqualizerObj(int sessionID) {
		if (sessionID < 0) {
			return null;
		}
		
		Integer sessionInteger = Integer.valueOf(sessionID);
		Equalizer mEqualizer;
		try {
			Log.d(LOGTAG, "createEqualizerObj, create new equalizer object, sessionID: " + sessionID);
			mEqualizer = new Equalizer(0, sessionID);
			mEqualizerObjMap.put(sessionInteger, mEqualizer);
		} catch (IllegalStateException se) {
			Log.e(LOGTAG, "Equalizer: " + se.toString());
			return null;
		} catch (IllegalArgumentException ae) {
			Log.e(LOGTAG, "Equalizer: " + ae.toString());
			return null;
		} catch (UnsupportedOperationException uoe) {
			Log.e(LOGTAG, "Equalizer: " + uoe.toString());
			return null;
		} catch (RuntimeException re) {
			Log.e(LOGTAG, "Equalizer: " + re.toString());
			return null;
		}
		return mEqualizer;
	}
	
	/**
	 * Unlike the other getters this creates the effect on a miss, so it is the only path that adds
	 * reverb entries; no settings are applied to it.
	 */
	public static PresetReverb getPresetReverbObj(int sessionID) {
		if (sessionID < 0) {
			return null;
		}
		
		Integer sessionInteger = Integer.valueOf(sessionID);
		PresetReverb mPresetReverb;
		if (mPresetReverbObjMap.containsKey(sessionInteger)) {
			mPresetReverb = mPresetReverbObjMap.get(sessionInteger);
		} else {
			try {
				mPresetReverb = new PresetReverb(0, sessionID);
				mPresetReverbObjMap.put(sessionInteger, mPresetReverb);
			} catch (IllegalStateException se) {
				Log.e(LOGTAG, "PresetReverb: " + se.toString());
				return null;
			} catch (IllegalArgumentException ae) {
				Log.e(LOGTAG, "PresetReverb: " + ae.toString());
				return null;
			} catch (UnsupportedOperationException uoe) {
				Log.e(LOGTAG, "PresetReverb: " + uoe.toString());
				return null;
			} catch (RuntimeException re) {
				Log.e(LOGTAG, "PresetReverb: " + re.toString());
				return null;
			}
		}
		return mPresetReverb;
	}

	// it must call openEffect before you use the below function.
	public static boolean isGlobalEnable(Context context,
			SharedPreferences sharedPre, int sessionID) {
		// sessionID is only validated, not used; the value comes from preferences, defaulting to
		// true.
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "isGlobalEnable: wrong param");
			return false;
		}

		return sharedPre.getBoolean(context.getString(R.string.global_enable),
				true);
	}

	/**
	 * Only stores the flag; effects change only when a set method is called with the matching
	 * globalEnable value.
	 */
	public static boolean SaveGlobalEnable(Context context,
			SharedPreferences sharedPre, int sessionID, boolean enable) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "SaveGlobalEnable: wrong param");
			return false;
		}

		Editor editor = sharedPre.edit();
		Log.d(LOGTAG, "SaveGlobalEnable, sessionID: " + sessionID
				+ ", enable: " + enable);
		editor.putBoolean(context.getString(R.string.global_enable), enable);
		// commit writes synchronously before returning.
		editor.commit();

		return true;
	}

	/**
	 * When isSystemPreset is true, band carries the preset index and level is ignored; otherwise
	 * band and level are a user gain for one band.
	 */
	public static boolean SaveEqualizerParam(Context context,
			SharedPreferences sharedPre, int sessionID, boolean isSystemPreset,
			int band, int level) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "SaveEqualizerParam: wrong param");
			return false;
		}

		Editor editor = sharedPre.edit();
		Log.d(LOGTAG, "SaveEqualizerParam, sessionID: " + sessionID
				+ ", band: " + band + ", level: " + level);
		if (isSystemPreset) {
			Log.d(LOGTAG, "SaveEqualizerParam, use system preset, index: "
					+ band);
			editor.putBoolean(context.getString(R.string.equalizer_use_preset),
					true);
			editor.putInt(
					context.getString(R.string.equalizer_preset_index), band);
		} else {
			editor.putBoolean(context.getString(R.string.equalizer_use_preset),
					false);
			// A negative band only switches to user tune without changing any band. level is
			// stored as given; setEqualizer later resets an out-of-range level to 0.
			if (band >= 0) {
				// must be sync to setEqualizer function.
				editor.putInt(context.getString(R.string.equalizer_band) + "_"
						+ band, level);
			}
		}
		editor.commit();

		return true;
	}

	/**
	 * Returns false both for invalid arguments and when user tune is selected or nothing has been
	 * saved.
	 */
	public static boolean IsUseEqualizerPreset(Context context,
			SharedPreferences sharedPre, int sessionID) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "IsEqualizerPreset: wrong param");
			return false;
		}

		return sharedPre.getBoolean(context.getString(R.string.equalizer_use_preset), false);	
	}
	
	/**
	 * Returns -1 for invalid arguments or when user tune is selected, otherwise the stored preset
	 * index (default 0).
	 */
	public static int GetEqualizerPresetIndex(Context context,
			SharedPreferences sharedPre, int sessionID) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "GetEqualizerPresetIndex: wrong param");
			return -1;
		}

		boolean isUsePreset = sharedPre.getBoolean(context.getString(R.string.equalizer_use_preset), false);
		int index = sharedPre.getInt(context.getString(R.string.equalizer_preset_index), 0);
		if (!isUsePreset) {
			index = -1;
		}
		return index;
	}
	
	/**
	 * Reads the count from the live equalizer, so it is 0 until openEffect or setEqualizer has
	 * created one for the session.
	 */
	public static int GetEqualizerPresetCount(Context context,
			SharedPreferences sharedPre, int sessionID) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "GetEqualizerPresetCount: wrong param");
			return 0;
		}
		short count = 0;
		Equalizer mEqualizer = getEqualizerObj(sessionID);
		if (mEqualizer == null) {
			Log.e(LOGTAG, "GetEqualizerPresetCount: can't get the Equalizer object");
		} else {
			count = mEqualizer.getNumberOfPresets();			
		}	
		return count;
	}
	
	/**
	 * presetIndex must lie in 0 to preset count minus 1, as it indexes the cached array directly.
	 * Returns null for bad arguments, a missing equalizer or a device with no presets.
	 */
	public static String GetEqualizerPresetName(Context context,
			SharedPreferences sharedPre, int sessionID, int presetIndex) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "GetEqualizerPresetName: wrong param");
			return null;
		}
		String name = null;
		
		// The cache may have been filled by setEqualizer for another session; it is returned as
		// is.
		if (mEqualizerPresetName != null) {
			return mEqualizerPresetName[presetIndex];
		}
		
		Equalizer mEqualizer = getEqualizerObj(sessionID);		
		if (mEqualizer == null) {
			Log.e(LOGTAG, "GetEqualizerPresetName: can't get the Equalizer object");
		} else if (mEqualizer.getNumberOfPresets() > 0) {
			mEqualizerPresetName = new String[mEqualizer.getNumberOfPresets()];
			// list all the preset name.
			for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
				mEqualizerPresetName[i] = mEqualizer.getPresetName(i);
			}
			return mEqualizerPresetName[presetIndex];
		}
		return name;
	}
	
	/**
	 * An index below the preset count selects that preset; an index equal to the count reapplies
	 * stored user band gains; any other index changes nothing yet still returns true. With 5
	 * presets, index 5 means user tune. Nothing is written to preferences here.
	 */
	public static boolean SetEqualizerPresetOrUserTune(Context context,
			SharedPreferences sharedPre, int sessionID, int index) {
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "SetEqualizerPresetOrUserTune: wrong param");
			return false;
		}
		boolean ret = true;
		Equalizer mEqualizer = getEqualizerObj(sessionID);		
		if (mEqualizer == null) {
			ret = false;
			Log.e(LOGTAG, "SetEqualizerPresetOrUserTune: can't get the Equalizer object");
		} else {
			int numPreset = mEqualizer.getNumberOfPresets();
			if (index >= 0 && index < numPreset) {
				mEqualizer.usePreset((short) index);
			} else if (index == numPreset) {
				short[] mGainRange = mEqualizer.getBandLevelRange();
				for (int i = 0; i < 5 && i < mEqualizer.getNumberOfBands(); i++) {
					int temp = sharedPre.getInt(context.getString(R.string.equalizer_band) + "_" + i, 0);
					// Same range check as setEqualizer: stored gains outside the device range, and
					// unsaved bands, are applied as 0.
					if (temp < mGainRange[0] ||
						temp > mGainRange[1] ) {
						// load wrong gain param, set default.
						temp = 0;
						mEqualizer.setBandLevel((short) i, (short)temp);
					} else {
						mEqualizer.setBandLevel((short) i, (short)temp);
					}	
				}
			}
		}
		return ret;
	}
	
	/**
	 * save Bass Boost
	 * @param strength bass boost strength (default 600)
	 */
	public static boolean SaveBassBoostParam(Context context,
			SharedPreferences sharedPre, int sessionID, int strength) {
		// sessionID is only validated; the strength is stored without a range check and takes
		// effect on the next setBassBoost call.
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "SaveBassBoostParam: wrong param");
			return false;
		}

		Editor editor = sharedPre.edit();
		Log.d(LOGTAG, "SaveBassBoostParam, sessionID: " + sessionID
				+ ", strength: " + strength);
		editor.putInt(context.getString(R.string.bassboost_strength), strength);

		editor.commit();

		return true;
	}

	/**
	 * save Virtualizer
	 * @param strength virtualizer strength (default 800)
	 */
	public static boolean SaveVirtualizerParam(Context context,
			SharedPreferences sharedPre, int sessionID, int strength) {
		// sessionID is only validated; the strength is stored without a range check and takes
		// effect on the next setVirtualizer call.
		if (context == null || sharedPre == null || sessionID < 0) {
			Log.e(LOGTAG, "SaveVirtualizerParam: wrong param");
			return false;
		}

		Editor editor = sharedPre.edit();
		Log.d(LOGTAG, "SaveVirtualizerParam, sessionID: " + sessionID
				+ ", strength: " + strength);
		editor.putInt(context.getString(R.string.virtualizer_strength), strength);

		editor.commit();

		return true;
	}

}
