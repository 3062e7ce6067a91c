/*
 * Maps the two-digit codes of a merchant QR code's top-level and template tags to the field names
 * that QrCodeParser writes into its JSON. Top-level tags are found by code alone. Sub-tags are
 * found by template code plus sub-tag code, because the same code can mean different fields in
 * different templates. Both lookups return null for codes they do not list.
 */
package com.pelvinex.mvisa;

/**
 * Top-level tags of a merchant-presented QR code, each with the name the parser gives its value.
 * Tags 26 to 51 (merchant account information), 62 and 64 are templates that hold sub-tags.
 */
public enum QRCodeTag {
    PAYLOAD_FORMAT_INDICATOR("00", "payloadFormatIndicator"),
    POINT_OF_INITIATION_METHOD("01", "pointOfInitiationMethod"),
    MERCHANT_ID("02", "merchantId"),
    MERCHANT_CATEGORY_CODE("52", "merchantCategoryCode"),
    TRANSACTION_CURRENCY_CODE("53", "currencyCode"),
    TRANSACTION_AMOUNT("54", "transactionAmount"),
    TIP_AND_FEE_INDICATOR("55", "tipAndFeeIndicator"),
    CONVENIENCE_FEE_AMOUNT("56", "convenienceFeeAmount"),
    CONVENIENCE_FEE_PERCENTAGE("57", "convenienceFeePercentage"),
    COUNTRY_CODE("58", "countryCode"),
    MERCHANT_NAME("59", "merchantName"),
    MERCHANT_CITY("60", "cityName"),
    POSTAL_CODE("61", "postalCode"),
    ADDITIONAL_DATA("62", "additionalData"),
    CRC("63", "crc"),
    MERCHANT_LANGUAGE_INFORMATION("64", "merchantLanguageInformation");

    /**
     * Two-digit string, the same form as the keys of the parsed tag map.
     */
    public final String tagCode;
    /**
     * The JSON key the parser gives this tag's value.
     */
    public final String fieldName;

    QRCodeTag(String tagCode, String fieldName) {
        this.tagCode = tagCode;
        this.fieldName = fieldName;
    }

    /**
     * Linear scan over the constants. Merchant account codes 26–51 are not listed, so they return
     * null and the parser names them itself.
     */
    public static QRCodeTag fromCode(String tagCode) {
        for (QRCodeTag tag : values()) {
            if (tag.tagCode.equals(tagCode)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Sub-tags of the additional data (62) and merchant language information (64) templates. A
     * sub-tag code can stand in both templates.
     */
    public enum SubTag {
        /**
         * Sub-tags of the additional data template (62).
         */
        BILL_ID("62", "01", "billId"),
        MOBILE_NUMBER("62", "02", "mobileNumber"),
        STORE_ID("62", "03", "storeId"),
        LOYALTY_NUMBER("62", "04", "loyaltyNumber"),
        REFERENCE_ID("62", "05", "referenceId"),
        CONSUMER_ID("62", "06", "consumerId"),
        TERMINAL_ID("62", "07", "terminalId"),
        PURPOSE("62", "08", "purpose"),
        ADDITIONAL_CONSUMER_DATA_REQUEST("62", "09", "additionalConsumerDataRequest"),
        /**
         * Sub-tags of the merchant language information template (64).
         */
        LANGUAGE_PREFERENCE("64", "00", "languagePreference"),
        MERCHANT_NAME_ALTERNATE_LANGUAGE("64", "01", "merchantNameAlternateLanguage");

        public final String templateCode;
        public final String tagCode;
        public final String fieldName;

        SubTag(String templateCode, String tagCode, String fieldName) {
            this.templateCode = templateCode;
            this.tagCode = tagCode;
            this.fieldName = fieldName;
        }

        /**
         * Both codes must match. For example, ("64","01") gives MERCHANT_NAME_ALTERNATE_LANGUAGE
         * while ("62","01") gives BILL_ID.
         */
        public static SubTag fromCode(String templateCode, String tagCode) {
            for (SubTag tag : values()) {
                if (tag.templateCode.equals(templateCode) && tag.tagCode.equals(tagCode)) {
                    return tag;
                }
            }
            return null;
        }
    }
}
