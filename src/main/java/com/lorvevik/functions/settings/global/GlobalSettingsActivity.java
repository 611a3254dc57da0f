package com.lorvevik.functions.settings.global;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lorvevik.functions.App;
import com.lorvevik.functions.R;
import com.lorvevik.functions.settings.SettingChangedListener;
import com.lorvevik.functions.utils.dialog.DialogUtils;

import java.util.Arrays;

/**
 * App settings: the language. The home screen rebuilds itself on return, so a new language
 * takes effect there too.
 */
public class GlobalSettingsActivity extends AppCompatActivity implements SettingChangedListener {

    /**
     * Same order as the language_array labels.
     */
    private static final String[] LANGUAGES = {"en", "ar"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.changeLanguage(this);
        setContentView(R.layout.activity_global_settings);
        final String[] labels = getResources().getStringArray(R.array.language_array);
        final int current = Arrays.asList(LANGUAGES).indexOf(GlobalSettingsManager.getLanguageSetting());
        ((TextView) findViewById(R.id.languageSettingValue))
                .setText(current == -1 ? GlobalSettingsManager.getLanguageSetting() : labels[current]);
        findViewById(R.id.languageSettingLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showSettingsDialog(GlobalSettingsActivity.this, current, labels,
                        GlobalSettingsActivity.this);
            }
        });
    }

    @Override
    public void onSettingChanged(int settingId) {
        GlobalSettingsManager.setLanguageSetting(LANGUAGES[settingId]);
        // Rebuilt, this screen applies the new language at once.
        recreate();
    }
}
