/*
 * Recognizes one credit-card purchase SMS by a whole-text regex match and turns it into an expense
 * record, or returns null.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.utils.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CGBMessageScanner implements BankMessageScanner {
    private static final Pattern deductionPattern =
            Pattern.compile("[你您][^\\d]*\\d+广发信用卡于(\\d+)日(\\d{1,2})时(\\d{1,2})分消费人民币[^\\d]*(\\d[\\d,]*\\.?\\d*)元。.*");

    @Override
    public BillRecord retrieveBillRecord(MySmsLite message) {
        Matcher deductionMatcher = deductionPattern.matcher(message.getContent());
        BillRecord billRecord = null;

        if (deductionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_EXPENSE);
            // The category string differs from the one the other scanners give their debit
            // records.
            billRecord.setCategory("一般");

            //set date
            GregorianCalendar calendar = new GregorianCalendar();
            // The text carries only day, hour and minute, so year and month come from the
            // message's calendar; Calendar.MONTH is already 0-based and needs no -1. A message
            // received in June reading "5日9时3分" gives June 5, 9:03.
            calendar.set(message.getCalendar().get(Calendar.YEAR),
                    message.getCalendar().get(Calendar.MONTH),
                    Integer.valueOf(deductionMatcher.group(1)),
                    Integer.valueOf(deductionMatcher.group(2)),
                    Integer.valueOf(deductionMatcher.group(3)));
            billRecord.setDate(calendar.getTime());
            //set amount
            billRecord.setAmount(Util.parseMoneyStr(deductionMatcher.group(4)));
        }

        return billRecord;
    }
}
