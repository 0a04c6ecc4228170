/*
 * Draws and wires the custom preference rows of the audio effect screen. onBindView chooses by the
 * preference key: the Equalizer row gets an enable box, a preset spinner with add and remove
 * buttons and one slider per band, while the Virtualizer and BassBoost rows get an enable box and
 * a strength slider. Values come from the AudioFxActivity's controllers, which read either the
 * service parameter array or Android effect objects depending on activity.fxEnabled. Changes go
 * through listener classes built with this preference and the activity. fillPresetLevels copies
 * the live band levels into the activity's editable preset maps that AudioFxActivity saves.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioFxActivityPreference extends Preference {
    /**
     * Set each time the Equalizer row binds; fillPresetLevels reads its selected position.
     */
    Spinner presetSpinner = null;
    /**
     * Number of built-in presets; spinner position presetCount is the Custom entry, and the custom
     * names follow it.
     */
    int presetCount;
    private ArrayAdapter presetAdapter = null;
    private Handler handler = new Handler();

    public AudioFxActivityPreference(Context context) {
        this(context, null);
    }

    public AudioFxActivityPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the built-in preset in use, or -1. In native mode it refreshes eq.params from the
     * service and reads slot 2, otherwise it asks the local Equalizer. Having no presets, or any
     * value outside 0 to the preset count, gives -1.
     */
    public static short currentPresetIndex(EqualizerController eq) {
        short numberOfPresets = eq.getNumberOfPresets();
        if (numberOfPresets > 0) {
            short preset = -1;
            if (eq.activity.fxEnabled)
            {
                eq.params = eq.activity.readAudioFxParams();
        		preset = (short)eq.params[2];
        		short presetTotal = eq.getNumberOfPresets();
        		if ( (preset < 0) || (preset >= presetTotal)){ 
        			preset = -1;
        		}
        	}
        	else
        		preset = eq.equalizer.getCurrentPreset();
            if (preset >= 0 && preset < numberOfPresets)
            	return preset;
        }

        return -1;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onBindView(View view) {
    	super.onBindView(view);
    	final int padding1, padding2;
    	// Below API 23 the row gets no horizontal padding, otherwise 16dp on each side; vertical
    	// padding is 8dp either way.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    	   padding1 = 0; 
    	   padding2 = padding1; 
    	} else {
    	   padding1 = dpToPx(16); 
    	   padding2 = dpToPx(16); 
    	}
    	view.setPadding(padding1, dpToPx(8), padding2, dpToPx(8));
        // The context must be the AudioFxActivity, since the controllers and the custom preset
        // lists come from it.
        final AudioFxActivity activity = (AudioFxActivity) getContext();
        String key = getKey();
        if (key.equals("Equalizer")) {
        	final LinearLayout ll = (LinearLayout) view;
            final CheckBox cbEnable = (CheckBox) ll.findViewById(R.id.cbEnable);
            presetSpinner = (Spinner) ll.findViewById(R.id.spPresets);
            final ImageButton ibAdd = (ImageButton) ll.findViewById(R.id.ibAdd);
            final ImageButton ibRemove = (ImageButton) ll.findViewById(R.id.ibRemove);
            short i = 0;
			final EqualizerController eq = activity.getEqualizer();
            short numberOfPresets = eq.getNumberOfPresets();
            boolean eqenable = eq.isEnabled();
            int currentPreset = currentPresetIndex(eq);
            
            final Map bandLevels = activity.getBandLevels();
            
            cbEnable.setChecked(eqenable);
            cbEnable.setOnCheckedChangeListener(new EqualizerSwitchListener(this, activity));
            
            ArrayList spinnerPresetList = new ArrayList();
            // Native mode takes names from eq.presetNames, otherwise from the Equalizer; both are
            // passed through localizePresetName.
            for (; i < numberOfPresets; i++) {
            	spinnerPresetList.add(localizePresetName(eq.activity.fxEnabled ? eq.presetNames[i] : eq.equalizer.getPresetName(i)));
            }
			presetCount = spinnerPresetList.size();
			spinnerPresetList.add(localizePresetName("Custom"));
			spinnerPresetList.addAll(activity.getCustomNames());
            presetAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, spinnerPresetList);
            presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            presetSpinner.setAdapter(presetAdapter);
            // With no built-in preset active, the selection moves to Custom or to a saved preset:
            // with 5 built-ins and custom index 1, the position is 5 + 1 + 1 = 7. An index past
            // the end of the list falls back to Custom (5) and clears the activity's selection.
            if (currentPreset < 0) {
            	currentPreset = presetCount;
            	int customIndex = activity.getCurrentPreset();
            	if (customIndex >= 0) {
            		currentPreset += customIndex + 1;
            		if (currentPreset >= spinnerPresetList.size())
            		{
            			currentPreset = presetCount;
            			activity.setCurrentPreset(-1);
            		}
            	}
            }
            presetSpinner.setSelection(currentPreset);
            
            presetSpinner.setOnItemSelectedListener(new AudioFxSpinnerListener(this, activity, bandLevels, ll));
            ibAdd.setOnClickListener(new CustomStyleClickListener(this, activity, spinnerPresetList));

            ibRemove.setOnClickListener(new DeleteStyleButtonListener(this, activity, spinnerPresetList));
            
            setupBandSliders(activity, eq, ll);
            
            // Runs after the spinner selection is set, because it maps that position to Custom or
            // to a saved preset.
            fillPresetLevels(activity, eq);
            
        }
        else if (key.equals("Virtualizer")) {
            final CheckBox cbEnable1 = (CheckBox) view.findViewById(R.id.cbEnable1);
            final TextView textView1 = (TextView) view.findViewById(R.id.textView1);
            final SeekBar  seekBar1 = (SeekBar) view.findViewById(R.id.seekBar1);
            boolean vsEnable;
            final VirtualizerController vir = activity.getVirtualizer();
            boolean getStrengthSupported;
            
            // Native mode reads support from slot 3 of the params array, where 1 means supported.
            getStrengthSupported = activity.fxEnabled ? (vir.params[3] == 1) : vir.virtualizer.getStrengthSupported();
            
            // Unsupported strength disables the whole row and returns before any listener is
            // attached, so the controls stay inert.
            if (!getStrengthSupported) {
            	cbEnable1.setEnabled(false);
            	textView1.setEnabled(false);
            	seekBar1.setEnabled(false);
            	return;
        	}
        	cbEnable1.setEnabled(true);
        	textView1.setEnabled(true);
        	seekBar1.setEnabled(true);
        	
            vsEnable = vir.isEnabled();
            final short sStrength = vir.getStrength();
            
            cbEnable1.setChecked(vsEnable);
            cbEnable1.setOnCheckedChangeListener(new VirtualizerSwitchListener(this, activity));
            textView1.setText("" + sStrength);
            // The slider runs from 0 to 1000, and textView1 shows the same strength value.
            seekBar1.setMax(1000);
            seekBar1.setProgress(sStrength);
            seekBar1.setOnSeekBarChangeListener(new VirtualizerSeekListener(this, activity, textView1));
        } else if (key.equals("BassBoost")) {
            final CheckBox cbEnable1 = (CheckBox) view.findViewById(R.id.cbEnable1);
            final TextView textView1 = (TextView) view.findViewById(R.id.textView1);
            final SeekBar  seekBar1 = (SeekBar) view.findViewById(R.id.seekBar1);
            boolean vsEnable;
            final BassBoostController vir = activity.getBassBoost();
            boolean getStrengthSupported;
            
            // In native mode, bass boost support is read from slot 6.
            getStrengthSupported = activity.fxEnabled ? (vir.params[6] == 1) : vir.bassBoost.getStrengthSupported();
            
            if (!getStrengthSupported) {
            	cbEnable1.setEnabled(false);
            	textView1.setEnabled(false);
            	seekBar1.setEnabled(false);
            	return;
        	}
        	cbEnable1.setEnabled(true);
        	textView1.setEnabled(true);
        	seekBar1.setEnabled(true);
        	
            vsEnable = vir.isEnabled();
            final short sStrength = vir.getStrength();
            
            cbEnable1.setChecked(vsEnable);
            cbEnable1.setOnCheckedChangeListener(new BassBoostSwitchListener(this, activity));
            textView1.setText("" + sStrength);
            seekBar1.setMax(1000);
            seekBar1.setProgress(sStrength);
            seekBar1.setOnSeekBarChangeListener(new BassBoostSeekListener(this, activity, textView1));
        }
    }

	@SuppressWarnings("deprecation")
	final void setupBandSliders(AudioFxActivity activity, EqualizerController eq, LinearLayout parent) {
    	short numberOfBands = eq.getNumberOfBands();
        // Range and levels are divided by 100 to show dB from millibels: a range of -1500..1500
        // gives min -15 and max 15 for a 30-step slider, and a level of 300 shows 3dB at progress
        // 18.
        int min = (int) (eq.getBandLevelRange()[0] / 100);
        int max = (int) (eq.getBandLevelRange()[1] / 100);
        
        for (short band = 0; band < numberOfBands; band++) {
    		int bandCenterFreq = 0;
    		// Native mode fetches the whole center frequency array from the service for every
    		// band; on RemoteException the array stays null and the band shows 0Hz.
    		if (eq.activity.fxEnabled)
    		{
    			int Ids[] = null;
				try {
					Ids = eq.activity.player.getEqualizerCenterFreqValues();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            	if (Ids != null)
            		bandCenterFreq = Ids[band];
    		}
    		else
    			bandCenterFreq = eq.equalizer.getCenterFreq(band);
    		
    		int bandLevel = (int) (eq.getBandLevel(band) / 100);
    		
        	// one reusable row per band, identified by a consecutive view id
        	int id = R.id.lysingleequalizer + band;
        	// Rows found from an earlier bind are updated in place, and only freshly inflated rows
        	// are added, so rebinding does not duplicate sliders.
        	View view = parent.findViewById(id);
        	boolean isnew = false;
        	if (view == null) { 
            	view = LayoutInflater.from(activity).inflate(
						R.layout.audiofxperf_equalizer_item1, new LinearLayout(activity), false);
            	view.setId(id);
            	isnew = true;
        	}
                
			TextView tvhz = (TextView) view.findViewById(R.id.tvHz);
			TextView tvdb = (TextView) view.findViewById(R.id.tvdB);
			SeekBar sb = (SeekBar) view.findViewById(R.id.seekBar);
			
			// Center frequencies are in milliHertz: 14000000 becomes 14000 Hz and shows "14kHz",
			// 3600000 shows "3.6kHz", and 60000 shows "60Hz". Integer division drops the sub-hertz
			// part before the kHz check.
			if (bandCenterFreq / 1000 >= 1000)
			{
				float hz = bandCenterFreq / 1000 / 1000f;
				if ((int)hz == hz)
					tvhz.setText((int)hz + "kHz");
				else
					tvhz.setText(String.format("%.1fkHz", hz));
			}
			else
				tvhz.setText((bandCenterFreq / 1000) + "Hz");
			
	        tvdb.setText(bandLevel + "dB");
	        sb.setMax(max - min);
	        sb.setProgress(bandLevel - min);
	        
	        sb.setOnSeekBarChangeListener(new EqualizerSeekListener(this, activity, min, band, tvdb));
	        if (isnew)
	        	parent.addView(view);
        }
    }
    
    private int dpToPx(int dp){
        // Rounds to the nearest pixel, so at density 2.0, 16dp becomes 32.
        return (int)(((float)dp * getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }
    /**
     * PresetNames and PresetChnNames are parallel arrays: a case-insensitive match in the first
     * returns the entry at the same index in the second, and unmatched names come back unchanged.
     */
    private String localizePresetName(String preset) {
        String[] e = getContext().getResources().getStringArray(R.array.PresetNames);
        String[] c = getContext().getResources().getStringArray(R.array.PresetChnNames);
        for (int i = 0; i < e.length; i++) {
            if (e[i].equalsIgnoreCase(preset)) {
                return c[i];
            }
        }
        return preset;
    }

	/**
	 * Applies the same range check as currentPresetIndex, but on an Android Equalizer directly and
	 * without the service path.
	 */
	public static short currentEqualizerPreset(Equalizer eq) {
    	short numberOfPresets = eq.getNumberOfPresets();
		if (numberOfPresets > 0) {
			short preset = eq.getCurrentPreset();
			if (preset >= 0 && preset < numberOfPresets) {
				return preset;
			}
		}
		return -1;
	}
	
	final void fillPresetLevels(AudioFxActivity activity, EqualizerController eq)
	{
		// Only continues when no built-in preset is active; the live band levels are then copied
		// into whichever editable map the spinner points at.
		int currentPreset = currentPresetIndex(eq);
		if ( currentPreset != - 1 )
			return;
		
		// Position relative to Custom: 0 means the Custom entry and the activity's bandLevels map,
		// and k greater than 0 means customPresets entry k - 1. With 5 built-ins, position 7 gives
		// 2, which is custom index 1.
		currentPreset = presetSpinner.getSelectedItemPosition() - presetCount;
		short numberOfBands = eq.getNumberOfBands();
        if (currentPreset == 0 )
		{
			Map bandlevelmap;
			bandlevelmap = activity.getBandLevels();
			
            for (short i = 0; i < numberOfBands; i++) {
				short level = eq.getBandLevel(i);
				bandlevelmap.put(i, level);
            }
		}
		else
		{
			currentPreset--;

			List customPerfs = activity.getCustomPresets();
			
			// A position without a matching map leaves every map unchanged.
			if (currentPreset < customPerfs.size())
			{
				Map bandlevelmap = (Map)customPerfs.get(currentPreset);
				
            	for (short band = 0; band < numberOfBands; band++) {
					short level = eq.getBandLevel(band);
					bandlevelmap.put(band, level);
                }
			}
		}
	}
}
