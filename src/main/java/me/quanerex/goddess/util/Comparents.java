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
        // Returns negative, zero or positive as the collation result does;
        // Chinese-locale collation decides the order.
        return cmp.compare(s1, s2);
    }
}
