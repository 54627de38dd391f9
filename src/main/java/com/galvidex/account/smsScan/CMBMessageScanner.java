/*
 * Turns the text of one SMS into a BillRecord by trying three regular expressions in a fixed
 * order: a deduction, a deposit, then a card charge. The first whole-content match builds an
 * expense or income record. Its date takes the year from the message's own calendar, and for the
 * third form the month as well. A message matching none gives null.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.utils.Util;

import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 招商银行短信扫描器
 */
public class CMBMessageScanner implements BankMessageScanner {

    /**
     * Groups 1 to 4 are the month, day, hour and minute of the deduction, and group 5 is the
     * amount; because matches() anchors the whole string, the content must begin with one of the
     * characters in [你您].
     */
    private static Pattern deductionPattern = Pattern
            .compile("[你您][^\\d]*\\d+于(\\d+)月(\\d+)日(\\d{1,2}):(\\d{1,2})发生.*扣款[^\\d]*人民币(\\d[\\d,]*\\.?\\d*).*");
    private static Pattern additionPattern = Pattern
            .compile("[你您][^\\d]*\\d+于(\\d+)月(\\d+)日(\\d{1,2}):(\\d{1,2}).*入账[^\\d]*人民币(\\d[\\d,]*\\.?\\d*).*");
    /**
     * This form carries no month: group 1 is the day, groups 2 and 3 the time, group 4 the amount.
     */
    private static Pattern creditPattern = Pattern
            .compile("[你您][^\\d]*\\d+的信用卡(\\d+)日(\\d{1,2}):(\\d{1,2})网上交易[^\\d]*人民币(\\d[\\d,]*\\.?\\d*).*");

    @Override
    public BillRecord retrieveBillRecord(MySmsLite message) {
        Matcher deductionMatcher = deductionPattern.matcher(message.getContent());
        Matcher additionMatcher = additionPattern.matcher(message.getContent());
        Matcher creditMatcher = creditPattern.matcher(message.getContent());
        BillRecord billRecord = null;
        if (deductionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_EXPENSE);
            billRecord.setCategory("银行卡");
            GregorianCalendar calendar = new GregorianCalendar();
            // Calendar months are zero-based, so the texted month is reduced by one: for 3月5日14:07
            // the groups give month index 2, day 5, hour 14 and minute 7, since
            // Integer.valueOf("07") is 7.
            calendar.set(message.getCalendar().get(GregorianCalendar.YEAR),
                    Integer.valueOf(deductionMatcher.group(1)) - 1, Integer.valueOf(deductionMatcher.group(2)),
                    Integer.valueOf(deductionMatcher.group(3)), Integer.valueOf(deductionMatcher.group(4)));
            billRecord.setDate(calendar.getTime());
            // The amount group keeps grouping commas, e.g. 1,200.00, and is passed as text to
            // Util.parseMoneyStr.
            billRecord.setAmount(Util.parseMoneyStr(deductionMatcher.group(5)));
        } else if (additionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_INCOME);
            billRecord.setCategory("收入");
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(message.getCalendar().get(GregorianCalendar.YEAR),
                    Integer.valueOf(additionMatcher.group(1)) - 1, Integer.valueOf(additionMatcher.group(2)),
                    Integer.valueOf(additionMatcher.group(3)), Integer.valueOf(additionMatcher.group(4)));
            billRecord.setDate(calendar.getTime());
            billRecord.setAmount(Util.parseMoneyStr(additionMatcher.group(5)));
        } else if (creditMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_EXPENSE);
            billRecord.setCategory("银行卡");
            GregorianCalendar calendar = new GregorianCalendar();
            // The month comes from the message's timestamp because this form states only the day.
            calendar.set(message.getCalendar().get(GregorianCalendar.YEAR),
                    message.getCalendar().get(GregorianCalendar.MONTH),
                    Integer.valueOf(creditMatcher.group(1)), Integer.valueOf(creditMatcher.group(2)),
                    Integer.valueOf(creditMatcher.group(3)));
            billRecord.setDate(calendar.getTime());
            billRecord.setAmount(Util.parseMoneyStr(creditMatcher.group(4)));
        }
        return billRecord;
    }
}
