/*
 * Receives the country tapped in CountryPicker.
 */
package com.obsania.merchant.common.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(Country country);
}
