package ua.prinetro;

import net.minecraft.network.chat.Component;

/** Translatable-component helpers. */
public final class Lang {

    private Lang() {}

    public static Component tr(String key, Object... args) {
        return Component.translatable(key, args);
    }

    public static String str(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /**
     * Plural for counts: picks <base>.one, .few or .many for n by Slavic-style rules
     * and translates it with n as the argument.
     */
    public static String plural(String keyBase, long n) {
        // Examples: 1 and 21 give .one; 11 gives .many; 2, 3, 4 and 22 give .few; 12 to 14, 0 and
        // 5 give .many. A negative n keeps a negative remainder, so it always lands on .many.
        long mod10 = n % 10;
        long mod100 = n % 100;
        String form;
        if (mod10 == 1 && mod100 != 11) form = ".one";
        else if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) form = ".few";
        else form = ".many";
        return str(keyBase + form, n);
    }
}
