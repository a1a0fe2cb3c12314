/*
 * A dialog fragment with two modes. In new-service mode it only collects a service name. In
 * new-service-cost mode it collects a service, either picked from a spinner or typed as a new
 * name, plus a cost and a description. The result goes to the hosting activity through one of the
 * two listener interfaces at the bottom. The mode comes from the fragment arguments on first
 * creation and from saved state afterwards, along with the picked type, the typed-name toggle and
 * the spinner list. The OK handler is replaced in onResume so that failed validation shows a toast
 * and keeps the dialog open.
 */
package com.selletra.pro.addrecord.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.ExpensesHistoryPOJO;
import com.selletra.pro.db.pojo.ExpensesTypePOJO;

import java.util.ArrayList;

public class AddServiceDialog extends DialogFragment
{
    public static final String DIALOG_MODE_NEW_SERVICE_COST = "mode_new_service_cost";
    public static final String DIALOG_MODE_NEW_SERVICE = "mode_new_service";
    private static final String EXTRA_KEY_MODE = "extra_key_mode";

    public static final long TYPE_ID_MOCK = -1;

    private static final String SAVE_KEY_DIALOG_MODE = "save_key_dialog_mode",
            SAVE_KEY_CURRENT = "current",
            SAVE_KEY_IS_NEW_SERVICE = "isNewService";

    /**
     * Default mode, used when no argument or saved value supplies one.
     */
    private String MODE = DIALOG_MODE_NEW_SERVICE_COST;

    private AppCompatSpinner spinnerService;
    private AppCompatEditText serviceNewName, serviceCost, serviceDesc;
    private TextInputLayout serviceNewNameLayout, serviceCostLayout, serviceDescLayout;
    private AppCompatImageView serviceBtnAdd, serviceBtnCancel;

    /**
     * The spinner row last picked at a position above 0. It is null until the user picks one, and
     * it is saved and restored across recreation.
     */
    private ExpensesHistoryPOJO currentType;
    private FrameLayout serviceBtnLayout;
    /**
     * Only meaningful in cost mode: true while the user types a new service name instead of
     * picking from the spinner.
     */
    private boolean isNewService = false;

    /**
     * Rows offered by the spinner. setTypes must fill this before onCreateDialog runs, because the
     * adapter is built from it there.
     */
    private ArrayList<ExpensesHistoryPOJO> types = new ArrayList<>();

    /**
     * The mode is stored in the arguments Bundle rather than a field because the framework
     * recreates fragments through the no-argument constructor and keeps only the arguments.
     */
    public static AddServiceDialog getInstance(String mode)
    {
        AddServiceDialog frag = new AddServiceDialog();

        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_MODE, mode);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable(SAVE_KEY_CURRENT, currentType);
        outState.putBoolean(SAVE_KEY_IS_NEW_SERVICE, isNewService());
        // The types list is saved because setTypes is not called again when the framework
        // recreates the dialog.
        outState.putParcelableArrayList("types", types);
        outState.putString(SAVE_KEY_DIALOG_MODE, MODE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_service, null, false);

        // Saved state wins over arguments. A restored dialog keeps the mode and toggle it had
        // rather than the ones it was opened with.
        if(savedInstanceState != null)
        {
            currentType = savedInstanceState.getParcelable(SAVE_KEY_CURRENT);
            setNewService(savedInstanceState.getBoolean(SAVE_KEY_IS_NEW_SERVICE));
            types = savedInstanceState.getParcelableArrayList("types");
            MODE  = savedInstanceState.getString(SAVE_KEY_DIALOG_MODE, DIALOG_MODE_NEW_SERVICE_COST);
        } else {
            Bundle args = getArguments();
            if(args != null)
                MODE = args.getString(EXTRA_KEY_MODE, DIALOG_MODE_NEW_SERVICE_COST);
        }

        // initViews ends with updateViews, which reads MODE and isNewService, so both must be
        // restored before this call.
        initViews(v);

        TypeAdapter typesAdapter = new TypeAdapter(getContext(), types, true);
        typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerService.setAdapter(typesAdapter);
        // The listener is attached inside a posted runnable, which defers it until the rest of
        // onCreateDialog, including the restoring setSelection below, has run.
        setupSpinnerItemSelected();

        if(currentType != null)
        {
            // Matching uses getId, whereas onServiceSelected reports getTypeId. If no row matches,
            // the spinner keeps its default selection but currentType stays set.
            for(int i = 0; i < types.size(); i++)
            {
                if(currentType.getId() == types.get(i).getId())
                {
                    spinnerService.setSelection(i);
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setTitle(getString(R.string.add_service_dialog_title));
        // A positive button must be declared for AlertDialog to create it. Its real listener is
        // installed in onResume, because the default handler dismisses the dialog on every click.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {/*nothing here - override in onResume*/}
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The buttons exist only once the dialog has been shown, which has happened by the time
        // the fragment resumes.
        final AlertDialog d = (AlertDialog)getDialog();
        if(d != null)
        {
            Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed only when validation returns true. The keyboard is
                    // hidden first, while the focused view can still be read from the dialog.
                    if(onOkClick())
                    {
                        tryHideKeyboard();
                        d.dismiss();
                    }
                }
            });
        }
    }

    private boolean onOkClick()
    {
        boolean isClosing = false;

        // Any other mode string leaves isClosing false, so OK does nothing.
        switch (MODE)
        {
            case DIALOG_MODE_NEW_SERVICE:
                isClosing = onServiceNameAdded();
                break;
            case DIALOG_MODE_NEW_SERVICE_COST:
                isClosing = onServiceSelected();
                break;
            default:
                break;
        }
        return isClosing;
    }

    private boolean onServiceNameAdded()
    {
        String serName = serviceNewName.getText().toString();

        if(TextUtils.isEmpty(serName))
        {
            fillAllRow();
            return false;
        }

        // If the host activity doesn't implement the interface, the name is dropped but the dialog
        // still closes.
        if(getActivity() instanceof OnServiceItemAddedBase)
        {
            OnServiceItemAddedBase listener = (OnServiceItemAddedBase)getActivity();
            listener.serviceNameAdded(serName);
        }

        return true;
    }

    private boolean onServiceSelected()
    {
        // Stays 0 when the user typed a new name; otherwise it becomes the picked row's
        // getTypeId().
        long typeId = 0;
        String serCost = serviceCost.getText().toString();

        // Cost is checked first. For example, an empty cost with a typed name still shows the
        // fill-all toast and keeps the dialog open.
        if (TextUtils.isEmpty(serCost))
        {
            fillAllRow();
            return false;
        }

        String serName;

        if(isNewService())
        {
            serName = serviceNewName.getText().toString();

            if(TextUtils.isEmpty(serName))
            {
                fillAllRow();
                return false;
            }
        }
        else
        {
            if(currentType == null)
            {
                fillAllRow();
                return false;
            }

            serName = currentType.getName();
            typeId = currentType.getTypeId();
        }

        double cost;
        try {
            // Double.valueOf accepts a value such as "12.5". A value such as "12,5" throws
            // NumberFormatException, which shows the incorrect-price toast and keeps the dialog
            // open.
            cost = Double.valueOf(serCost);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            incorrectPrice();
            return false;
        }

        // Name and description pass through DBInterface.deleteUnnecessaryWhitespaces after
        // validation, just before being reported.
        serName = DBInterface.deleteUnnecessaryWhitespaces(serName);

        String desc = serviceDesc.getText().toString();
        desc = DBInterface.deleteUnnecessaryWhitespaces(desc);

        if(getActivity() instanceof OnServiceItemAddedListener)
        {
            OnServiceItemAddedListener listener = (OnServiceItemAddedListener) getActivity();
            // The primitive cost is auto-boxed to the Double parameter of serviceAdded.
            listener.serviceAdded(typeId, serName, desc, cost);
        }

        return true;
    }

    private void fillAllRow()
    {
        Toast.makeText(getContext(), getString(R.string.add_service_dialog_fill_all), Toast.LENGTH_SHORT).show();
    }

    private void incorrectPrice()
    {
        Toast.makeText(getContext(), getString(R.string.add_service_dialog_inc_price),
                Toast.LENGTH_SHORT).show();
    }

    private void initViews(View v)
    {
        spinnerService = v.findViewById(R.id.dialog_add_service_spinner);
        serviceNewName = v.findViewById(R.id.dialog_add_service_new_service);
        serviceNewNameLayout = v.findViewById(R.id.dialog_new_service_layout);
        serviceBtnAdd = v.findViewById(R.id.dialog_add_service_btn_add);
        serviceBtnCancel = v.findViewById(R.id.dialog_add_service_btn_cancel);
        serviceBtnLayout = v.findViewById(R.id.dialog_add_service_btn_layout);

        serviceCost = v.findViewById(R.id.dialog_add_service_cost);
        serviceCostLayout = v.findViewById(R.id.dialog_add_service_layout_cost);
        serviceDescLayout = v.findViewById(R.id.dialog_add_service_layout_description);
        serviceDesc = v.findViewById(R.id.dialog_add_service_description);

        serviceCost.clearFocus();
        serviceNewName.clearFocus();

        // The add and cancel image buttons switch cost mode between typing a new name and picking
        // from the spinner; each switch recomputes visibility.
        serviceBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupNewServiceMode(true);
            }
        });
        serviceBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupNewServiceMode(false);
            }
        });

        // Sets the initial visibility for the current MODE and toggle.
        updateViews();
    }

    private void setupSpinnerItemSelected()
    {
        spinnerService.post(new Runnable() {
            @Override
            public void run() {
                spinnerService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is ignored, so selecting it never clears a previously picked
                        // currentType.
                        if(position > 0)
                        {
                            Object item = parent.getItemAtPosition(position);
                            if(item instanceof ExpensesTypePOJO)
                                currentType = (ExpensesHistoryPOJO)item;

                            // Refreshes the cost hint so it can show the newly picked row's last
                            // price.
                            serviceCostLayout.setHint(getPriceHint());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        });
    }

    private void setupNewServiceMode(boolean isNewServiceMode)
    {
        setNewService(isNewServiceMode);
        updateViews();
    }

    private void updateViews()
    {
        switch (MODE)
        {
            // New-service mode hides everything except the name field.
            case DIALOG_MODE_NEW_SERVICE:
                serviceBtnLayout.setVisibility(View.GONE);
                spinnerService.setVisibility(View.GONE);
                serviceCostLayout.setVisibility(View.GONE);
                serviceDescLayout.setVisibility(View.GONE);
                serviceNewNameLayout.setVisibility(View.VISIBLE);
                serviceNewName.requestFocus();
                break;
            // Cost mode swaps spinner and add button for name field and cancel button. Cost and
            // description fields stay visible in both states.
            case DIALOG_MODE_NEW_SERVICE_COST:
                boolean isNewServiceMode = isNewService();

                serviceBtnAdd.setVisibility(isNewServiceMode ? View.GONE : View.VISIBLE);
                spinnerService.setVisibility(isNewServiceMode ? View.GONE : View.VISIBLE);
                serviceBtnCancel.setVisibility(isNewServiceMode ? View.VISIBLE : View.GONE);
                serviceNewNameLayout.setVisibility(isNewServiceMode ? View.VISIBLE : View.GONE);

                serviceCostLayout.setHint(getPriceHint());
                if(isNewServiceMode)
                    serviceNewName.requestFocus();
                break;
        }
    }

    public boolean isNewService()
    {
        return isNewService;
    }
    public void setNewService(boolean newService)
    {
        isNewService = newService;
    }

    private String getPriceHint()
    {
        // A price of -1 gets the plain label. Any other price on a picked row, when not typing a
        // new name, appends the last-value hint. For example, 25.0 is formatted into it as "25.0".
        if(!isNewService() && currentType != null && currentType.getPrice() != -1)
            return getString(R.string.maintenance_price) + getString(R.string.expenses_place_last_value_hint, String.valueOf(currentType.getPrice()));
        else
            return getString(R.string.maintenance_price);
    }

    private void tryHideKeyboard()
    {
        // When nothing in the dialog has focus, there is no window token to use and the keyboard
        // is left alone.
        View view = getDialog().getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setTypes(ArrayList<ExpensesHistoryPOJO> types)
    {
        // Stores the caller's list reference as is.
        this.types = types;
    }

//----------------------------------------------- internal communication methods --------------------------------------------------------
    public interface OnServiceItemAddedBase
    {
        /**
         * Called with the name exactly as typed. Unlike serviceAdded, no whitespace cleanup is
         * applied.
         */
        void serviceNameAdded(String name);
    }

    public interface OnServiceItemAddedListener
    {
        /**
         * typeId is 0 for a newly typed name; name and desc have passed through
         * deleteUnnecessaryWhitespaces.
         */
        void serviceAdded(long typeId, String name, String desc, Double serCost);
    }
}
