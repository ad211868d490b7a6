/*
 * Supplies the three price-verification tabs in this order: update item, item list, document data.
 * A new fragment is created each time the pager asks for a page, so getCount has to match the
 * cases in getItem.
 */
package helper.priceverification;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lorralia.priceverification.FragmentDocumentDataPV;
import lorralia.priceverification.FragmentDocumentItemsListPV;
import lorralia.priceverification.FragmentUpdateDocumentItemPV;

public class TabsPagerAdapterPriceVerification extends FragmentPagerAdapter {

    public TabsPagerAdapterPriceVerification(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {

        switch (index) {
            case 0:
                return new FragmentUpdateDocumentItemPV();
            case 1:
                return new FragmentDocumentItemsListPV();
            case 2:
                return new FragmentDocumentDataPV();

        }
        // Any index outside 0 to 2 yields null. getCount keeps the pager from requesting such an
        // index.
        return null;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 3;
    }

}
