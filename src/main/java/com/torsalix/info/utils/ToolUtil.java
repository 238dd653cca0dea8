package com.torsalix.info.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUtil {
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,6}|#[xX][0-9a-fA-F]{1,5}|[a-zA-Z]+);");
    private static final Map<String, String> NAMED_ENTITIES = new HashMap<>();

    static {
        NAMED_ENTITIES.put("amp", "&");
        NAMED_ENTITIES.put("lt", "<");
        NAMED_ENTITIES.put("gt", ">");
        NAMED_ENTITIES.put("quot", "\"");
        NAMED_ENTITIES.put("apos", "'");
        NAMED_ENTITIES.put("nbsp", " ");
        NAMED_ENTITIES.put("ldquo", "\u201C");
        NAMED_ENTITIES.put("rdquo", "\u201D");
        NAMED_ENTITIES.put("lsquo", "\u2018");
        NAMED_ENTITIES.put("rsquo", "\u2019");
        NAMED_ENTITIES.put("mdash", "\u2014");
        NAMED_ENTITIES.put("hellip", "\u2026");
    }

    /**
     * A short toast in the middle of the screen.
     */
    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * True when the text holds only letters and digits, with at least one of each. The length is
     * left to the caller.
     */
    public static boolean isAlphanumeric(String text) {
        return text.matches("(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]+");
    }

    /**
     * Rounds to scale decimals: half up when round is true, otherwise cut off.
     * Example: roundValue(10.005, 2, true) gives 10.01.
     */
    public static Double roundValue(double value, int scale, boolean round) {
        return BigDecimal.valueOf(value)
                .setScale(scale, round ? RoundingMode.HALF_UP : RoundingMode.DOWN)
                .doubleValue();
    }

    /**
     * Short form of a large number: "123456789" gives "1.23亿", "15000" gives "1.5万"; smaller
     * numbers come back unchanged.
     */
    public static String formatCompactNumber(String number) {
        double value = Double.parseDouble(number);
        if (Math.abs(value) >= 100000000) {
            return roundValue(value / 100000000, 2, true) + "亿";
        }
        if (Math.abs(value) >= 10000) {
            return roundValue(value / 10000, 2, true) + "万";
        }
        return number;
    }

    /**
     * Decodes HTML entities (named and numeric); line breaks and everything else stay as they are.
     */
    public static String unescapeHtml(String text) {
        Matcher matcher = ENTITY.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String decoded;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                decoded = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                decoded = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else {
                decoded = NAMED_ENTITIES.get(name);
                if (decoded == null) {
                    decoded = matcher.group();
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(decoded));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Plain text of a live item's HTML: &lt;br&gt; becomes a line break, other tags are dropped,
     * entities are decoded.
     */
    public static String formatContent(String content) {
        return unescapeHtml(content.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", ""));
    }

    /**
     * A list of the values that callers may add to.
     */
    public static List<Integer> toIntegerList(Integer[] values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
