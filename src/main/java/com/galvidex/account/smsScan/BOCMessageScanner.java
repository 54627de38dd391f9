/*
 * Recognizes three bank SMS formats, tried in order: a cash withdrawal as an expense, a deposit as
 * income and an incoming transfer as income. The first whole-text match wins and no match gives
 * null. Each reads only the date from the text and takes the hour and minute from the message's
 * own calendar.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.utils.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BOCMessageScanner implements BankMessageScanner {
    /**
     * The date group is read as yyMMdd from its first six digits; digits after the sixth are
     * ignored, and fewer than six make substring throw.
     */
    private static final Pattern deductionPattern =
            Pattern.compile("[你您].*\\d+于(\\d+)取现[^\\d]*(\\d[\\d,]*\\.?\\d*)元.*");
    private static final Pattern additionPattern =
            Pattern.compile("[你您].*\\d+于(\\d+)存入[^\\d]*(\\d[\\d,]*\\.?\\d*)元.*");
    private static final Pattern wagePattern =
            Pattern.compile("[你您].*\\d+于(\\d+)-(\\d+)-(\\d+)转入.*人民币[^\\d]*(\\d[\\d,]*\\.?\\d*)元.*");

    @Override
    public BillRecord retrieveBillRecord(MySmsLite message) {
        Matcher deductionMatcher = deductionPattern.matcher(message.getContent());
        Matcher additionMatcher = additionPattern.matcher(message.getContent());
        Matcher wageMatcher = wagePattern.matcher(message.getContent());
        BillRecord billRecord = null;

        if (deductionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_EXPENSE);
            billRecord.setCategory("银行卡");

            //set date
            GregorianCalendar calendar = new GregorianCalendar();
            // A date group of 150601 gives 15 + 2000 = 2015, 06 - 1 = month 5 (0-based), day 1, at
            // the hour and minute the message was received.
            calendar.set(Integer.valueOf(deductionMatcher.group(1).substring(0, 2)) + 2000,
                    Integer.valueOf(deductionMatcher.group(1).substring(2, 4)) - 1,
                    Integer.valueOf(deductionMatcher.group(1).substring(4, 6)),
                    message.getCalendar().get(Calendar.HOUR_OF_DAY),
                    message.getCalendar().get(Calendar.MINUTE));
            billRecord.setDate(calendar.getTime());
            //set amount
            billRecord.setAmount(Util.parseMoneyStr(deductionMatcher.group(2)));
        }
        else if (additionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_INCOME);
            billRecord.setCategory("收入");

            //set date
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(Integer.valueOf(additionMatcher.group(1).substring(0, 2)) + 2000,
                    Integer.valueOf(additionMatcher.group(1).substring(2, 4)) - 1,
                    Integer.valueOf(additionMatcher.group(1).substring(4, 6)),
                    message.getCalendar().get(Calendar.HOUR_OF_DAY),
                    message.getCalendar().get(Calendar.MINUTE));
            billRecord.setDate(calendar.getTime());
            //set amount
            billRecord.setAmount(Util.parseMoneyStr(additionMatcher.group(2)));
        }
        else if (wageMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_INCOME);
            billRecord.setCategory("收入");

            //set date
            GregorianCalendar calendar = new GregorianCalendar();
            // This format writes the full year with hyphens, so the groups are used directly, with
            // only the month shifted to 0-based.
            calendar.set(Integer.valueOf(wageMatcher.group(1)),
                    Integer.valueOf(wageMatcher.group(2)) - 1,
                    Integer.valueOf(wageMatcher.group(3)),
                    message.getCalendar().get(Calendar.HOUR_OF_DAY),
                    message.getCalendar().get(Calendar.MINUTE));
            billRecord.setDate(calendar.getTime());
            //set amount
            billRecord.setAmount(Util.parseMoneyStr(wageMatcher.group(4)));
        }

        return billRecord;
    }
}
