/*
 * Lists each error QrCodeParser can report, with the text it puts under errorDescription. The
 * constants fall into groups by field: tag syntax, CRC, payload format, merchant ID, name,
 * category, city, country, currency, amount, primary and secondary IDs, tip and fee indicator, fee
 * amount and percentage, postal code, the language template and the additional data template.
 * Errors appear in the JSON in the order they were raised, not in the order declared here.
 */
package com.pelvinex.mvisa;

/**
 * Errors raised while reading and validating a merchant QR code, each with the description the
 * parser reports.
 */
public enum QrError {
    /**
     * Raised when the tag text cannot be read at all, and then reported alone with no other
     * checks.
     */
    MALFORMED_UNRECOGNIZED_TAG("Malformed or unrecognized tag"),
    /**
     * Raised from the CRC check, which the parser runs after all the field checks.
     */
    INVALID_CRC("Invalid CRC"),
    /**
     * Errors for tag 00, the payload format indicator.
     */
    PAYLOAD_FORMAT_INDICATOR_INVALID_LENGTH("Payload format indicator must be 2 digits"),
    PAYLOAD_FORMAT_INDICATOR_INVALID_VALUE("Invalid payload format indicator"),
    /**
     * Errors for tag 02, the merchant ID.
     */
    FIRST_DIGIT_MERCHANT_ID_SHOULD_BE_FOUR("Merchant ID must start with 4"),
    MERCHANT_ID_INVALID_LENGTH("Merchant ID must be 8 to 16 digits"),
    MERCHANT_ID_INVALID_FORMAT("Merchant ID must be numeric"),
    INVALID_CHECK_DIGIT_MERCHANT_ID("Invalid merchant ID check digit"),
    MERCHANT_NAME_REQUIRED("Merchant name is required"),
    MERCHANT_NAME_INVALID_LENGTH("Merchant name must be 1 to 25 characters"),
    MERCHANT_CATEGORY_CODE_REQUIRED("Merchant category code is required"),
    MERCHANT_CATEGORY_CODE_INVALID_LENGTH("Merchant category code must be 4 digits"),
    CITY_NAME_REQUIRED("City name is required"),
    CITY_NAME_INVALID_LENGTH("City name must be 1 to 15 characters"),
    COUNTRY_CODE_REQUIRED("Country code is required"),
    COUNTRY_CODE_INVALID_LENGTH("Invalid country code"),
    CURRENCY_CODE_REQUIRED("Currency code is required"),
    CURRENCY_CODE_INVALID_LENGTH("Invalid currency code"),
    TRANSACTION_AMOUNT_NOT_INCLUDED("Transaction amount has no value"),
    TRANSACTION_AMOUNT_INVALID_LENGTH("Transaction amount is too long"),
    TRANSACTION_AMOUNT_INVALID_VALUE("Invalid transaction amount"),
    /**
     * Primary and secondary ID errors. They come from sub-tags 01 and 02 of the first merchant
     * account information template found.
     */
    PRIMARY_ID_INVALID_LENGTH("Invalid primary ID"),
    PRIMARY_ID_NOT_INCLUDED("Primary ID has no value"),
    PRIMARY_ID_IS_NOT_OF_REQUIRED_LENGTH("Primary ID is not of the required length"),
    SECONDARY_ID_INVALID_LENGTH("Secondary ID is too long"),
    SECONDARY_ID_NOT_INCLUDED("Secondary ID has no value"),
    SECONDARY_ID_IS_NOT_OF_REQUIRED_LENGTH("Secondary ID is not of the required length"),
    /**
     * Tip and fee indicator errors (tag 55), including its agreement with the fee amount (56) and
     * percentage (57).
     */
    TIP_AND_FEE_INDICATOR_INVALID_VALUE("Invalid tip or convenience fee indicator"),
    TIP_AND_FEE_INDICATOR_NOT_INCLUDED("Tip or convenience fee indicator has no value"),
    TIP_AND_FEE_INDICATOR_AMOUNT_PERCENTAGE_SHOULD_NOT_INCLUDED("This tip indicator takes no fee amount or percentage"),
    TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH("Tip indicator and fee value do not match"),
    /**
     * Errors for the fee amount value itself, tag 56.
     */
    CONVENIENCE_FEE_AMOUNT_INVALID_LENGTH("Convenience fee amount must be 1 to 13 characters"),
    CONVENIENCE_FEE_AMOUNT_INVALID_VALUE("Invalid convenience fee amount"),
    CONVENIENCE_FEE_AMOUNT_NOT_INCLUDED("Convenience fee amount has no value"),
    /**
     * Errors for the fee percentage value itself, tag 57.
     */
    CONVENIENCE_FEE_PERCENTAGE_INVALID_LENGTH("Convenience fee percentage must be 1 to 5 characters"),
    CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE("Invalid convenience fee percentage"),
    CONVENIENCE_FEE_PERCENTAGE_REQUIRED("Convenience fee percentage has no value"),
    POSTAL_CODE_INVALID_LENGTH("Postal code must be 1 to 10 characters"),
    MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_UNIQUE_IDENTIFIER_MISSING("Merchant account information has no unique identifier"),
    /**
     * Errors for template 64, checked only when that tag is present.
     */
    MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_LANGUAGE_PREFERENCE("Merchant language information has no language preference"),
    MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_LANGUAGE_PREFERENCE("Language preference must be 2 characters"),
    MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_MERCHANT_NAME("Merchant language information has no merchant name"),
    MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_MERCHANT_NAME("Alternate merchant name must be at most 25 characters"),
    /**
     * Errors for the additional data template (62) and its sub-tags.
     */
    ADDITIONAL_DATA_FIELD_MAX_NINETY_NINE_CHAR("Additional data must be at most 99 characters"),
    ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED("Additional data fields must be at most 25 characters"),
    ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID("Invalid additional consumer data request");

    private final String description;

    QrError(String description) {
        this.description = description;
    }

    /**
     * The text the parser puts under errorDescription.
     */
    public String getDescription() {
        return description;
    }
}
