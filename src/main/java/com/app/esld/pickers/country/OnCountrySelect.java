/*
 * Callback a country list uses to report the tapped CountryModal and its row position.
 */
package com.app.esld.pickers.country;

import com.app.esld.members.area.CountryModal;

public interface OnCountrySelect
{
    public void onSelect(CountryModal modal, int position);
}
