/*
 * Screen that lists expense types grouped by category and lets the user rename, recategorise or
 * delete each one. onResume loads the types from the database into expTypes, and every change
 * rebuilds a fresh ExpensesTypesAdapter over that same list. A row tap arrives through
 * onTypeClicked and opens ExpensesTypeEditDialog, which reports back through onEdit, onDelete or
 * onCancel. Those callbacks write to the database first and touch the in-memory list only when at
 * least one row was affected.
 */
package com.selletra.pro.gui.activity.expenses;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.ExpensesTypePOJO;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.BaseActivity;
import com.selletra.pro.gui.expenses.ExpensesCategory;

import java.util.ArrayList;

public class EditExpensesTypesActivity extends BaseActivity implements ExpensesTypesAdapter.TypeClickListener, ExpensesTypeEditDialog.EditExpensesTypeListener {

    public static final String TAG = EditExpensesTypesActivity.class.getSimpleName();
    private static final String DIALOG_TAG = "EXP_EDIT_DIALOG";

    //Components
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * Shared with the adapter, whose constructor sorts this list in place, so its order follows
     * the displayed order after each rebuild.
     */
    private ArrayList<ExpensesTypePOJO> expTypes = new ArrayList<>();
    //end region

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_exp_types_activity);

        initViews();
        setupRecycler();
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected String getDescription() {
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so changes made elsewhere while this screen
        // was hidden are picked up.
        loadAndUpdateRecyclerData();
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.edit_exp_type_rv);
    }

    private void setupRecycler() {
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void loadAndUpdateRecyclerData() {
        expTypes = DbPojoFetcher.getExpensesTypesForEditing(this);
        updateRecyclerData();
    }

    private void updateRecyclerData() {
        // specify an adapter
        mAdapter = new ExpensesTypesAdapter(expTypes, this, this);
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onTypeClicked(ExpensesTypePOJO type) {
        ExpensesTypeEditDialog.tryShowDialog(getSupportFragmentManager(), DIALOG_TAG, type);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onEdit(long typeId, String name, boolean isService) {
        editType(typeId, name, isService);
    }

    @Override
    public void onDelete(long typeId) {
        int deleted = DBInterface.deleteExpensesTypeWithId(this, typeId);
        // The list is touched only when the database reports a deleted row; a count of 0 leaves
        // the screen as it was.
        if(deleted != 0){
            int pos = getPositionTypeWithId(typeId);
            expTypes.remove(pos);
            updateRecyclerData();
        }
    }

    private void editType(long typeId, String name, boolean isService) {
        ExpensesCategory category;
        // The dialog's switch maps to SERVICE when on and to EXPENSE when off; for example
        // onEdit(5, "Tyres", true) stores type 5 as "Tyres" in SERVICE.
        if(isService){
            category = ExpensesCategory.SERVICE;
        }else{
            category = ExpensesCategory.EXPENSE;
        }

        int updated = DBInterface.updateExpensesType(this, typeId, name, category);
        // On success the change is copied into the cached object instead of reloading from the
        // database, and then the list is rebuilt.
        if(updated != 0){
            int pos = getPositionTypeWithId(typeId);
            ExpensesTypePOJO type = expTypes.get(pos);
            type.setName(name);
            type.setCategory(category);
            updateRecyclerData();
        }
    }

    /**
     * Linear scan by id that returns the first match, or -1 when no loaded type has that id.
     */
    private int getPositionTypeWithId(long typeId) {
        for(int i = 0; i < expTypes.size(); i++){
            if(expTypes.get(i).getTypeId() == typeId)
                return i;
        }

        return -1;
    }
}
