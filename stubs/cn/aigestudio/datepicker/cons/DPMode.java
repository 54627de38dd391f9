// Stand-in for the DPMode class of the cn.aigestudio.datepicker date picker library, written for
// this app: the selection modes of the picker; the app only uses SINGLE.
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    /** One tap picks one day and reports it at once. */
    SINGLE
}
