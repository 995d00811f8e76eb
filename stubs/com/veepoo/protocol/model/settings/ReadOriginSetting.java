// Stand-in for the watch SDK (com.veepoo.protocol): which stored days an HRV read covers.
package com.veepoo.protocol.model.settings;

public class ReadOriginSetting {
    public final int dayOffset;
    public final boolean onlyThisDay;
    public final int watchDay;

    /** fromPackage (the package to resume from) is not used by this stand-in: a read always starts at the day's first record. */
    public ReadOriginSetting(int dayOffset, int fromPackage, boolean onlyThisDay, int watchDay) {
        this.dayOffset = dayOffset;
        this.onlyThisDay = onlyThisDay;
        this.watchDay = watchDay;
    }
}
