package com.selveza.antivitus.guuplus.call.blacker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The blocked numbers, kept as a string set in their own SharedPreferences file. Numbers are
 * stored without spaces, dashes, dots or brackets, so "555-12 34" and "5551234" are one number.
 */
public final class BlockedNumbers {

    private static final String PREFS_NAME = "call_blocker";
    private static final String KEY_NUMBERS = "blocked_numbers";

    private BlockedNumbers() {
    }

    /**
     * @return a sorted copy of the stored numbers
     */
    public static Set<String> load(Context context) {
        return new TreeSet<>(prefs(context).getStringSet(KEY_NUMBERS, new HashSet<String>()));
    }

    /**
     * @return false when nothing is left of the number once spaces and dashes are stripped
     */
    public static boolean add(Context context, String number) {
        String n = normalize(number);
        if (n.isEmpty()) {
            return false;
        }
        Set<String> numbers = load(context);
        numbers.add(n);
        save(context, numbers);
        return true;
    }

    public static void remove(Context context, String number) {
        Set<String> numbers = load(context);
        numbers.remove(normalize(number));
        save(context, numbers);
    }

    public static boolean isBlocked(Context context, String number) {
        return load(context).contains(normalize(number));
    }

    private static String normalize(String number) {
        return number.replaceAll("[\\s\\-().]", "");
    }

    private static void save(Context context, Set<String> numbers) {
        prefs(context).edit().putStringSet(KEY_NUMBERS, numbers).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
