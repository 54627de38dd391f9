/*
 * Recognizes two bank SMS formats, a withdrawal booked as an expense and a deposit booked as
 * income, by whole-text regex matches tried in that order; other text gives null. Both give month,
 * day, hour and minute, and the year comes from the message's calendar.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.utils.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CCBMessageScanner implements  BankMessageScanner {
    /**
     * The withdrawal form must end with the bank's bracketed signature, while the deposit form
     * below accepts any trailing text.
     */
    private static final Pattern deductionPattern =
            Pattern.compile("[你您][^\\d]*\\d+的建设银行卡(\\d+)月(\\d+)日(\\d{1,2})时(\\d{1,2})分取款支出人民币(\\d[\\d,]*\\.?\\d*)元.*【建设银行】");

    private static final Pattern additionPattern =
            Pattern.compile("[你您][^\\d]*\\d+的建设银行卡(\\d+)月(\\d+)日(\\d{1,2})时(\\d{1,2})分存款收入人民币(\\d[\\d,]*\\.?\\d*)元.*");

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
            // Months are 1-based in the text and 0-based in Calendar: "12月3日8时5分" gives month 11,
            // day 3, 8:05, in the year the message was received; seconds keep the current time's
            // values.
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
