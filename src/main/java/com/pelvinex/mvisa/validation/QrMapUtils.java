package com.pelvinex.mvisa.validation;

import com.pelvinex.mvisa.QRCodeTag;

import java.util.Map;

/**
 * Helpers over the parsed tag map, where a template tag maps to the map of its sub-tags.
 */
public class QrMapUtils {

    /**
     * Returns the id without its last digit when that digit is the id's Luhn check digit, else
     * null.
     */
    public static String extractId(String id) {
        if (!isNumeric(id) || id.length() < 2) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < id.length(); i++) {
            int digit = id.charAt(id.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0 ? id.substring(0, id.length() - 1) : null;
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * The sub-tag's value inside its template, or null when either is absent.
     */
    public static Object getValue(Map<String, Object> qrMap, QRCodeTag.SubTag subTag) {
        Object template = qrMap.get(subTag.templateCode);
        if (template instanceof Map) {
            return ((Map) template).get(subTag.tagCode);
        }
        return null;
    }

    /**
     * The length as the two digits a tag carries, e.g. 7 gives "07".
     */
    public static String encodeLength(int length) {
        if (length < 0 || length > 99) {
            throw new IllegalArgumentException("Length out of range: " + length);
        }
        return String.format("%02d", length);
    }
}
