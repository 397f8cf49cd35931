package org.bukkit;

/**
 * Stand-in for Bukkit's ChatColor: the colors the plugin names and the translation of "&" codes.
 */
public enum ChatColor {
    /**
     * Only six of Bukkit's colors exist here; the rest, such as BLACK or BOLD, are missing.
     */
    GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'), GRAY('7'), DARK_GRAY('8');

    private static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }
}
