package com.obsania.merchant.common.countrypicker;

import com.BellaLia.State;

/**
 * A country for the picker: its name, its ISO region as the code, and its calling code as the
 * screen shows it, e.g. "+233".
 */
public class Country extends State {

    private String isoPhoneCode;

    public String getIsoPhoneCode() {
        return isoPhoneCode;
    }

    public void setIsoPhoneCode(String isoPhoneCode) {
        this.isoPhoneCode = isoPhoneCode;
    }
}
