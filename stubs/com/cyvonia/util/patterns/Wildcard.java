/*
 * Small replacement for the maker's helper library (not part of this project): only the members
 * that the expression engine calls, written from its callers.
 */
package com.cyvonia.util.patterns;

/**
 * A pattern where '%' stands for any run of characters and '?' for one character; matching
 * ignores case.
 */
public class Wildcard {
    private final String pattern;

    public Wildcard(String pattern) {
        this.pattern = pattern.toUpperCase();
    }

    public boolean match(String text) {
        String s = text.toUpperCase();
        int p = 0, t = 0, star = -1, mark = 0;
        while (t < s.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == s.charAt(t))) {
                p++;
                t++;
            } else if (p < pattern.length() && pattern.charAt(p) == '%') {
                star = p++;
                mark = t;
            } else if (star >= 0) {
                p = star + 1;
                t = ++mark;
            } else {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '%') {
            p++;
        }
        return p == pattern.length();
    }
}
