package me.quanerex.goddess.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class Comparents implements Comparator<Object> {
    /**
     字符串比较
     */
    @Override
    public int compare(Object o1, Object o2) {
        String s1 = (String) o1;
        String s2 = (String) o2;
        Collator cmp = Collator.getInstance(Locale.CHINA);
        // Returns -1 or 0 only, never 1, so "greater" and "equal" are treated the same;
        // Chinese-locale collation decides the order.
        return cmp.compare(s1, s2) < 0 ? -1 : 0;
    }
}
