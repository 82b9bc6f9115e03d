/*
 * Toggles sound and vibration feedback, saving each choice under ABLE_MUSIC and ABLE_VIBRATOR and
 * passing it to MusicManeger and VibratorManeger. Each setting has a checkbox and a button kept in
 * step: the button's selected state mirrors the checkbox, and either control writes the same
 * preference. Both settings start off when no preference is stored.
 */
package com.zentalix.rock.gdtraffic.activity.cfg;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.VibratorManeger;

public class ConfigMusicAndVibrator extends SuperTopTitleActivity {

	private CheckBox chk_Music;
	private CheckBox chk_Vibrator;
	private Button btnMusic;
	private Button btnVibrator;
	InputMethodManager inputMethodManager = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_activity_config_music_vibrate_r);
		super.initConfig("声音与震动配置", true, "", false, "");
		initFields4View();
		regButtonListener();
	}

	public void initFields4View() {
		this.chk_Music = (CheckBox) this.findViewById(R.id.chk_Music);
		this.chk_Music.setChecked(this.settings.getBoolean("ABLE_MUSIC", false));

		this.chk_Vibrator = (CheckBox) this.findViewById(R.id.chk_Vibrator);
		this.chk_Vibrator.setChecked(this.settings.getBoolean("ABLE_VIBRATOR", false));

		this.btnMusic = (Button) this.findViewById(R.id.btn_music);
		this.btnVibrator = (Button) this.findViewById(R.id.btn_vibrator);

		// The buttons' selected state is loaded from the same keys as the checkboxes, so both
		// controls agree on entry.
		this.btnMusic.setSelected(this.settings.getBoolean("ABLE_MUSIC", false));
		this.btnVibrator.setSelected(this.settings.getBoolean("ABLE_VIBRATOR", false));
	}

	public void regButtonListener() {

		// Checkbox changes, including those made by the button handlers below, save the
		// preference, update the manager and mirror the state onto the button.
		this.chk_Music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				ConfigMusicAndVibrator.this.settings.edit()
						.putBoolean("ABLE_MUSIC", isChecked).commit();
				MusicManeger.getInstance().setMusicAble(isChecked);
				ConfigMusicAndVibrator.this.btnMusic.setSelected(isChecked);
			}
		});
		this.chk_Vibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				ConfigMusicAndVibrator.this.settings.edit()
						.putBoolean("ABLE_VIBRATOR", isChecked).commit();
				VibratorManeger.getInstance().setVibratorAble(isChecked);
				ConfigMusicAndVibrator.this.btnVibrator.setSelected(isChecked);
			}
		});

		this.btnMusic.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The button flips its own selected state: selected becomes false and unselected
				// becomes true. When setChecked then changes the checkbox, the checkbox listener
				// repeats the same save and manager update, with the same result.
				boolean able = true;
				if (v.isSelected()) {
					able = false;
                } else {
					able = true;
                }
				ConfigMusicAndVibrator.this.settings.edit().putBoolean("ABLE_MUSIC", able).commit();
				MusicManeger.getInstance().setMusicAble(able);
				ConfigMusicAndVibrator.this.btnMusic.setSelected(able);
				ConfigMusicAndVibrator.this.chk_Music.setChecked(able);
			}

		});

		this.btnVibrator.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Same toggle for vibration: for example, a selected button yields able=false,
				// which is saved, and the checkbox is unchecked.
				boolean able = true;
				if (v.isSelected()) {
					able = false;
                } else {
					able = true;
                }
				ConfigMusicAndVibrator.this.settings.edit().putBoolean("ABLE_VIBRATOR", able).commit();
				VibratorManeger.getInstance().setVibratorAble(able);
				ConfigMusicAndVibrator.this.btnVibrator.setSelected(able);
				ConfigMusicAndVibrator.this.chk_Vibrator.setChecked(able);
			}

		});
	}

	@Override
	public void topTitleClickHandler() {

	}

	@Override
	public void topLeftClickHandler() {
		// Each change is already saved as it happens, so leaving needs no extra step.
		finish();
	}

	@Override
	public void topRightClickHandler() {

	}
}
