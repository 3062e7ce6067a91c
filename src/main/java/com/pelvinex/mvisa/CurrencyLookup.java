package com.pelvinex.mvisa;

import java.util.Currency;

/**
 * ISO 4217 currencies looked up by their numeric code.
 */
public class CurrencyLookup {

    private final Currency currency;

    private CurrencyLookup(Currency currency) {
        this.currency = currency;
    }

    /**
     * Returns the currency whose numeric code is the given one, or null when there is none.
     */
    public static CurrencyLookup findByNumericCode(int numericCode) {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() == numericCode) {
                return new CurrencyLookup(currency);
            }
        }
        return null;
    }
}
