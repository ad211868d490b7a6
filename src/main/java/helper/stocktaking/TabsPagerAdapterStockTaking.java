/*
 * Supplies the three stock-taking tabs in this order: update item, item list, document data. A new
 * fragment is created each time the pager asks for a page, so getCount has to match the number of
 * cases in getItem.
 */
package helper.stocktaking;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lorralia.stocktaking.FragmentDocumentData;
import lorralia.stocktaking.FragmentDocumentItemsList;
import lorralia.stocktaking.FragmentUpdateDocumentItem;

public class TabsPagerAdapterStockTaking extends FragmentPagerAdapter {
    Context contx;
    public TabsPagerAdapterStockTaking(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {

        switch (index) {
            case 0:
                return new FragmentUpdateDocumentItem();
            case 1:
                return new FragmentDocumentItemsList();
            case 2:
                return new FragmentDocumentData();

        }
        // Any index outside 0 to 2 yields null. getCount keeps the pager from requesting it.
        return null;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 3;
    }

}
