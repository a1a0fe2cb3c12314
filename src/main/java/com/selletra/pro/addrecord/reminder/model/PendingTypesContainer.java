/*
 * Holds not-yet-saved expense types, at most one per category, each with a temporary negative id
 * from a counter that counts down. Callers add a type with addType and later read it back by
 * category (as ExpensesTypePOJO objects) or look up its name by id. Both the list and the counter
 * are written to the Parcel, so ids handed out after the container is restored continue the
 * sequence instead of restarting at -1.
 */
package com.selletra.pro.addrecord.reminder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selletra.pro.db.pojo.ExpensesTypePOJO;
import com.selletra.pro.gui.expenses.ExpensesCategory;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PendingTypesContainer implements Parcelable
{
    /**
     * Starts at 0 and is only ever decremented, so ids issued by one container run -1, -2, -3 and
     * never repeat.
     */
    private AtomicInteger atomicInteger = new AtomicInteger();

    private ArrayList<PendingType> pendingTypes = new ArrayList<>();

    public PendingTypesContainer()
    {}

    protected PendingTypesContainer(Parcel in) {
        // The read order (typed list, then serialized counter) must mirror writeToParcel;
        // AtomicInteger is Serializable, which lets it go through readSerializable.
        pendingTypes = in.createTypedArrayList(PendingType.CREATOR);
        atomicInteger = (AtomicInteger) in.readSerializable();
    }

    /**add new expenses type
     * @param category expenses category
     * @param name type name to be added
     * @return pending type if type added to container successfully or null if addition to container fails*/
    public PendingType addType(ExpensesCategory category, String name)
    {
        // The counter advances before insertion. For example, the first call yields id -1 and the
        // second yields -2, even if the second replaces the first because both share a category.
        PendingType pendingType = new PendingType(atomicInteger.decrementAndGet(),
                name, category);

        // ArrayList.add always returns true, so with this list the public addType never returns
        // null in practice.
        if(!addType(pendingType))
            pendingType = null;
        return pendingType;
    }
    /**
     * Keeps the one-per-category rule: any existing entry with the same category is removed before
     * the new one is appended.
     */
    private boolean addType(PendingType pendingType)
    {
        //remove previous type of the same category
        for(PendingType temp : pendingTypes)
        {
            if(temp.getCategory().name().equals(pendingType.getCategory().name()))
            {
                pendingTypes.remove(temp);
                // Breaking right after remove is required, because continuing a for-each loop over
                // a list just modified throws ConcurrentModificationException.
                break;
            }
        }

        return pendingTypes.add(pendingType);
    }

    public ArrayList<ExpensesTypePOJO> getTypesForCategory(ExpensesCategory category)
    {
        ArrayList<ExpensesTypePOJO> types = new ArrayList<>();
        for (PendingType temp : pendingTypes)
        {
            // Since addType allows one entry per category, the returned list holds zero or one
            // element.
            if (temp.getCategory().equals(category))
                types.add(new ExpensesTypePOJO(temp.getId(), temp.getName()));
        }
        return types;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(pendingTypes);
        dest.writeSerializable(atomicInteger);
    }

    public static final Creator<PendingTypesContainer> CREATOR = new Creator<PendingTypesContainer>() {
        @Override
        public PendingTypesContainer createFromParcel(Parcel in) {
            return new PendingTypesContainer(in);
        }

        @Override
        public PendingTypesContainer[] newArray(int size) {
            return new PendingTypesContainer[size];
        }
    };

    /**
     * Linear search over the pending entries; returns null when no pending type has this id.
     */
    public String getNameById(long typeId)
    {
        for (PendingType temp : pendingTypes)
            if (temp.getId() == typeId)
                return temp.getName();
        return null;
    }
}
