/*
 * Checks the fields of a parsed merchant QR payload one at a time and records every problem in a
 * shared, duplicate-free error list instead of stopping at the first failure. Each validate method
 * is called on its own with one extracted field value or with the parsed tag map. Most treat null
 * as an absent optional field and report problems through addError; callers read the result from
 * getErrors afterwards. Nothing in the class clears that list, so results accumulate across calls
 * on the same instance. Fixed strings such as accepted indicator values, regular expressions and
 * map keys are rebuilt at call time by decodeString from the static byte table, and the CRC check
 * recomputes a table-driven CRC-16 over the payload.
 */
package com.pelvinex.mvisa.validation;

import com.pelvinex.mvisa.QRCodeTag;
import com.pelvinex.mvisa.QrError;
import com.pelvinex.mvisa.CurrencyLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Validates the data fields of a merchant QR code.
 */
public abstract class MerchantQrValidator {

    /**
     * Source bytes for decodeString, which reads a run of entries as successive steps between
     * characters. Callers also pass single entries as numeric arguments, so changing any entry
     * changes both the decoded strings and the offsets and lengths other calls depend on.
     */
    private static final byte[] encodedTable = {107, -92, -29, -23, 2, 1, 0, -1, 5, 1, 49, -16, -32, 54, -75, 59, 22, -43, 44, 5,
            -10, -34, 53, -48, 48, -15, -26, -4, 54, -75, 59, 22, -43, 44, 5, -10, -34, 53, 5, 1, 31, 16, 6, -10, -6,
            22, -34, -10, 53, 8, -21, 74, 21, -4, 5, 44, 6, -10, -6, 22, -34, -10, 53, 8, 5, 1, 49, -16, -32, 54, -75,
            59, 22, -43, 44, 5, -10, -34, 53, -48, 48, -15, -26, -4, 54, -75, 59, 22, -43, 44, 5, -10, -34, 53, 8, 5, 1,
            62, -63, 54, -75, 59, 22, -43, 44, 5, -10, -34, 53, 8};

    /**
     * Built once per instance from the JDK's two-letter region codes and used only by
     * validateCountryCode.
     */
    private final List<String> isoCountryCodes = Arrays.asList(Locale.getISOCountries());
    /**
     * Set to true only by validateTipAndFeePercentageExclusive and never reset in this class, so
     * it shows whether that conflict occurred on any earlier call.
     */
    public boolean percentageIndicated = false;
    /**
     * Public and written by every check through addError; the constructor replaces the null
     * initializer with an empty list.
     */
    public List<QrError> errors = null;

    public MerchantQrValidator() {
        errors = new ArrayList<>();
    }

    /**
     * Validates merchant ID.
     *
     * @param merchantId merchant ID
     * @return false if one of the checks failed
     */
    public boolean validateMerchantId(String merchantId) {

        // A missing merchant ID is accepted: the method returns true without recording an error.
        if (merchantId == null)
            return true;

        // valid stays true only if every check below passes; the checks do not return early, so
        // one bad ID can record several errors at once.
        boolean valid = true;

        // Removes every match of a decoded pattern before any check, so the length, digit and
        // parse tests all see the stripped value.
        merchantId = merchantId.replaceAll(decodeString(encodedTable[5], (byte) 46, (byte) (46 & 0x1d)), "");

        // The check-letter extraction works on the stripped ID, but its result is only examined at
        // the end, after the format checks.
        String merchantIdWithCheckLetter = QrMapUtils.extractId(merchantId);

        // An empty stripped ID skips this test and is caught by the length check instead.
        if (!merchantId.isEmpty() && merchantId.charAt(0) != '4') {
            addError(QrError.FIRST_DIGIT_MERCHANT_ID_SHOULD_BE_FOUR);
            valid = false;
        }

        // The lower bound uses the trimmed length and the upper bound the raw length, so an ID of
        // 8 to 16 characters passes; for example, 4 followed by 15 digits is 16 characters and
        // passes.
        if (merchantId.trim().length() < 8 || merchantId.length() > 16) {
            addError(QrError.MERCHANT_ID_INVALID_LENGTH);
            valid = false;
        }
        try {
            // Parsing as a long serves only as a digits test; a long holds up to 19 digits, so an
            // ID within the 16-character limit does not overflow here.
            Long.parseLong(merchantId);
        } catch (NumberFormatException nfe) {
            addError(QrError.MERCHANT_ID_INVALID_FORMAT);
            nfe.printStackTrace();
            valid = false;
        }

        // Success needs the extracted value to be non-null and numeric; otherwise the check-digit
        // error is added and false is returned, even if all earlier checks passed.
        if (merchantIdWithCheckLetter != null && QrMapUtils.isNumeric(merchantIdWithCheckLetter)) {
            return valid;
        }
        addError(QrError.INVALID_CHECK_DIGIT_MERCHANT_ID);
        return false;
    }

    /**
     * Validates merchant name.
     *
     * @param merchantName merchant name
     */
    public void validateMerchantName(String merchantName) {
        // Null means the required name is absent; an empty or all-blank name, or one over 25
        // characters, is a length error instead.
        if (merchantName == null) {
            addError(QrError.MERCHANT_NAME_REQUIRED);
        } else if (merchantName.length() > 25 || merchantName.trim().isEmpty())
            addError(QrError.MERCHANT_NAME_INVALID_LENGTH);
    }

    /**
     * Validates merchant category code.
     *
     * @param merchantCategoryCode merchant category code
     */
    public void validateMerchantCategoryCode(String merchantCategoryCode) {
        if (merchantCategoryCode == null) {
            addError(QrError.MERCHANT_CATEGORY_CODE_REQUIRED);
        } else {
            // Non-numeric codes get the same length error as wrong-length ones: "541" parses but
            // has 3 characters, "54A1" throws, and both record
            // MERCHANT_CATEGORY_CODE_INVALID_LENGTH.
            try {
                Integer.parseInt(merchantCategoryCode);
                if (merchantCategoryCode.length() != 4) {
                    addError(QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH);
                }
            } catch (NumberFormatException nfe) {
                addError(QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH);
                nfe.printStackTrace();
            }

        }
    }

    /**
     * Validates city name.
     *
     * @param cityName city name
     */
    public void validateCityName(String cityName) {
        // Same shape as the merchant name check, but with a 15-character limit.
        if (cityName == null) {
            addError(QrError.CITY_NAME_REQUIRED);
        } else if (cityName.length() > 15 || cityName.trim().isEmpty())
            addError(QrError.CITY_NAME_INVALID_LENGTH);
    }

    /**
     * Validates country code.
     *
     * @param countryCode country code
     */
    public void validateCountryCode(String countryCode) {
        // Compares against the upper-case codes from Locale.getISOCountries(), so the match is
        // case-sensitive and a lower-case code is reported as invalid.
        if (countryCode == null)
            addError(QrError.COUNTRY_CODE_REQUIRED);
        else if (!isoCountryCodes.contains(countryCode))
            addError(QrError.COUNTRY_CODE_INVALID_LENGTH);
    }

    /**
     * Validates currency code.
     *
     * @param currencyCode currency code
     */
    public void validateCurrencyCode(String currencyCode) {
        if (currencyCode == null)
            addError(QrError.CURRENCY_CODE_REQUIRED);
        else {
            // The code must be numeric and known to CurrencyLookup; an unparsable code and an
            // unknown number both record the same error.
            try {
                int currencyNumCode = Integer.parseInt(currencyCode);
                CurrencyLookup currency = CurrencyLookup
                        .findByNumericCode(currencyNumCode);
                if (currency == null)
                    addError(QrError.CURRENCY_CODE_INVALID_LENGTH);
            } catch (NumberFormatException nfe) {
                addError(QrError.CURRENCY_CODE_INVALID_LENGTH);
                nfe.printStackTrace();
            }
        }
    }

    /**
     * Validates transaction amount.
     *
     * @param transactionAmount transaction amount
     */
    public void validateTransactionAmount(String transactionAmount) {

        // Null means the optional amount is absent and is not an error; an empty string means the
        // tag was present but blank.
        if (transactionAmount == null)
            return;
        if (transactionAmount.isEmpty()) {
            addError(QrError.TRANSACTION_AMOUNT_NOT_INCLUDED);
        } else {
            // A 13-character amount is allowed only with a decimal point, because the next check
            // lowers the limit to 12 without one. A 14-character amount with no point triggers
            // both checks, but addError keeps a single entry.
            if (transactionAmount.length() > 13) {
                addError(QrError.TRANSACTION_AMOUNT_INVALID_LENGTH);
            }
            // Without a decimal point the limit is one character shorter
            if (transactionAmount.indexOf('.') == -1) {
                if (transactionAmount.length() > 12) {
                    addError(QrError.TRANSACTION_AMOUNT_INVALID_LENGTH);
                }
            }
            // The value is parsed after trimming, while the length checks used the untrimmed text.
            // Zero or negative amounts such as "0.00" fail first, positive ones must also match a
            // decoded pattern, and text that Double cannot parse is recorded as an invalid value.
            try {
                if (Double.parseDouble(transactionAmount.trim()) <= 0) {
                    addError(QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
                } else if (!transactionAmount
                        .matches(decodeString((byte) (encodedTable[40] - 1), (byte) ((encodedTable[40] - 1) << 1), (byte) 11))) {
                    addError(QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
                }
            } catch (NumberFormatException nfe) {
                addError(QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
            }
        }
    }

    /**
     * Optional field: null is skipped and only values over 26 characters are flagged.
     */
    public void validatePrimaryIdLength(String primaryId) {
        if (primaryId != null && primaryId.length() > 26) {
            addError(QrError.PRIMARY_ID_INVALID_LENGTH);
        }
    }

    /**
     * Flags a primary ID that is present but empty; null is treated as absent.
     */
    public void validatePrimaryIdNotIncluded(String primaryId) {
        if (primaryId != null && primaryId.isEmpty()) {
            addError(QrError.PRIMARY_ID_NOT_INCLUDED);
        }
    }

    /**
     * Values matching the first decoded pattern pass outright. Otherwise the value must start with
     * '?': a lone '?' passes, '?' plus one character passes only if that character matches the
     * second pattern, and anything longer is a length error. A non-matching value that does not
     * start with '?' is reported as an invalid length.
     */
    public void validatePrimaryId(String primaryId) {
        String primary_regexp = decodeString((byte) 14, (byte) 91, (byte) (91 & 0x2f));
        String secondary_regexp = decodeString((byte) 11, (byte) -encodedTable[21], (byte) 11);
        if (primaryId != null && !primaryId.matches(primary_regexp)) {
            if (primaryId.charAt(0) != '?') {
                addError(QrError.PRIMARY_ID_INVALID_LENGTH);
            } else {
                switch (primaryId.length()) {
                    case 1:
                        break;
                    case 2:
                        if (String.valueOf(primaryId.charAt(1))
                                .matches(secondary_regexp)) {
                            break;
                        } else {
                            addError(QrError.PRIMARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
                            break;
                        }
                    default:
                        addError(QrError.PRIMARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
                        break;
                }
            }
        }
    }

    public void validateSecondaryIdLength(String secondaryId) {
        if (secondaryId != null && secondaryId.length() > 26) {
            addError(QrError.SECONDARY_ID_INVALID_LENGTH);
        }
    }

    public void validateSecondaryIdNotIncluded(String secondaryId) {
        if (secondaryId != null && secondaryId.isEmpty()) {
            addError(QrError.SECONDARY_ID_NOT_INCLUDED);
        }
    }

    /**
     * Unlike the primary ID check, a value that does not start with '?' records nothing here; only
     * '?' forms are tested, with the same one-or-two-character rule. Null and empty values are
     * left to the length and not-included checks.
     */
    public void validateSecondaryId(String secondaryId) {
        String secondary_regexp = decodeString((byte) (encodedTable[49] + 1), (byte) (encodedTable[10] + 1), (byte) 11);
        if (secondaryId != null && !secondaryId.isEmpty()) {
            if (secondaryId.charAt(0) == '?') {
                switch (secondaryId.length()) {
                    case 1:
                        break;
                    case 2:
                        if (!String.valueOf(secondaryId.charAt(1))
                                .matches(secondary_regexp)) {
                            addError(QrError.SECONDARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
                        }
                        break;
                    default:
                        addError(QrError.SECONDARY_ID_IS_NOT_OF_REQUIRED_LENGTH);
                        break;
                }
            }
        }

    }

    /**
     * Accepts exactly three values. Each is rebuilt by decodeString with the same first and third
     * arguments and a different second one. The same three calls recur in the tip and fee methods
     * below, so they must be kept in step. Null is treated as absent.
     */
    public void validateTipAndFeeIndicator(String tipAndFeeIndicator) {
        if (tipAndFeeIndicator == null)
            return;
        if (tipAndFeeIndicator.equals(
                decodeString((byte) encodedTable[6], (byte) encodedTable[5], (byte) -encodedTable[21])))
            return;
        if (tipAndFeeIndicator.equals(
                decodeString((byte) encodedTable[6], (byte) encodedTable[4], (byte) -encodedTable[21])))
            return;
        if (tipAndFeeIndicator.equals(
                decodeString((byte) encodedTable[6], (byte) (encodedTable[6] + 3), (byte) -encodedTable[21]))) {
            return;
        }

        addError(QrError.TIP_AND_FEE_INDICATOR_INVALID_VALUE);
    }

    /**
     * When the indicator equals the first accepted value, neither an amount nor a percentage may
     * be present; this is the only place percentageIndicated is changed.
     */
    public void validateTipAndFeePercentageExclusive(String tipAndFeeIndicator,
                                                     String tipAndFeeAmount,
                                                     String tipAndFeePercentage) {
        if (tipAndFeeIndicator == null)
            return;
        if (tipAndFeeIndicator.equals(
                decodeString((byte) encodedTable[6], (byte) encodedTable[5], (byte) -encodedTable[21]))) {
            if (tipAndFeeAmount != null || tipAndFeePercentage != null) {
                percentageIndicated = true;
                addError(QrError.TIP_AND_FEE_INDICATOR_AMOUNT_PERCENTAGE_SHOULD_NOT_INCLUDED);
            }
        }
    }

    /**
     * Flags an indicator that is present but empty; null means the tag is absent.
     */
    public void validateTipAndFeeNotIncluded(String tipAndFeeIndicator) {
        if (tipAndFeeIndicator != null && tipAndFeeIndicator.isEmpty()) {
            addError(QrError.TIP_AND_FEE_INDICATOR_NOT_INCLUDED);
        }
    }

    /**
     * Pairs each indicator value with the field it allows. With no indicator, both fields must be
     * absent; the second accepted value forbids a percentage and the third forbids an amount. The
     * first value is handled by validateTipAndFeePercentageExclusive, and any other value records
     * nothing here.
     */
    public void validateTipAndFeeValueMatch(String tipAndFeeIndicator,
                                            String tipAndFeeAmount,
                                            String tipAndFeePercentage) {
        if (tipAndFeeIndicator == null) {
            if (tipAndFeeAmount != null || tipAndFeePercentage != null)
                addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
        } else if (tipAndFeeIndicator.equals(
                decodeString((byte) encodedTable[6], (byte) encodedTable[4], (byte) -encodedTable[21]))) {
            if (tipAndFeePercentage != null) {
                addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
            }
        } else if (tipAndFeeIndicator
                .equals(decodeString((byte) encodedTable[6], (byte) (encodedTable[6] + 3), (byte) -encodedTable[21]))) {
            if (tipAndFeeAmount != null) {
                addError(QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH);
            }
        }

    }

    /**
     * Null is absent and skipped; an empty value or one over 13 characters is a length error.
     */
    public void validateConvenienceFeeAmountLength(String convenienceFeeAmount) {
        if (convenienceFeeAmount != null) {
            if (convenienceFeeAmount.isEmpty()) {
                addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_LENGTH);
            } else {
                if (convenienceFeeAmount.length() > 13) {
                    addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_LENGTH);
                }

            }
        }
    }

    /**
     * Applies only when the indicator is the second accepted value, which
     * validateTipAndFeeValueMatch pairs with an amount. The amount must then be present and parse
     * to a number above zero. An empty amount is left to validateConvenienceFeeAmountNotIncluded,
     * and unparsable text records an invalid value.
     */
    public void validateConvenienceFeeAmount(String tipAndFeeIndicator, String convenienceFeeAmount) {
        if (tipAndFeeIndicator == null)
            return;
        if (tipAndFeeIndicator.equals(decodeString((byte) encodedTable[6], (byte) encodedTable[4], (byte) -encodedTable[21]))) {
            try {
                if (convenienceFeeAmount == null) {
                    addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
                } else if (!convenienceFeeAmount.isEmpty()) {
                    double amount = Double.parseDouble(convenienceFeeAmount);
                    if (amount <= 0) {
                        addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
                    }
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
            }
        }

    }

    /**
     * The pattern is rebuilt on every call, before the null check; null and empty values are left
     * to the other amount checks.
     */
    public void validateConvenienceFeeAmountFormat(String convenienceFeeAmount) {
        String regexp = decodeString((byte) (-encodedTable[2]), (byte) (-encodedTable[27]), (byte) 11);
        if (convenienceFeeAmount == null)
            return;
        if (!convenienceFeeAmount.isEmpty()) {
            if (!convenienceFeeAmount.matches(regexp))
                addError(QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
        }
    }

    public void validateConvenienceFeeAmountNotIncluded(String convenienceFeeAmount) {
        if (convenienceFeeAmount != null && convenienceFeeAmount.isEmpty()) {
            addError(QrError.CONVENIENCE_FEE_AMOUNT_NOT_INCLUDED);
        }
    }

    /**
     * Accepts 1 to 5 characters, so an empty string is a length error here; for example, "99.99"
     * is exactly 5.
     */
    public void validateConvenienceFeePercentageLength(String convenienceFeePercentage) {
        if (convenienceFeePercentage != null) {
            int length = convenienceFeePercentage.length();
            if (length < 1 || length > 5) {
                addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_LENGTH);
            }
        }
    }

    /**
     * Applies only when the indicator is the third accepted value, the one paired with a
     * percentage. A missing percentage returns straight after its error. Because of the first
     * parse, empty or non-numeric text goes to the catch, so the range test sees only numbers:
     * "0.005" and "100" fail, "2.5" passes.
     */
    public void validateConvenienceFeePercentageValue(String tipAndFeeIndicator, String convenienceFeePercentage) {

        if (tipAndFeeIndicator == null)
            return;
        if (tipAndFeeIndicator.equals(decodeString((byte) encodedTable[6], (byte) (encodedTable[6] + 3), (byte) -encodedTable[21]))) {
            if (convenienceFeePercentage == null) {
                addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
                return;
            }
            try {
                Double.parseDouble(convenienceFeePercentage);
                if (!convenienceFeePercentage.isEmpty()) {
                    if (Double.parseDouble(convenienceFeePercentage) < 0.01) {
                        addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
                    } else if (Double.parseDouble(convenienceFeePercentage) > 99.99) {
                        addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
                    }
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
            }
        }
    }

    /**
     * Uses the same decoded pattern as validateTransactionAmount, since both calls pass identical
     * arguments.
     */
    public void validateConvenienceFeePercentageFormat(String convenienceFeePercentage) {
        String regexp = decodeString((byte) (encodedTable[40] - 1), (byte) ((encodedTable[40] - 1) << 1), (byte) 11);
        if (convenienceFeePercentage == null)
            return;
        if (!convenienceFeePercentage.isEmpty()) {
            if (!convenienceFeePercentage.matches(regexp))
                addError(QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
        }
    }

    /**
     * Flags a percentage that is present but empty; null is treated as absent.
     */
    public void validateConvenienceFeePercentageRequired(String convenienceFeePercentage) {
        if (convenienceFeePercentage != null && convenienceFeePercentage.isEmpty()) {
            addError(QrError.CONVENIENCE_FEE_PERCENTAGE_REQUIRED);
        }
    }

    /**
     * Validate Merchant Account Information 26 - 51
     *
     * @param tagValues parsed tag values
     */
    public void validateMerchantAccountTemplates(Map<String, Object> tagValues) {
        // Checks template keys for tag numbers 26 through 51, each built from a decoded prefix
        // followed by the number in decimal. A present entry must be a nested map, or the cast
        // throws ClassCastException.
        for (int i = 26; i <= 51; i++) {
            String templateKey = decodeString(encodedTable[5], encodedTable[24], encodedTable[6]) + i;

            if (tagValues.get(templateKey) != null) {
                Map<String, Object> merchantAccountMap = (Map<String, Object>) tagValues
                        .get(templateKey);

                // A template missing the decoded sub-key records the error and ends the scan. If
                // that error is already in the list, the loop simply continues.
                if (merchantAccountMap.get(decodeString((byte) encodedTable[6], (byte) encodedTable[6], (byte) -encodedTable[21])) == null) {
                    if (!getErrors().contains(
                            QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_UNIQUE_IDENTIFIER_MISSING)) {
                        addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_UNIQUE_IDENTIFIER_MISSING);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Validate Merchant Language Information Tag
     *
     * @param tagValues parsed tag values
     */
    public void validateMerchantLanguageInformation(HashMap<String, Object> tagValues) {
        // A null map records nothing. Otherwise the language preference must be present with
        // exactly 2 characters, and the alternate-language merchant name present with at most 25;
        // both values are cast to String.
        if (tagValues != null) {
            // validate merchant lngage template if tag included
            if (QrMapUtils
                    .getValue(tagValues, QRCodeTag.SubTag.LANGUAGE_PREFERENCE) == null) {
                addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_LANGUAGE_PREFERENCE);
            } else {
                String languagePreference = (String) QrMapUtils
                        .getValue(tagValues, QRCodeTag.SubTag.LANGUAGE_PREFERENCE);
                if (languagePreference.length() != 2) {
                    addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_LANGUAGE_PREFERENCE);
                }
            }

            if (QrMapUtils.getValue(tagValues,
                    QRCodeTag.SubTag.MERCHANT_NAME_ALTERNATE_LANGUAGE) == null) {
                addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_MERCHANT_NAME);
            } else {
                String merchantName = (String) QrMapUtils
                        .getValue(tagValues, QRCodeTag.SubTag.MERCHANT_NAME_ALTERNATE_LANGUAGE);
                if (merchantName.length() > 25) {
                    addError(QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_MERCHANT_NAME);
                }
            }
        }
    }

    /**
     * The 25-character limit shared by the additional data subfields; null yields false.
     */
    private boolean isLengthWithinLimit(String tagValue) {
        if (tagValue != null)
            return tagValue.length() <= 25;

        return false;
    }

    /**
     * Validate Payload Format Indicator
     *
     * @param payloadFormatIndicator payload format indicator
     */
    public void validatePayloadFormatIndicator(String payloadFormatIndicator) {
        // Integer.parseInt throws NumberFormatException for null as well as for non-digits, so a
        // missing indicator records an invalid value here and then returns below. A numeric value
        // of the wrong length records a length error.
        try {
            Integer.parseInt(payloadFormatIndicator);

            if (payloadFormatIndicator != null)
                if (payloadFormatIndicator.length() != 2)
                    addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_LENGTH);
        } catch (NumberFormatException nfe) {
            addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_VALUE);
        }

        if (payloadFormatIndicator == null)
            return;
        // Besides being numeric and two characters long, the value must equal one decoded string;
        // any other value records an invalid value, which addError does not repeat if the parse
        // already failed.
        if (payloadFormatIndicator
                .equals(decodeString((byte) encodedTable[6], (byte) encodedTable[5], (byte) -encodedTable[21])))
            return;

        addError(QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_VALUE);

    }

    /**
     * Validate Postal Code
     *
     * @param postalCode postal code
     */
    public void validatePostalCode(String postalCode) {
        // Optional field: when present, it must be 1 to 10 characters.
        if (postalCode != null)
            if (postalCode.isEmpty() || postalCode.length() > 10) {
                addError(QrError.POSTAL_CODE_INVALID_LENGTH);
            }
    }

    /**
     * Estimates the encoded size of the additional data template by rebuilding it as tag code,
     * encoded length and value for each subtag present, and flags a total above 99 characters. For
     * example, a 5-character value adds its tag code, its encoded length and those 5 characters.
     */
    public void validateAdditionalDataFieldLength(HashMap<String, Object> qrMap) {

        if (qrMap != null) {
            try {
                // Several SubTag constants may share a tag code; only the first constant per code
                // in enum order is read, so each shared code is counted once.
                HashSet<String> done = new HashSet<String>();
                String additionalDataAsString = "";
                for (QRCodeTag.SubTag tag : QRCodeTag.SubTag.values()) {
                    if (!done.contains(tag.tagCode)) { // for tag codes that can
                        // appear twice, only do
                        // the first one
                        done.add(tag.tagCode);
                        String data = (String) QrMapUtils
                                .getValue(qrMap, tag);
                        if (data != null) {
                            additionalDataAsString += tag.tagCode
                                    + QrMapUtils.encodeLength(data
                                    .length()) + data;
                        }
                    }
                }
                if (additionalDataAsString.length() > 99) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_MAX_NINETY_NINE_CHAR);
                }
            } catch (Exception e) { // catch unknown tag/length error
                // Any failure while reading or encoding a value, including a non-String value
                // failing the cast, is reported as a malformed or unrecognized tag.
                addError(QrError.MALFORMED_UNRECOGNIZED_TAG);
                e.printStackTrace();
            }
        }
    }

    /**
     * Eight free-text subfields share the 25-character limit through isLengthWithinLimit and
     * report one shared error code, which addError records once however many of them fail.
     */
    public void validateAdditionalDataFields(HashMap<String, Object> qrMap) {

        if (qrMap != null) {

            String billId = (String) QrMapUtils
                    .getValue(qrMap, QRCodeTag.SubTag.BILL_ID);
            if (billId != null) {
                if (!isLengthWithinLimit(billId)) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
                }
            }

            String referenceLabel = (String) QrMapUtils
                    .getValue(qrMap, QRCodeTag.SubTag.REFERENCE_ID);
            if (referenceLabel != null) {
                if (!isLengthWithinLimit(referenceLabel)) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
                }
            }

            String mobileNumber = (String) QrMapUtils
                    .getValue(qrMap, QRCodeTag.SubTag.MOBILE_NUMBER);
            if (mobileNumber != null) {
                if (!isLengthWithinLimit(mobileNumber)) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
                }
            }

            String storeId = (String) QrMapUtils
                    .getValue(qrMap, QRCodeTag.SubTag.STORE_ID);
            if (storeId != null) {
                if (!isLengthWithinLimit(storeId)) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
                }
            }

            String loyaltyNumber = (String) QrMapUtils
                    .getValue(qrMap, QRCodeTag.SubTag.LOYALTY_NUMBER);
            if (loyaltyNumber != null) {
                if (!isLengthWithinLimit(loyaltyNumber)) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
                }
            }

            String consumerId = (String) QrMapUtils
                    .getValue(qrMap, QRCodeTag.SubTag.CONSUMER_ID);
            if (consumerId != null) {
                if (!isLengthWithinLimit(consumerId)) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
                }
            }

            String terminalId = (String) QrMapUtils
                    .getValue(qrMap, QRCodeTag.SubTag.TERMINAL_ID);
            if (terminalId != null) {
                if (!isLengthWithinLimit(terminalId)) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
                }
            }

            String purpose = (String) QrMapUtils
                    .getValue(qrMap, QRCodeTag.SubTag.PURPOSE);
            if (purpose != null) {
                if (!isLengthWithinLimit(purpose)) {
                    addError(QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
                }
            }

            String additionalDataRequest = (String) QrMapUtils
                    .getValue(qrMap, QRCodeTag.SubTag.ADDITIONAL_CONSUMER_DATA_REQUEST);

            // The consumer data request is optional and may be empty; otherwise it holds at most 3
            // letters drawn from A, M and E, each used at most once.
            if (additionalDataRequest != null
                    && !additionalDataRequest.isEmpty()) {

                if (additionalDataRequest.length() <= 3) {
                    // Each accepted letter is removed from the list, so a repeat fails: "AME" and
                    // "EA" pass, "AA" fails on the second A, and "AX" fails on X. The first bad
                    // character records the error and returns from the whole method.
                    List<Character> reqData = new ArrayList<Character>(3);
                    reqData.add('A');
                    reqData.add('M');
                    reqData.add('E');
                    for (int i = 0; i < additionalDataRequest.length(); i++) {

                        if (!reqData.contains(additionalDataRequest.charAt(i))) {
                            addError(QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID);
                            return;
                        } else {
                            // The Character cast selects List.remove(Object); with a plain char,
                            // Java would widen it and call remove(int), treating the letter as an
                            // index.
                            reqData.remove((Character) additionalDataRequest
                                    .charAt(i));
                        }
                    }
                } else {
                    addError(QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID);
                }
            }

        }
    }

    /**
     *
     * @param qrCode the whole QR payload
     * @param checksum the checksum at the end of the payload, in hex
     */
    public void validateCrc(String qrCode, String checksum) {
        // Drops as many trailing characters as the checksum has and computes the CRC over the
        // rest, using the platform default charset for getBytes. With a 4-character checksum, the
        // last 4 characters are excluded and everything before them is covered. Null inputs, a
        // checksum longer than the payload and non-hex text all land in the catch and record
        // INVALID_CRC.
        try {
            int computedCrc = computeCrc(
                    qrCode.substring(0, qrCode.length() - checksum.length())
                            .getBytes(), 0x1021, 0xFFFF);
            int providedCrc = Integer.parseInt(checksum, 16);
            if (computedCrc != providedCrc) {
                addError(QrError.INVALID_CRC);
            }
        } catch (Exception e) {
            addError(QrError.INVALID_CRC);
        }
    }

    /**
     *
     * @param buffer The array of bytes to calculate the checksum for
     * @param polynomial The CRC algorithm's polynomial
     * @param initialValue The initial value of the shift register
     * @return The calculated crc checksum
     */
    private int computeCrc(byte[] buffer, int polynomial, int initialValue) {

        // A table-driven CRC-16 with the polynomial and start value given by the caller (0x1021
        // and 0xFFFF from validateCrc), processing one byte at a time, most significant bit first.
        short[] crcTable = buildCrcTable(polynomial);
        int crcValue = initialValue;
        for (int i = 0; i < buffer.length; i++) {
            // Since & binds tighter than ^, the index is (crcValue >> 8) ^ (buffer[i] & 0xff);
            // crcValue is kept to 16 bits, so the index stays within 0 to 255 even for negative
            // bytes. The table entry is masked to undo the sign extension of the short.
            crcValue = (crcValue << 8 & 0xff00)
                    ^ (crcTable[(crcValue >> 8 ^ 0x00ff & buffer[i])] & 0xffff);
        }
        // Keeps 16 bits; an empty buffer returns the initial value unchanged.
        return crcValue & 0xffff;

    }

    /**
     *
     * @param polynomial The CRC algorithm's polynomial
     * @return The lookup table for each byte value
     */
    private short[] buildCrcTable(int polynomial) {
        // Entry i is the CRC of the single byte i. The byte is placed in the high byte and shifted
        // 8 times, XORing in the polynomial whenever the top bit is shifted out. For i = 1 with
        // 0x1021, the bit reaches 0x8000 after 7 shifts and the 8th shift gives 0x1021.
        short[] results = new short[256];
        int a;
        int b;
        short c;
        for (int i = 0; i < results.length; i++) {
            a = (i << 8);
            for (int j = 0; j < 8; j++) {
                // b keeps only the top bit to pick the branch, and the 0xffff mask drops the bit
                // shifted out along with any sign extension from the short.
                c = (short) a;
                b = (short) a;
                b = (short) (b & 0x8000);
                if (b != 0) {
                    a = ((c << 1) & 0xffff) ^ polynomial;
                } else {
                    a = ((c << 1) & 0xffff);
                }
            }
            // Values at or above 0x8000 are stored as negative shorts, which computeCrc undoes
            // with & 0xffff.
            results[i] = (short) a;
        }
        return results;
    }

    /**
     * Keeps the list free of duplicates, so each QrError appears at most once, in the order it was
     * first reported.
     */
    private void addError(QrError error) {
        if (!errors.contains(error))
            errors.add(error);
    }

    /**
     * Returns the live list rather than a copy, so later validation calls keep adding to what the
     * caller holds.
     */
    public List<QrError> getErrors() {
        return errors;
    }

    // Builds n + 2 characters, starting from a seed value and stepping through the table from offset m + 4
    private static String decodeString(int n, short m, short s) {

        // The first character is 116 minus twice s; each later one subtracts the next table entry
        // from the previous value and adds 2.
        int value = 116 - s * 2;
        // Reads n + 1 entries, up to index m + 4 + n, which must stay inside encodedTable or the
        // loop throws ArrayIndexOutOfBoundsException; for example, n = 1 reads 2 entries and
        // yields 3 characters.
        int tableIndex = m + 4;
        byte[] output = new byte[n + 2];
        int lastIndex = n + 1;
        int outputLocation = 0;

        // Writes before testing, so the last slot is filled without reading a further table entry.
        while (true) {
            output[outputLocation] = (byte) value;
            if (outputLocation == lastIndex) {
                break;
            }
            outputLocation++;
            value = value - encodedTable[tableIndex++] + 2;
        }

        // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to the char with
        // the same low 8 bits, so no charset is involved; intern returns the shared canonical
        // instance.
        return new String(output, 0).intern();
    }
}
