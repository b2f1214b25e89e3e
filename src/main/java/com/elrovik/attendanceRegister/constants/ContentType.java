/*
 * Labels for interface elements and actions. Each constant carries a string equal to its own name,
 * and getType returns that string.
 */
package com.elrovik.attendanceRegister.constants;

public enum ContentType {
    NewSubjectButton("NewSubjectButton"),
    NavigationDrawerHamburger("NavigationDrawerHamburger"),
    NavigationDrawerMenuItem("NavigationDrawerMenuItem"),
    SettingsItem("SettingsItem"),
    NewSubjectFAB("NewSubjectFAB"),
    SubjectView("SubjectView"),
    SubjectMenuItem("SubjectMenuItem"),
    Fingerprint("Fingerprint"),
    PinAuth("PinAuth"),
    PinSet("PinSet"),
    Backup("Backup"),
    Restore("Restore"),
    WatchAd("WatchAd"),
    Reports("Reports");

    /**
     * Set once by the constructor and never reassigned within this enum.
     */
    private String type;


    ContentType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
