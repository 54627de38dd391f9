package com.galvidex.account.utils;

/**
 * Helpers shared by the bank message scanners.
 */
public class Util {
    /**
     * Reads an amount as the banks write it, with thousands separators: "1,234.56" gives 1234.56.
     */
    public static float parseMoneyStr(String moneyStr) {
        return Float.parseFloat(moneyStr.replace(",", ""));
    }
}
