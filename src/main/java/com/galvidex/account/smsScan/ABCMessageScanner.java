/*
 * Recognizes one bank SMS format, a transfer debit, by matching the whole text against a regex and
 * turns it into an expense record; any other text gives null.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.utils.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ABCMessageScanner implements BankMessageScanner {
    private static final Pattern deductionPattern =
            Pattern.compile(".*[你您][^\\d]*\\d+的[^\\d]*于(\\d+)月(\\d+)日(\\d{1,2})时(\\d{2})分完成一笔财付通转交易，" +
                    "金额为[^\\d]*(\\d[\\d,]*\\.?\\d*).*");

    @Override
    public BillRecord retrieveBillRecord(MySmsLite message) {
        Matcher deductionMatcher = deductionPattern.matcher(message.getContent());
        BillRecord billRecord = null;

        if (deductionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_EXPENSE);
            billRecord.setCategory("银行卡");

            //set date
            GregorianCalendar calendar = new GregorianCalendar();
            // The text gives no year, so it comes from the message's calendar; months are 1-based
            // in the text and 0-based in Calendar, so "3月5日9时07分" gives month 2, day 5, 9:07.
            // Seconds and milliseconds keep the current time's values.
            calendar.set(message.getCalendar().get(Calendar.YEAR),
                    Integer.valueOf(deductionMatcher.group(1)) - 1,
                    Integer.valueOf(deductionMatcher.group(2)),
                    Integer.valueOf(deductionMatcher.group(3)),
                    Integer.valueOf(deductionMatcher.group(4)));
            billRecord.setDate(calendar.getTime());
            //set amount
            billRecord.setAmount(Util.parseMoneyStr(deductionMatcher.group(5)));
        }

        return billRecord;
    }
}
