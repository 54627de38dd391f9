/*
 * Recognises one spending SMS form and turns it into an expense BillRecord, or returns null when
 * the whole text does not match. Only the time and amount appear in the text, so the message's own
 * date supplies the year, month and day.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.utils.Util;

import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 浦发银行短信扫描器
 */
public class SPDBMessageScanner implements BankMessageScanner {

    /**
     * The leading .* lets any prefix come before [你您]; groups 1 and 2 are the hour and minute
     * after 在, and group 3 is the amount after 消费, e.g. 在09:30消费 gives 9 and 30.
     */
    private static Pattern deductionPattern = Pattern.compile(
            ".*[你您][^\\d]*\\d+.*在(\\d{1,2}):(\\d{2})消费[^\\d]*(\\d[\\d,]*\\.?\\d*).*");

    @Override
    public BillRecord retrieveBillRecord(MySmsLite message) {
        Matcher deductionMatcher = deductionPattern.matcher(message.getContent());
        BillRecord billRecord = null;
        if (deductionMatcher.matches()) {
            billRecord = new BillRecord();
            billRecord.setType(CategoryItem.TYPE_EXPENSE);
            billRecord.setCategory("银行卡");
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(message.getCalendar().get(GregorianCalendar.YEAR),
                    message.getCalendar().get(GregorianCalendar.MONTH),
                    message.getCalendar().get(GregorianCalendar.DAY_OF_MONTH),
                    Integer.valueOf(deductionMatcher.group(1)),
                    Integer.valueOf(deductionMatcher.group(2)));
            billRecord.setDate(calendar.getTime());
            billRecord.setAmount(Util.parseMoneyStr(deductionMatcher.group(3)));
        }
        return billRecord;
    }
}
