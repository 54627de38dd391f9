/*
 * Recognizes one bank SMS format by matching the whole text against a regex and turns it into an
 * expense record, or returns null when the text does not match.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.utils.Util;

import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BCMessageScanner implements BankMessageScanner {
    private static final Pattern deductionPattern =
            Pattern.compile(".*[你您][^\\d]*\\d+.*于(\\d+)年(\\d+)月(\\d+)日(\\d{1,2}):" +
                    "(\\d{2})在交行奖金[^\\d]*(\\d[\\d,]*\\.?\\d*).*");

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
            // This format carries its own year, so the message's calendar is not used; the
            // "6月1日14:30" part gives month 5 (0-based), day 1, 14:30, and seconds keep the current
            // time's values.
            calendar.set(Integer.valueOf(deductionMatcher.group(1)),
                    Integer.valueOf(deductionMatcher.group(2)) - 1,
                    Integer.valueOf(deductionMatcher.group(3)),
                    Integer.valueOf(deductionMatcher.group(4)),
                    Integer.valueOf(deductionMatcher.group(5)));
            billRecord.setDate(calendar.getTime());
            //set amount
            billRecord.setAmount(Util.parseMoneyStr(deductionMatcher.group(6)));
        }

        return billRecord;
    }
}
