/*
 * Edits the player service's equalizer, virtualizer and bass boost settings on a preference screen
 * and writes them back when the screen closes. onCreate pulls the effect setup, the current band
 * levels and the saved custom presets from the PlayerService, builds the three controllers and
 * shows AudioFxPreferenceFragment. The preference views then read and change the shared
 * bandLevels, customPresets, customNames and currentPreset through the getters. onDestroy
 * serialises those fields into two strings, saves them through the service, sets the enabled flag
 * from the three controllers, releases them and asks the service to apply the effects.
 */
package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Pair;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AudioFxActivity extends PreferenceActivity {
    /**
     * Set in onCreate from player.isNativeAudioFx(); the controllers and AudioFxActivityPreference
     * read it directly to choose where effect values come from.
     */
    boolean fxEnabled;

    PlayerService player = null;

	private EqualizerController equalizer = null;
	private VirtualizerController virtualizer = null;
	private BassBoostController bassBoost = null;

	/**
	 * Band index (Short) to level (Short) for the unnamed Custom preset; filled from the service
	 * string in onCreate and saved back in onDestroy.
	 */
	private HashMap bandLevels = new HashMap();
    /**
     * customPresets.get(i) holds the band map for customNames.get(i); onCreate pads customPresets
     * so it is never shorter than customNames.
     */
    private List customPresets = new ArrayList();
    private List customNames = new ArrayList();
	
    /**
     * Index into customPresets of the selected custom preset, or -1 for none.
     */
    private int currentPreset = -1;

    private Handler handler = new Handler();
    /**
     * Writes each entry as key|value joined by ';', so {0=300, 1=-200} gives "0|300;1|-200"; the
     * order follows the map's iteration order, and an empty map gives an empty string.
     */
    public static String encodeBandLevels(Map dblevels)
	{
		StringBuilder builder = new StringBuilder();

		for ( Map.Entry entry : (Set<Map.Entry>) dblevels.entrySet())
		{
			if ( builder.length() > 0 )
				builder.append(";");
			builder.append(entry.getKey() + "|" + entry.getValue());
		}
		return builder.toString();
	}

	/**
	 * Parses the encodeBandLevels format into the given map as Short keys and values, overwriting
	 * existing keys. Pieces without exactly one '|' are skipped, so an empty string adds nothing,
	 * but a non-numeric part throws NumberFormatException.
	 */
	public static void decodeBandLevels(String value, Map dblevels)
	{
		String[] pairs = value.split(";");

		for (String pair : pairs )
		{
			String[] arg = pair.split("\\|");
			if (arg.length == 2) {
				short key = Short.parseShort(arg[0]);
				short val = Short.parseShort(arg[1]);

				dblevels.put(key, val);
			}
		}
	}

	public void setCurrentPreset(int currentPreset) {
		this.currentPreset = currentPreset;
	}

	/**
	 * Asks the service to fill a 9-slot array; callers read slot 2 as the preset, slot 3 as
	 * virtualizer support and slot 6 as bass boost support. On RemoteException the zero-filled
	 * array is returned.
	 */
	public int[] readAudioFxParams()
	{
		int [] params = new int[9];
		try {
			player.getAudioFxParams(params);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return params;
	}

	public final BassBoostController getBassBoost() {
		return bassBoost;
	}

	public final EqualizerController getEqualizer() {
		return equalizer;
	}

	public final int getCurrentPreset() {
		return currentPreset;
	}

	public final List getCustomPresets() {
		return customPresets;
	}

	public final List getCustomNames() {
		return customNames;
	}
	public final Map getBandLevels() {
		return bandLevels;
	}

	public final VirtualizerController getVirtualizer() {
		return virtualizer;
	}

	/**
	 * Loads the audio effect screen into the fragment that AudioFxActivity hosts.
	 */
	static void bindPreferenceFragment(AudioFxActivity activity, AudioFxPreferenceFragment fragment, PreferenceManager preferenceManager) {
		fragment.addPreferencesFromResource(R.xml.audiofx_preferences);
	}

	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a service the method returns before any controller or fragment exists, so the
        // getters return null and onDestroy skips saving.
        player = SimPlayApp.getPlayerService();
        if (player == null)
        	return;
        int defaultaudiosession = 0; 
		try {
			// With native effects, the preference code reads effect values from the service
			// instead of the local effect objects.
			fxEnabled = player.isNativeAudioFx();
			defaultaudiosession = player.getAudioSessionId();
			// A false result shows a long toast and closes the screen, while a RemoteException is
			// only logged and setup continues.
			if (!player.setupAudioFx(true)) {
				Toast.makeText(this, "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u044d\u043a\u0432\u0430\u043b\u0430\u0439\u0437\u0435\u0440\u0430 \u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u044e\u0442\u0441\u044f",Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}  
        // The controllers take this activity and rely on its fxEnabled and player fields, so they
        // must be created after the block above.
        equalizer = new EqualizerController(this);
        virtualizer = new VirtualizerController(this);
        bassBoost = new BassBoostController(this);
        try {
	        String strCustomEQBandLevel = player.getEqBandLevels();
	        String strCustomEQBandLevel2 = player.getCustomEqPresets();

	        decodeBandLevels(strCustomEQBandLevel, bandLevels);
	            
	        // Layout: selected custom preset, preset count, then name (Base64) and band levels per preset
	        String strTempCustomEQBandLevel[] = strCustomEQBandLevel2.split(",", -1);
	        // Splitting with limit -1 keeps trailing empty fields. For "1,2,A,a,B,b",
	        // currentPreset becomes 1, A and B are Base64-decoded into customNames, and a and b
	        // are decoded into customPresets; slot 1 is parsed only as a check.
	        int i = 0;
	        for (; i < strTempCustomEQBandLevel.length; i++) {
	        	if (i == 0) {
	        		currentPreset = Integer.parseInt(strTempCustomEQBandLevel[i]);
	        	} else if (i == 1) {
	        		Integer.parseInt(strTempCustomEQBandLevel[i]);
	        	} else if (i % 2 == 0) { 
	        		this.customNames.add(new String(Base64.decode(strTempCustomEQBandLevel[i], Base64.NO_WRAP)));
		    	} else {
		    		HashMap hmTempBandLevel = new HashMap();
		    		decodeBandLevels(strTempCustomEQBandLevel[i], hmTempBandLevel);
			    	this.customPresets.add(hmTempBandLevel);
		    	}	        	
	        }
        } catch (Exception oom){
        	// A parse or decode failure stops reading at that field and keeps whatever was already
        	// added; an empty preset string fails at once in parseInt and leaves the lists empty.
        	oom.printStackTrace();
        }
        // Gives every name a band map, using an empty map for a name whose levels were missing.
        while (customPresets.size() < customNames.size())
        	customPresets.add(new HashMap());
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AudioFxPreferenceFragment()).commit();
    }

    @Override
    protected void onDestroy() {

        handler.removeCallbacks(null);

        // Nothing is saved when onCreate returned early.
        if(equalizer != null && player != null){

            try {
                String strCustomEQBandLevel = encodeBandLevels(bandLevels);
                StringBuilder sb = new StringBuilder(); 
                // Collects (name, levels) pairs up to the first index lacking a name or a map, so
                // presets after a gap are not saved.
                List localCustomPerf = new ArrayList();
                for (int i = 0; i < customPresets.size(); i++) {
                	Map mBandLevel = (Map) customPresets.get(i); 
                	String perfname = null;
                	if (i < customNames.size()) {
                	 	perfname = (String)customNames.get(i);
                	}
                	if (perfname != null && mBandLevel != null)
                	localCustomPerf.add(new Pair(perfname, mBandLevel));
                	else 
                		break;
                }
	            // An index outside the saved list is written as -1, so the stored selection names
	            // either a saved preset or none.
	            if (currentPreset >= 0 && currentPreset < localCustomPerf.size())
	            	sb.append(currentPreset);
	            else
	            	sb.append(-1);
                sb.append(","); 
                sb.append(localCustomPerf.size());
                for (int i = 0; i < localCustomPerf.size(); i++) {
                	Pair pPerf = (Pair) localCustomPerf.get(i); 
                	String perfname = (String)pPerf.first;
                	Map mBandLevel = (Map)pPerf.second;
                	sb.append(",");
                	// The name bytes use the platform default charset both here and in the decode
                	// in onCreate.
                	sb.append(Base64.encodeToString(perfname.getBytes(), Base64.NO_WRAP)); 
                	sb.append(",");
                	sb.append(encodeBandLevels(mBandLevel));
                }
                player.saveAudioFxPreference(strCustomEQBandLevel, sb.toString());
				// The service effect switch is on when any one of the three controllers is
				// enabled.
				if ( equalizer.isEnabled() || virtualizer.isEnabled() || bassBoost.isEnabled() )
				{
					player.setAudioFxEnabled(true);
				}
				else
				{
					player.setAudioFxEnabled(false);
				}
	            equalizer.release();
	            virtualizer.release();
	            bassBoost.release();
	            
	            player.applyAudioFx();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    protected void onStart() {
    	
        super.onStart();
    }
    
    protected void onStop() {
        super.onStop();
    }

}
