// Stand-in for the DPTManager class of the cn.aigestudio.datepicker date picker library, written
// for this app: holds the theme that each date picker takes its colours from when it is built.
package cn.aigestudio.datepicker.bizs.themes;

public class DPTManager {
    private static final DPTManager INSTANCE = new DPTManager();

    private DPBaseTheme theme = new DPBaseTheme();

    private DPTManager() {
    }

    public static DPTManager getInstance() {
        return INSTANCE;
    }

    public void initCalendar(DPBaseTheme theme) {
        this.theme = theme;
    }

    public DPBaseTheme theme() {
        return theme;
    }
}
