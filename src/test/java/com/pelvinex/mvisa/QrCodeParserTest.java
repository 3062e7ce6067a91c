/*
 * Robolectric tests of QrCodeParser on merchant QR payloads built from tag-length-value fields.
 * AppHost.tag wraps a value with its id and length, and withCrc finishes a payload. The parser's
 * JSON output is read for its qrCodeData fields and its qrErrors list. Each case breaks one field
 * of an otherwise valid payload and expects exactly the QrError descriptions listed, in that
 * order. No expected errors means the payload must parse cleanly.
 */
package com.pelvinex.mvisa;

import static com.obsania.merchant.AppHost.tag;
import static com.obsania.merchant.AppHost.withCrc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsania.merchant.AppHost;
import com.pelvinex.mvisa.tlvparser.QrCodeParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeParserTest {

    /**
     * Fields are written as a two-digit id, a two-digit length and the value. For example,
     * "52045812" is id 52 with the four characters 5812, which the valid-code test reads back as
     * merchantCategoryCode, and "5303936" gives currencyCode 936.
     */
    private static final String HEAD = "000201" + "010211" + tag("02", AppHost.MERCHANT) + "52045812" + "5303936";
    private static final String PLACE = "5802GH" + tag("59", "Kofi Store") + tag("60", "Accra");

    /**
     * A result without a qrErrors array gives an empty list, which is what a valid payload must
     * produce.
     */
    private static List<String> errors(String qr) throws Exception {
        List<String> errors = new ArrayList<>();
        JSONObject result = new JSONObject(new QrCodeParser().parseQrDataAsJson(qr));
        JSONArray qrErrors = result.optJSONArray("qrErrors");
        for (int i = 0; qrErrors != null && i < qrErrors.length(); i++) {
            errors.add(qrErrors.getJSONObject(i).getString("errorDescription"));
        }
        return errors;
    }

    /**
     * Comparing whole lists means any extra error, a missing error or a different order fails the
     * test.
     */
    private static void assertErrors(String qr, QrError... expected) throws Exception {
        List<String> descriptions = new ArrayList<>();
        for (QrError error : expected) {
            descriptions.add(error.getDescription());
        }
        assertEquals(descriptions, errors(qr));
    }

    @Test
    public void aValidCodeGivesItsDataAndEachBrokenRuleItsError() throws Exception {
        JSONObject data = new JSONObject(new QrCodeParser().parseQrDataAsJson(AppHost.qr(AppHost.MERCHANT, "Kofi Store")))
                .getJSONObject("qrCodeData");
        assertEquals(AppHost.MERCHANT, data.getString("merchantId"));
        assertEquals("Kofi Store", data.getString("merchantName"));
        assertEquals("Accra", data.getString("cityName"));
        assertEquals("GH", data.getString("countryCode"));
        assertEquals("936", data.getString("currencyCode"));
        assertEquals("5812", data.getString("merchantCategoryCode"));

        String valid = AppHost.qr(AppHost.MERCHANT, "Kofi Store");
        // Overwriting the last four characters with zeros leaves every field intact, so the
        // checksum is the only rule broken.
        assertErrors(valid.substring(0, valid.length() - 4) + "0000", QrError.INVALID_CRC);
        assertErrors(withCrc(HEAD + "5802GH" + tag("60", "Accra")), QrError.MERCHANT_NAME_REQUIRED);
        assertErrors(withCrc(HEAD.replace("5303936", "5303001") + PLACE), QrError.CURRENCY_CODE_INVALID_LENGTH);
        // This 16-digit id differs from a valid one only in its last digit, so it fails just the
        // check-digit rule.
        assertErrors(AppHost.qr("4111111111111112", "Kofi Store"), QrError.INVALID_CHECK_DIGIT_MERCHANT_ID);
        assertErrors("hello", QrError.MALFORMED_UNRECOGNIZED_TAG);
        // "5999" declares a 99-character merchant name, but only "Kofi" follows, so the field runs
        // past the end of the data.
        assertErrors("000201" + "5999Kofi", QrError.MALFORMED_UNRECOGNIZED_TAG);
    }

    @Test
    public void merchantAndPlaceFieldsAreChecked() throws Exception {
        assertErrors(AppHost.qr("5105105105105100", "Kofi Store"), QrError.FIRST_DIGIT_MERCHANT_ID_SHOULD_BE_FOUR);
        // A merchant id of only seven digits is reported as a length error.
        assertErrors(AppHost.qr("4111118", "Kofi Store"), QrError.MERCHANT_ID_INVALID_LENGTH);
        assertErrors(AppHost.qr(AppHost.MERCHANT, "A name much longer than 25 chars"), QrError.MERCHANT_NAME_INVALID_LENGTH);
        // "58A2" has the right length but contains a letter, and the parser reports it as
        // CATEGORY_CODE_INVALID_LENGTH.
        assertErrors(withCrc(HEAD.replace("52045812", "520458A2") + PLACE), QrError.MERCHANT_CATEGORY_CODE_INVALID_LENGTH);
        assertErrors(withCrc(HEAD + PLACE.replace("5802GH", "5802XX")), QrError.COUNTRY_CODE_INVALID_LENGTH);
        assertErrors(withCrc(HEAD + "5802GH" + tag("59", "Kofi Store") + tag("60", "Sekondi-Takoradi")),
                QrError.CITY_NAME_INVALID_LENGTH);
        // "6100" is a postal code field declared with length zero.
        assertErrors(withCrc(HEAD + PLACE + "6100"), QrError.POSTAL_CODE_INVALID_LENGTH);
        assertErrors(withCrc(HEAD.replace("000201", "000202") + PLACE), QrError.PAYLOAD_FORMAT_INDICATOR_INVALID_VALUE);
    }

    @Test
    public void amountTipAndFeeRules() throws Exception {
        assertErrors(withCrc(HEAD + tag("54", "12.50") + PLACE));
        // "5400" is an amount field with an empty value, which counts as not included. A value of
        // "0" and a 13-character value fail separately.
        assertErrors(withCrc(HEAD + "5400" + PLACE), QrError.TRANSACTION_AMOUNT_NOT_INCLUDED);
        assertErrors(withCrc(HEAD + tag("54", "0") + PLACE), QrError.TRANSACTION_AMOUNT_INVALID_VALUE);
        assertErrors(withCrc(HEAD + tag("54", "1234567890123") + PLACE), QrError.TRANSACTION_AMOUNT_INVALID_LENGTH);

        // Tip-and-fee indicator 02 pairs with a fee amount in tag 56, and indicator 03 pairs with
        // a percentage in tag 57. Both pairs are valid, while 01 with tag 56, or 04 alone, fails.
        assertErrors(withCrc(HEAD + "550202" + tag("56", "1.00") + PLACE));
        assertErrors(withCrc(HEAD + "550203" + tag("57", "2.5") + PLACE));
        assertErrors(withCrc(HEAD + "550201" + tag("56", "1.00") + PLACE),
                QrError.TIP_AND_FEE_INDICATOR_AMOUNT_PERCENTAGE_SHOULD_NOT_INCLUDED);
        assertErrors(withCrc(HEAD + "550204" + PLACE), QrError.TIP_AND_FEE_INDICATOR_INVALID_VALUE);
        // Indicator 02 combined with a percentage gives two errors: first the mismatch, then the
        // missing fee amount.
        assertErrors(withCrc(HEAD + "550202" + tag("57", "2.5") + PLACE), QrError.TIP_AND_FEE_INDICATOR_VALUE_DO_NOT_MATCH,
                QrError.CONVENIENCE_FEE_AMOUNT_INVALID_VALUE);
        assertErrors(withCrc(HEAD + "550203" + tag("57", "100") + PLACE), QrError.CONVENIENCE_FEE_PERCENTAGE_INVALID_VALUE);
    }

    @Test
    public void templateRules() throws Exception {
        // This bill id has 26 characters, one more than the 25 the additional-data rule allows.
        String billId = tag("01", "12345678901234567890123456");
        assertErrors(withCrc(HEAD + PLACE + tag("62", billId)), QrError.ADDITIONAL_DATA_FIELD_TAGS_LENGTH_TWENTY_FIVE_CHAR_REQUIRED);
        assertErrors(withCrc(HEAD + PLACE + tag("62", tag("09", "AAE"))), QrError.ADDITIONAL_CONSUMER_DATA_REQUEST_INVALID);
        assertErrors(withCrc(HEAD + PLACE + tag("62", tag("03", "Store 12") + tag("09", "ME"))));

        assertErrors(withCrc(HEAD + PLACE + tag("64", tag("00", "EN") + tag("01", "Kofi Dwumadie"))));
        // A three-letter language is both too long and leaves the template without its merchant
        // name, so two errors are expected in this order.
        assertErrors(withCrc(HEAD + PLACE + tag("64", tag("00", "ENG"))),
                QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_INVALID_LENGTH_LANGUAGE_PREFERENCE,
                QrError.MERCHANT_LANGUAGE_INFORMATION_TEMPLATE_MISSING_MERCHANT_NAME);
        // contains is used because this template may also raise other errors besides the one
        // checked.
        assertTrue(errors(withCrc(HEAD + PLACE + tag("26", tag("01", "?") + tag("02", "??")))).contains(
                QrError.SECONDARY_ID_IS_NOT_OF_REQUIRED_LENGTH.getDescription()));
    }
}
