package com.elrovik.attendanceRegister.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.constants.AppTheme;

/**
 * Picks the icons, colours and dialog theme that match the saved AppTheme. Icons and themes are
 * returned as resource ids, colours as colour values. Any theme other than DARK gets the light
 * resources.
 */
public class ThemeResolver {

    private static boolean isDark(Context context) {
        return Utils.getAppTheme(context) == AppTheme.DARK;
    }

    public static int getTextColour(Context context) {
        return ContextCompat.getColor(context, isDark(context) ? R.color.text_colour_dark : R.color.text_colour_light);
    }

    public static int getHamburgerIcon(Context context) {
        return isDark(context) ? R.drawable.hamburger_dark : R.drawable.hamburger_light;
    }

    public static int getOverflowIcon(Context context) {
        return isDark(context) ? R.drawable.overflow_dark : R.drawable.overflow_light;
    }

    public static int getFloatingActionButtonBg(Context context) {
        return isDark(context) ? R.drawable.fab_add_dark : R.drawable.fab_add_light;
    }

    public static int getSubjectListItemSeparatorColor(Context context) {
        return ContextCompat.getColor(context, isDark(context) ? R.color.separator_dark : R.color.separator_light);
    }

    public static int getProgressCircleColor(Context context) {
        return ContextCompat.getColor(context, isDark(context) ? R.color.progress_circle_dark : R.color.progress_circle_light);
    }

    public static int getAlertDialogTheme(Context context) {
        return isDark(context) ? R.style.AlertDialogDark : R.style.AlertDialogLight;
    }
}
