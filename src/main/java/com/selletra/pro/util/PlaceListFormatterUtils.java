package com.selletra.pro.util;

import com.selletra.pro.db.pojo.PoiPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the ordered place list shown to the user; ids -1, -2 and -3 mark special entries as used
 * below.
 */
public class PlaceListFormatterUtils {

    /**
     * Returns a new list, so the caller's list is never modified. If an item with nearMe's id
     * exists it is replaced in place; otherwise nearMe goes just before the item above the
     * DEFAULT_PLACE_NEAR_ME_LINK entry, or at the end when there is none.
     */
    public static List<PoiPojo> updateNearMeInList(List<PoiPojo> list, PoiPojo nearMe) {
        List<PoiPojo> result = new ArrayList<>();
        result.addAll(list);

        int indexNearMe = getPositionItem(result, nearMe.getId());
        if (indexNearMe != -1) {
            result.set(indexNearMe, nearMe);
        } else {
            // With no matching id, the position of the DEFAULT_PLACE_NEAR_ME_LINK entry decides
            // where nearMe is inserted.
            int indexNearLink = getPositionItem(result, PlaceFetcherUtils.DEFAULT_PLACE_NEAR_ME_LINK);
            if (indexNearLink == -1) {
                result.add(nearMe);
            } else {
                if (indexNearLink == 0) {
                    result.add(indexNearLink, nearMe);
                } else {
                    // Inserting at indexNearLink - 1 puts nearMe before the item preceding the
                    // DEFAULT_PLACE_NEAR_ME_LINK entry, e.g. [a, b, link] becomes [a, nearMe, b, link].
                    result.add(indexNearLink - 1, nearMe);
                }
            }
        }
        return result;
    }

    /**
     * Linear scan returning the first index whose id matches, or -1 when absent or the list is
     * empty.
     */
    private static int getPositionItem(List<PoiPojo> list, long id) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Removes only the first entry with id DEFAULT_HINT_ID, mutating the given list.
     */
    private static void deleteDefaultIfExists(List<PoiPojo> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == PlaceFetcherUtils.DEFAULT_HINT_ID) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            list.remove(index);
        }
    }

    /**
     * Order is nearMe, last, nearMeLink, then database items; any null argument is skipped.
     * Database items with last's id are dropped so last is not listed twice.
     */
    public static List<PoiPojo> setupPlaceList(List<PoiPojo> listDb, PoiPojo last, PoiPojo nearMe, PoiPojo nearMeLink) {
        List<PoiPojo> all = new ArrayList<>();

        if (nearMe != null) all.add(nearMe);

        if (last != null) all.add(last);

        if (nearMeLink != null) all.add(nearMeLink);

        if (listDb != null) {
            if (last != null) {
                for (PoiPojo t : listDb) {
                    if (t.getId() != last.getId()) all.add(t);
                }
            } else {
                all.addAll(listDb);
            }
        }
        return all;
    }
}
