/*
 * Parses one SMS into a BillRecord by testing patterns for spending and receiving, in that order,
 * against the whole message text. Each pattern yields only the day, hour, minute and amount, so
 * the year and month come from the message's own calendar. The first match yields an expense or
 * income record, and no match yields null.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.utils.Util;

import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工商银行短信扫描器
 */
public class ICBCMessageScanner implements BankMessageScanner {

    /**
     * After the first number and any non-digits, group 1 reads the next digits before 日 as the
     * day; minutes need exactly two digits, and the amount is the number just before 元.
     */
    private static Pattern deductionPattern = Pattern.compile(
            "[你您][^\\d]*\\d+[^\\d]*(\\d+)日(\\d{1,2}):(\\d{2}).*支出[^\\d]*(\\d[\\d,]*\\.?\\d*)元.*");
    private static Pattern additionPattern = Pattern
            .compile("[你您][^\\d]*\\d+[^\\d]*(\\d+)日(\\d{1,2}):(\\d{2}).*收入[^\\d]*(\\d[\\d,]*\\.?\\d*)元.*");
    private static Pattern creditPattern = Pattern.compile(
            "[你您][^\\d]*\\d+[^\\d]*(\\d+)日(\\d{1,2}):(\\d{2}).*支出[^\\d]*(\\d[\\d,]*\\.?\\d*)元.*");

    @Override
    public BillRecord retrieveBillRecord(MySmsLite message) {
        Matcher deductionMatcher = deductionPattern.matcher(message.getContent());
        Matcher additionMatcher = additionPattern.matcher(message.getContent());
        Matcher creditMatcher = creditPattern.matcher(message.getContent());
        BillRecord billRecord = null;
        // Spending is tested before receiving, so a text that fits both patterns becomes an
        // expense.
        if (deductionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_EXPENSE);
            billRecord.setCategory("银行卡");
            GregorianCalendar calendar = new GregorianCalendar();
            // For day 12 at 9:05 in a message stamped in June, the date becomes June 12, 09:05 of
            // the message's year; a day beyond the month's length rolls into the next month under
            // the lenient default calendar.
            calendar.set(message.getCalendar().get(GregorianCalendar.YEAR),
                    message.getCalendar().get(GregorianCalendar.MONTH), Integer.valueOf(deductionMatcher.group(1)),
                    Integer.valueOf(deductionMatcher.group(2)), Integer.valueOf(deductionMatcher.group(3)));
            billRecord.setDate(calendar.getTime());
            // Group 4 keeps any commas and decimals, e.g. 2,500.00, for Util.parseMoneyStr to
            // convert.
            billRecord.setAmount(Util.parseMoneyStr(deductionMatcher.group(4)));
        } else if (additionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_INCOME);
            billRecord.setCategory("收入");
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(message.getCalendar().get(GregorianCalendar.YEAR),
                    message.getCalendar().get(GregorianCalendar.MONTH), Integer.valueOf(additionMatcher.group(1)),
                    Integer.valueOf(additionMatcher.group(2)), Integer.valueOf(additionMatcher.group(3)));
            billRecord.setDate(calendar.getTime());
            billRecord.setAmount(Util.parseMoneyStr(additionMatcher.group(4)));
        } else if (creditMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_EXPENSE);
            billRecord.setCategory("银行卡");
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(message.getCalendar().get(GregorianCalendar.YEAR),
                    message.getCalendar().get(GregorianCalendar.MONTH), Integer.valueOf(creditMatcher.group(1)),
                    Integer.valueOf(creditMatcher.group(2)), Integer.valueOf(creditMatcher.group(3)));
            billRecord.setDate(calendar.getTime());
            billRecord.setAmount(Util.parseMoneyStr(creditMatcher.group(4)));
        }
        return billRecord;
    }
}
