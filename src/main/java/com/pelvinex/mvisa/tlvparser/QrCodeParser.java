/*
 * Parses a merchant QR payload and returns a JSON string in one of two shapes. Parsing first
 * splits the text into an ordered tag map, reading templates one level deep. If the text cannot be
 * split, it answers with the single malformed-tag error. Otherwise every field check runs, then
 * the CRC check, all on one new validator that collects errors. If any error was collected, the
 * errors are returned. If none, each tag and sub-tag is written under its known field name, or
 * under its raw code when unknown.
 */
package com.pelvinex.mvisa.tlvparser;

import com.pelvinex.mvisa.QRCodeTag;
import com.pelvinex.mvisa.QrError;
import com.pelvinex.mvisa.validation.MerchantQrValidator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a merchant-presented QR code as tags (two-digit tag, two-digit length, value), validates
 * it and answers JSON: {"qrCodeData": {...}} with the fields by name, or
 * {"qrErrors": [{"errorDescription": ...}, ...]} in the order the errors were raised.
 */
public class QrCodeParser {

    /**
     * Adds nothing to MerchantQrValidator. A new one is created for each parse, so errors never
     * carry over from one payload to the next.
     */
    private static class Validator extends MerchantQrValidator {
    }

    public String parseQrDataAsJson(String qrData) throws JSONException {
        Validator validator = new Validator();
        HashMap<String, Object> tags;
        try {
            // A non-digit header throws IllegalArgumentException. A declared length running past
            // the end of the text throws StringIndexOutOfBoundsException, which is an
            // IndexOutOfBoundsException.
            tags = readTags(qrData, true);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            validator.getErrors().add(QrError.MALFORMED_UNRECOGNIZED_TAG);
            return errorsAsJson(validator);
        }
        // Field checks run before the CRC check, so their errors come first in the list.
        validate(validator, tags);
        // Passes null when tag 63 is missing.
        validator.validateCrc(qrData, value(tags, QRCodeTag.CRC));
        if (!validator.getErrors().isEmpty()) {
            return errorsAsJson(validator);
        }
        JSONObject data = new JSONObject();
        // The map is a LinkedHashMap, so tags are visited in the order they appear in the payload.
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            QRCodeTag qrCodeTag = QRCodeTag.fromCode(tag.getKey());
            // Merchant account templates have no constant, so tag 26 becomes
            // "merchantAccountInformation26".
            String name = qrCodeTag != null ? qrCodeTag.fieldName : "merchantAccountInformation" + tag.getKey();
            if (tag.getValue() instanceof Map) {
                JSONObject template = new JSONObject();
                for (Map.Entry<?, ?> subTag : ((Map<?, ?>) tag.getValue()).entrySet()) {
                    // The template's own code picks the meaning of the sub-tag. Unknown sub-tags
                    // keep their raw code as the key.
                    QRCodeTag.SubTag known = QRCodeTag.SubTag.fromCode(tag.getKey(), (String) subTag.getKey());
                    template.put(known != null ? known.fieldName : (String) subTag.getKey(), subTag.getValue());
                }
                data.put(name, template);
            } else {
                data.put(name, tag.getValue());
            }
        }
        return new JSONObject().put("qrCodeData", data).toString();
    }

    /**
     * Each tag code maps to its value; the templates (26 to 51, 62, 64) map to their sub-tags.
     */
    private static HashMap<String, Object> readTags(String text, boolean topLevel) {
        // LinkedHashMap keeps the input order for the JSON output.
        HashMap<String, Object> tags = new LinkedHashMap<>();
        int position = 0;
        while (position < text.length()) {
            // For example, "000201" reads tag "00" and length 02, then takes value "01" and moves
            // the position on by 6.
            String header = text.substring(position, position + 4);
            if (!header.matches("[0-9]{4}")) {
                throw new IllegalArgumentException(header);
            }
            String tag = header.substring(0, 2);
            int length = Integer.parseInt(header.substring(2));
            String value = text.substring(position + 4, position + 4 + length);
            position += 4 + length;
            int code = Integer.parseInt(tag);
            // Templates are split again only at the top level. Inside a template every sub-tag
            // value stays a string.
            if (topLevel && ((code >= 26 && code <= 51) || code == 62 || code == 64)) {
                tags.put(tag, readTags(value, false));
            } else {
                // A repeated tag replaces the earlier value.
                tags.put(tag, value);
            }
        }
        return tags;
    }

    private static String value(Map<String, Object> tags, QRCodeTag tag) {
        // Null both for an absent tag and for a template, which is a map.
        Object value = tags.get(tag.tagCode);
        return value instanceof String ? (String) value : null;
    }

    private static void validate(MerchantQrValidator validator, HashMap<String, Object> tags) {
        String tipAndFeeIndicator = value(tags, QRCodeTag.TIP_AND_FEE_INDICATOR);
        String feeAmount = value(tags, QRCodeTag.CONVENIENCE_FEE_AMOUNT);
        String feePercentage = value(tags, QRCodeTag.CONVENIENCE_FEE_PERCENTAGE);

        validator.validatePayloadFormatIndicator(value(tags, QRCodeTag.PAYLOAD_FORMAT_INDICATOR));
        validator.validateMerchantId(value(tags, QRCodeTag.MERCHANT_ID));
        // Gets the whole map because it must see every template tag.
        validator.validateMerchantAccountTemplates(tags);
        // The primary and secondary ids are sub-tags 01 and 02 of the first merchant account
        // information template.
        for (int i = 26; i <= 51; i++) {
            if (tags.get(String.valueOf(i)) instanceof Map) {
                Map<?, ?> account = (Map<?, ?>) tags.get(String.valueOf(i));
                // Safe as String because template contents are read with topLevel false. Absent
                // sub-tags give null, which the checks below receive as is.
                String primaryId = (String) account.get("01");
                String secondaryId = (String) account.get("02");
                validator.validatePrimaryIdNotIncluded(primaryId);
                validator.validatePrimaryIdLength(primaryId);
                validator.validatePrimaryId(primaryId);
                validator.validateSecondaryIdNotIncluded(secondaryId);
                validator.validateSecondaryIdLength(secondaryId);
                validator.validateSecondaryId(secondaryId);
                // Stops at the first template, so later templates' IDs are never checked.
                break;
            }
        }
        validator.validateMerchantCategoryCode(value(tags, QRCodeTag.MERCHANT_CATEGORY_CODE));
        validator.validateCurrencyCode(value(tags, QRCodeTag.TRANSACTION_CURRENCY_CODE));
        validator.validateTransactionAmount(value(tags, QRCodeTag.TRANSACTION_AMOUNT));
        validator.validateTipAndFeeNotIncluded(tipAndFeeIndicator);
        validator.validateTipAndFeeIndicator(tipAndFeeIndicator);
        validator.validateTipAndFeePercentageExclusive(tipAndFeeIndicator, feeAmount, feePercentage);
        // The fee amount and percentage are checked both against the indicator and on their own
        // below. One bad value can therefore raise several errors.
        validator.validateTipAndFeeValueMatch(tipAndFeeIndicator, feeAmount, feePercentage);
        validator.validateConvenienceFeeAmountNotIncluded(feeAmount);
        validator.validateConvenienceFeeAmountLength(feeAmount);
        validator.validateConvenienceFeeAmount(tipAndFeeIndicator, feeAmount);
        validator.validateConvenienceFeeAmountFormat(feeAmount);
        validator.validateConvenienceFeePercentageRequired(feePercentage);
        validator.validateConvenienceFeePercentageLength(feePercentage);
        validator.validateConvenienceFeePercentageValue(tipAndFeeIndicator, feePercentage);
        validator.validateConvenienceFeePercentageFormat(feePercentage);
        validator.validateCountryCode(value(tags, QRCodeTag.COUNTRY_CODE));
        validator.validateMerchantName(value(tags, QRCodeTag.MERCHANT_NAME));
        validator.validateCityName(value(tags, QRCodeTag.MERCHANT_CITY));
        validator.validatePostalCode(value(tags, QRCodeTag.POSTAL_CODE));
        validator.validateAdditionalDataFieldLength(tags);
        validator.validateAdditionalDataFields(tags);
        // Template 64 is optional and is validated only when present.
        if (tags.containsKey(QRCodeTag.MERCHANT_LANGUAGE_INFORMATION.tagCode)) {
            validator.validateMerchantLanguageInformation(tags);
        }
    }

    /**
     * Keeps the validator's order, one object per error.
     */
    private static String errorsAsJson(MerchantQrValidator validator) throws JSONException {
        JSONArray errors = new JSONArray();
        for (QrError error : validator.getErrors()) {
            errors.put(new JSONObject().put("errorDescription", error.getDescription()));
        }
        return new JSONObject().put("qrErrors", errors).toString();
    }
}
