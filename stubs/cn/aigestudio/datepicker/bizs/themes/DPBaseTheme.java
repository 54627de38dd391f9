// Stand-in for the DPBaseTheme class of the cn.aigestudio.datepicker date picker library, written
// for this app: the colours of the picker, which the app overrides in an anonymous subclass.
package cn.aigestudio.datepicker.bizs.themes;

import android.graphics.Color;

public class DPBaseTheme {
    /** Background of the title band (month title and weekday names). */
    public int colorTitleBG() {
        return Color.rgb(72, 182, 225);
    }

    /** Text colour of the weekend names on the title band. */
    public int colorHoliday() {
        return Color.WHITE;
    }

    /** Text colour of the month title and the working-day names on the title band. */
    public int colorF() {
        return Color.WHITE;
    }
}
