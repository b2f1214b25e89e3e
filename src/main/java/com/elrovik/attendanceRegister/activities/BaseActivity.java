/*
 * Applies the user's saved light or dark theme to every activity that extends this class, and
 * tints the status bar to match. onCreate sets the theme right after the superclass call, so
 * subclasses that call setContentView after super.onCreate inflate their layouts with it.
 * updateAppTheme lets a screen pick up a changed setting by recreating itself.
 */
package com.elrovik.attendanceRegister.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.constants.AppTheme;
import com.elrovik.attendanceRegister.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateTheme();
    }

    private void updateTheme() {
        AppTheme appTheme = Utils.getAppTheme(getApplicationContext());

        int color;
        switch (appTheme) {
            case LIGHT:
                setTheme(R.style.LightAppTheme);
                color = getResources().getColor(R.color.light_theme_colour_primary_dark);
                break;
            case DARK:
                setTheme(R.style.DarkAppTheme);
                color = getResources().getColor(R.color.dark_theme_colour_primary_dark);
                break;
            // Any theme value other than LIGHT or DARK falls back to the light theme.
            default:
                setTheme(R.style.LightAppTheme);
                color = getResources().getColor(R.color.light_theme_colour_primary_dark);
        }

        // setStatusBarColor only exists from API 21 (Lollipop), so older devices skip the status
        // bar tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // set status bar color in code
            window.setStatusBarColor(color);
        }
    }

    public void updateAppTheme(){
        updateTheme();
        // recreate runs onCreate again, which reads the setting afresh, so the new theme also
        // reaches the inflated layout.
        recreate();
    }

}
