/*
 * Recognizes two bank SMS formats, a debit booked as an expense and a credit booked as income,
 * that differ only in the keyword before the amount. Whole-text matches are tried in that order,
 * and other text gives null. The year comes from the message's calendar and the rest from the
 * text.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.utils.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMBCMessageScanner implements BankMessageScanner{
    /**
     * The leading non-digits, digit run and non-digits skip past the first number in the text, so
     * the next digit run is read as the month; only non-digits may sit between the time and the
     * keyword.
     */
    private static final Pattern deductionPattern =
            Pattern.compile("[^\\d]*\\d+[^\\d]*(\\d+)月(\\d+)日(\\d{1,2}):(\\d{1,2})[^\\d]*支出[^\\d]*(\\d[\\d,]*\\.?\\d*)元.*");
    private static final Pattern additionPattern =
            Pattern.compile("[^\\d]*\\d+[^\\d]*(\\d+)月(\\d+)日(\\d{1,2}):(\\d{1,2})[^\\d]*存入[^\\d]*(\\d[\\d,]*\\.?\\d*)元.*");

    @Override
    public BillRecord retrieveBillRecord(MySmsLite message) {
        Matcher deductionMatcher = deductionPattern.matcher(message.getContent());
        Matcher additionMatcher = additionPattern.matcher(message.getContent());
        BillRecord billRecord = null;

        if (deductionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_EXPENSE);
            billRecord.setCategory("银行卡");

            //set date
            GregorianCalendar calendar = new GregorianCalendar();
            // "3月5日14:07" gives month 2 (0-based), day 5, 14:07, in the year the message was
            // received; seconds and milliseconds keep the current time's values.
            calendar.set(message.getCalendar().get(Calendar.YEAR),
                    Integer.valueOf(deductionMatcher.group(1)) - 1,
                    Integer.valueOf(deductionMatcher.group(2)),
                    Integer.valueOf(deductionMatcher.group(3)),
                    Integer.valueOf(deductionMatcher.group(4)));
            billRecord.setDate(calendar.getTime());
            //set amount
            billRecord.setAmount(Util.parseMoneyStr(deductionMatcher.group(5)));
        }
        else if (additionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_INCOME);
            billRecord.setCategory("收入");

            //set date
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(message.getCalendar().get(Calendar.YEAR),
                    Integer.valueOf(additionMatcher.group(1)) - 1,
                    Integer.valueOf(additionMatcher.group(2)),
                    Integer.valueOf(additionMatcher.group(3)),
                    Integer.valueOf(additionMatcher.group(4)));
            billRecord.setDate(calendar.getTime());
            //set amount
            billRecord.setAmount(Util.parseMoneyStr(additionMatcher.group(5)));
        }

        return billRecord;
    }
}
