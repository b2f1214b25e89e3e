/*
 * Two themes, each holding a fixed integer id read through getThemeId: LIGHT is 0 and DARK is 1.
 */
package com.elrovik.attendanceRegister.constants;

public enum AppTheme {
    LIGHT(0),
    DARK(1);

    private int themeId;

    AppTheme(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }
}
