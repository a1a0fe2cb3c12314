/*
 * A scrolling form for choosing, creating and editing a car. A spinner lists existing cars, and
 * position 0 is treated as the new, unsaved entry. Brand and model lists load through the
 * CarRequester. Picking a model requests its years, and picking a year requests engines; the
 * requester callbacks fill the adapters. Text watchers and focus listeners work down the chain: a
 * brand with no selection clears the model, and a model with no selection clears the year and the
 * engines. collectCar builds a Car for the optional submit listener. Saved state keeps the chosen
 * brand, model and year and the index of the focused child.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.selletra.pro.R;
import com.selletra.pro.listeners.SimpleTextWatcher;
import com.selletra.pro.service.CarRequester;
import com.selletra.pro.service.Requester;
import com.selletra.pro.util.FieldUtils;
import com.selletra.pro.util.adapters.CarAdapter;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;
import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.EngineView;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.Year;

import java.util.ArrayList;
import java.util.List;

public class CarProfileView extends ScrollView implements SuitableAutoCompleteView.OnItemClickListener, CarRequester.YearListener, CarRequester.CarInfoListener, CarRequester.EnginesListener {
    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState.
     */
    public static final String ARG_YEAR = "arg_year";
    public static final String ARG_MODEL = "arg_model";
    public static final String ARG_BRAND = "arg_brand";
    public static final String ARG_SUPER_STATE = "arg_super_state";
    public static final String ARG_FOCUSED_VIEW = "arg_focused_view";

    /**
     * Kept as a field so removeCar can force a reload through updateViewContent after the list
     * changes.
     */
    SpinnerListener itemSelectedListener;
    @Nullable
    OnSubmitButtonClickListener submitButtonClickListener;
    @Nullable
    OnDeleteButtonClickListener deleteButtonClickListener;
    private CarRequester requester;
    /**
     * When false, only the entry at position 0 is editable: collectCar then returns any other
     * selected car unchanged, and updateViewContent disables the fields for it.
     */
    private boolean isEditingEnabled;
    private Spinner spinner;
    private SuitableAutoCompleteView etBrand;
    private SuitableAutoCompleteView etModel;
    private SuitableAutoCompleteView etYear;
    private SuitableAutoCompleteView etEngineEfficiency;
    private EngineView engineView;
    private EditText etComments;
    private Button btnSubmit;
    private Button btnDelete;
    private AutoCompleteAdapter<Brand> brandAdapter;
    private AutoCompleteAdapter<Model> modelAdapter;
    private AutoCompleteAdapter<Year> yearAdapter;

    /**
     * Set only in onRestoreInstanceState and never reset, so after a restore setCars no longer
     * moves the selection to the last row.
     */
    private boolean isRestoring;
    private CarAdapter carAdapter;
    /**
     * Cached copies of the lists from the requester; models stays null until onCarInfoResult or a
     * restore fills it, and the posted runnable in onFinishInflate uses that to decide whether to
     * request car info.
     */
    private List<Brand> brands;
    private List<Year> years;
    private List<Model> models;

    /**
     * When the model field loses focus with a brand chosen but the typed model not picked, the
     * text is matched against the adapter's filter results. The match is case-insensitive on
     * getName or exact on getNameRus. The first match becomes the selection and its years are
     * requested.
     */
    private OnFocusChangeListener modelFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            String modelQuery = etModel.getRawText();
            if (!hasFocus && etBrand.getSuitable() != null && etModel.getSuitable() == null &&
                    !modelQuery.isEmpty()) {
                for (Model model : modelAdapter.getFilterResults()) {
                    if (modelQuery.equalsIgnoreCase(model.getName()) || modelQuery.equals(model.getNameRus())) {
                        etModel.setSuitable(model);
                        updateYear();
                        requester.requestYear(model, CarProfileView.this);
                        break;
                    }
                }
            }
        }
    };
    /**
     * Same idea for the brand: on blur, typed text is matched against all loaded brands. A match
     * only sets the selection and requests nothing.
     */
    private OnFocusChangeListener brandFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            String brandQuery = etBrand.getRawText();
            if (!hasFocus && etBrand.getSuitable() == null &&
                    !brandQuery.isEmpty()) {
                for (Brand brand : brandAdapter.getData()) {
                    if (brandQuery.equalsIgnoreCase(brand.getName()) || brandQuery.equals(brand.getNameRus())) {
                        etBrand.setSuitable(brand);
                        break;
                    }
                }
            }
        }
    };
    /**
     * Validation errors from collectCar are shown on the field carried by the exception, and the
     * submit listener is not called.
     */
    private OnClickListener saveListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Car car = collectCar();
                if (submitButtonClickListener != null) {
                    submitButtonClickListener.onSubmit(car);
                }
            } catch (FieldUtils.FieldException wrongDataException) {
                wrongDataException.view.showError(wrongDataException.error);
            }
        }
    };
    /**
     * Only cars with an id above 0 are passed to the delete listener, the same test
     * updateDeleteButton uses to show the button.
     */
    private OnClickListener deleteListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Car car = (Car) spinner.getSelectedItem();
            if (car.getId() > 0 && deleteButtonClickListener != null) {
                deleteButtonClickListener.onDelete(car);
            }
        }
    };

    public CarProfileView(Context context) {
        super(context);
        initView(context);
    }

    public CarProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating into this ScrollView makes the layout root its single child, which children()
     * reads. The requester is built from the application context.
     */
    private void initView(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_profile_view, this);
        requester = CarRequester.getInstance(context.getApplicationContext(), Requester.getInstance(context));
    }

    /**
     * Returns the direct children of the layout root in layout order. These indices serve as the
     * saved focus id and as the range updateViewContent enables.
     */
    private View[] children() {
        ViewGroup vg = (ViewGroup) getChildAt(0);
        View[] children = new View[vg.getChildCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = vg.getChildAt(i);
        }
        return children;
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.e("carprofile", "onDetach");
        // Tells the requester to abandon its work once the view leaves the window.
        requester.abandon();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.e("carprofile", "onAttach");
        super.onAttachedToWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Log.e("carprofile", "onsave");
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_SUPER_STATE, superState);
        View[] children = children();
        // If no child has focus the key is never written, and on restore Bundle.getInt then yields
        // 0, so child 0 is checked. If several report focus, the last index wins.
        for (int i = 0; i < children.length; i++) {
            if (children[i].hasFocus()) {
                bundle.putInt(ARG_FOCUSED_VIEW, i);
            }
        }
        // Only the picked items are saved, and null when nothing was picked; typed text is left to
        // the views' own saved state.
        bundle.putSerializable(ARG_BRAND, etBrand.getSuitable());
        bundle.putSerializable(ARG_MODEL, etModel.getSuitable());
        bundle.putSerializable(ARG_YEAR, etYear.getSuitable());
        return bundle;
    }

    /**
     * Starts as true so that a form failing validation counts as changed. Otherwise the collected
     * car is compared with the selected spinner car by CarUtils.haveAnyDifferent.
     */
    public boolean hasChanges() {
        boolean hasChanges = true;
        try {
            Car current = collectCar();
            Car old = (Car) spinner.getSelectedItem();
            hasChanges = CarUtils.haveAnyDifferent(current, old);
        } catch (FieldUtils.FieldException ignored) {
        }
        return hasChanges;
    }

    /**
     * Rebuilds the car from the fields only for the new entry or when editing is enabled. The
     * selected car is passed into the Car constructor along with the field values. Brand, model
     * and year are prepared first, so the first failing one decides which field shows the error.
     */
    private Car collectCar() throws FieldUtils.FieldException {
        Car car = (Car) spinner.getSelectedItem();
        if (spinner.getSelectedItemPosition() == 0 || isEditingEnabled) {
            Brand brand = prepareBrand();
            Model model = prepareModel();
            Year year = prepareYear();
            // A blank or unparseable efficiency field falls back to DEFAULT_EFFICIENCY instead of failing the
            // form. Brand, model and year errors still propagate.
            int engineEfficiency = Car.DEFAULT_EFFICIENCY;
            try {
                engineEfficiency = FieldUtils.parse(getContext(), etEngineEfficiency);
            } catch (FieldUtils.FieldException ignored) {
            }
            Engine engine = engineView.getEngine();
            String comments = etComments.getText().toString();
            car = new Car(car, brand, model, year, comments, engineEfficiency, engine);
        }
        return car;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Lists are taken from the requester's cache rather than requested again. Fields are
        // filled from brand down to year, because the brand and model watchers clear the fields
        // below them when the upper one has no selection.
        isRestoring = true;
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            brands = requester.getBrands();
            brandAdapter.setData(brands);
            etBrand.setSuitable((Suitable) bundle.getSerializable(ARG_BRAND));
            models = requester.getModels();
            modelAdapter.setData(models);
            etModel.setSuitable((Suitable) bundle.getSerializable(ARG_MODEL));
            years = requester.getYears();
            yearAdapter.setData(years);
            etYear.setSuitable((Suitable) bundle.getSerializable(ARG_YEAR));
            // Engines are restored only when a year was saved and the requester still holds an
            // engine list.
            if (etYear.getSuitable() != null && requester.getEngines() != null) {
                engineView.setData(requester.getEngines(), false);
            }
            int focused = bundle.getInt(ARG_FOCUSED_VIEW);
            View[] children = children();
            if (children[focused] instanceof SuitableAutoCompleteView) {
                ((SuitableAutoCompleteView) children[focused]).focus();
            }
            // The super state is unwrapped before passing it up; a parcelable that is not a Bundle
            // goes through unchanged.
            parcelable = bundle.getParcelable(ARG_SUPER_STATE);
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up the inflated views and wires listeners and adapters. The spinner starts hidden
        // until setCars or selectCar supplies cars.
        spinner = (Spinner) findViewById(R.id.spinner);
        etBrand = (SuitableAutoCompleteView) findViewById(R.id.et_brand);
        etYear = (SuitableAutoCompleteView) findViewById(R.id.et_year);
        etModel = (SuitableAutoCompleteView) findViewById(R.id.et_model);
        etEngineEfficiency = (SuitableAutoCompleteView) findViewById(R.id.et_engine_performance);
        engineView = (EngineView) findViewById(R.id.engine_view);
        etComments = (EditText) findViewById(R.id.et_description);
        btnSubmit = (Button) findViewById(R.id.btn_save);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnSubmit.setOnClickListener(saveListener);
        btnDelete.setOnClickListener(deleteListener);

        // The adapter is seeded with an empty Car in MODE_ADD_TOP; the code elsewhere treats row 0
        // as the new entry (selectCar searches from 1, and collectCar and updateViewContent
        // special-case 0).
        carAdapter = new CarAdapter(getContext(), ConvenientArrayAdapter.MODE_ADD_TOP, new Car());
        spinner.setAdapter(carAdapter);
        spinner.setVisibility(GONE);
        etBrand.setOnItemClickListener(this);
        etModel.setOnItemClickListener(this);
        etYear.setOnItemClickListener(this);

        // Editing the brand text while no brand is picked drops the model selection. updateYear
        // then clears year and engines as well.
        etBrand.setTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence ch, int start, int before, int count) {
                if (etBrand.getSuitable() == null) {
                    etModel.setSuitable(null);
                }
                updateYear();
            }
        });

        etModel.setTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence ch, int start, int before, int count) {
                updateYear();
            }
        });

        // Typing a year without picking one clears the engine picker, since engines are tied to a
        // chosen year.
        etYear.setTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence ch, int start, int before, int count) {
                if (etYear.getSuitable() == null) {
                    engineView.setNone();
                }
            }
        });

        brandAdapter = new AutoCompleteAdapter<>(getContext());
        modelAdapter = new AutoCompleteAdapter<>(getContext());
        yearAdapter = new AutoCompleteAdapter<>(getContext());

        // A model fits when the brand text is empty (all models shown) or when its brand id equals
        // the picked brand's id. Typed brand text that was never picked therefore shows no models;
        // for example, "Ford" typed but not selected leaves the list empty.
        modelAdapter.setDistinguisher(new AutoCompleteAdapter.Distinguisher<Model>() {
            @Override
            public boolean fits(Model obj) {
                Suitable brand = etBrand.getSuitable();
                return (etBrand.getRawText().isEmpty() || (brand != null && ((Brand) brand).getId() == obj.getBrandId()));
            }
        });

        etBrand.setAdapter(brandAdapter);
        etModel.setAdapter(modelAdapter);
        etYear.setAdapter(yearAdapter);

        etBrand.setHint(getContext().getString(R.string.hint_manufacturer));
        etModel.setHint(getContext().getString(R.string.model));
        etYear.setHint(getContext().getString(R.string.year));
        etEngineEfficiency.setHint(getContext().getString(R.string.volumetricEfficiency));

        // Year and efficiency accept digits only, up to four; prepareYear also demands exactly
        // four characters for a year not found in the list.
        etYear.setInputType(InputType.TYPE_CLASS_NUMBER);
        etEngineEfficiency.setInputType(InputType.TYPE_CLASS_NUMBER);
        etYear.setMaxLength(4);
        etEngineEfficiency.setMaxLength(4);

        itemSelectedListener = new SpinnerListener();
        spinner.setOnItemSelectedListener(itemSelectedListener);

        // Deferred to the UI queue, so it runs after inflation has finished. If a restore has
        // already filled models, the car info request is skipped.
        post(new Runnable() {
            @Override
            public void run() {
                etBrand.setOnFocusChangeListener(brandFocusListener);
                etModel.setOnFocusChangeListener(modelFocusListener);
                if (models == null) {
                    requester.requestCarInfo(CarProfileView.this);
                }
                updateDeleteButton();
            }
        });
    }

    /**
     * The spinner is shown only for a non-empty list. The posted step selects the last row unless
     * the view was restored.
     */
    public void setCars(List<Car> cars) {
        carAdapter.setData(cars);
        spinner.setVisibility(cars.isEmpty() ? GONE : VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                if (!isRestoring) {
                    spinner.setSelection(carAdapter.getCount() - 1);
                }
                Log.e("isRestoring", String.valueOf(isRestoring));
            }
        });
    }

    public void setSubmitText(String s) {
        btnSubmit.setText(s);
    }

    /**
     * Searches from index 1, skipping the new entry. A car with a matching id replaces the row in
     * place and is selected. Otherwise the car is appended, selected as the last row, and the
     * spinner is shown.
     */
    public void selectCar(Car car) {
        List<Car> cars = carAdapter.getData();
        for (int i = 1; i < cars.size(); i++) {
            if (car.getId() == cars.get(i).getId()) {
                carAdapter.getData().set(i, car);
                carAdapter.notifyDataSetChanged();
                spinner.setSelection(i);
                return;
            }
        }
        carAdapter.add(car);
        spinner.setSelection(carAdapter.getCount() - 1);
        if (spinner.getVisibility() != VISIBLE) {
            spinner.setVisibility(VISIBLE);
        }
    }

    /**
     * Acts only when no model is picked: it clears the year selection, the year list and its
     * cache, and the engine picker.
     */
    private void updateYear() {
        if (etModel.getSuitable() == null) {
            etYear.setSuitable(null);
            yearAdapter.setData(null);
            years = null;
            engineView.setNone();
        }
    }

    /**
     * Takes effect at the next collectCar or spinner update; the enabled state of the fields is
     * not changed here.
     */
    public void setEditingEnabled(boolean enabled) {
        this.isEditingEnabled = enabled;
    }

    @Override
    public void onItemClick(SuitableAutoCompleteView view, Suitable o, int position) {
        etBrand.showError(null);
        etModel.showError(null);
        etYear.showError(null);
        if (view == etBrand) {
            Model model = ((Brand) o).getLastQueriedModel();
            etModel.setSuitable(model);
            updateYear();
            if (model != null) {
                requester.requestYear(model, CarProfileView.this);
            }
        } else if (view == etModel) {
            Model model = (Model) o;
            etBrand.setSuitable(model.getBrand());
            updateYear();
            requester.requestYear(model, CarProfileView.this);
        } else if (view == etYear) {
            etYear.setSuitable(o);
            requestEngines();
        }
    }

    @Override
    public void onYearError() {
        etYear.hideProgress();
    }

    @Override
    public void onYearResult(List<Year> years) {
        this.years = years;
        yearAdapter.setData(years);
        etYear.hideProgress();
        if (etYear.hasFocus()) {
            etYear.clearFocus();
            etYear.requestFocus();
        }
    }

    /**
     * Engines are requested only when both a year and a brand are picked; the model is not sent.
     */
    private void requestEngines() {
        Year year = (Year) etYear.getSuitable();
        Brand brand = (Brand) etBrand.getSuitable();
        if (year != null && brand != null) {
            requester.requestEngines(brand, year, this);
        }
    }

    @Override
    public void onYearsRequested() {
        etYear.showProgress();
    }

    @Override
    public void onCarInfoResult(List<Brand> brands, List<Model> models) {
        this.brands = brands;
        this.models = models;
        this.modelAdapter.setData(models);
        this.brandAdapter.setData(brands);
        etBrand.clearFocus();
        etModel.clearFocus();
        etBrand.hideProgress();
        etModel.hideProgress();
    }

    @Override
    public void onCarInfoError() {
        etBrand.hideProgress();
        etModel.hideProgress();
    }

    @Override
    public void onCarInfoRequested() {
        etBrand.showProgress();
        etModel.showProgress();
    }

    public void setSubmitButtonClickListener(@Nullable OnSubmitButtonClickListener submitButtonClickListener) {
        this.submitButtonClickListener = submitButtonClickListener;
    }

    public void setDeleteButtonClickListener(@Nullable OnDeleteButtonClickListener deleteButtonClickListener) {
        this.deleteButtonClickListener = deleteButtonClickListener;
        updateDeleteButton();
    }

    /**
     * The delete button shows only when a delete listener is set and the selected car has an id
     * above 0.
     */
    private void updateDeleteButton() {
        Car car = (Car) spinner.getSelectedItem();
        btnDelete.setVisibility(deleteButtonClickListener != null && car.getId() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onEngineError() {
    }

    @Override
    public void onEngineResult(List<Engine> engines) {
        engineView.setData(engines, false);
    }

    @Override
    public void onEnginesRequested() {
    }

    /**
     * First tries to match the typed number to a loaded year and pick it; text that doesn't parse
     * skips this step. Without a match, the text must be exactly four characters and numeric. For
     * example, "2015" becomes new Year(-1, 2015), "201" gives the invalid-format error, and ""
     * gives the empty-field error. The catch also takes NumberFormatException, a subclass of
     * IllegalArgumentException.
     */
    private Year prepareYear() throws FieldUtils.FieldException {
        if (etYear.getSuitable() == null) {
            try {
                Year newYear;
                int fieldYear = Integer.parseInt(etYear.getRawText());
                for (Year year : yearAdapter.getData()) {
                    if (year.getYear() == fieldYear) {
                        newYear = year;
                        etYear.setSuitable(newYear);
                        break;
                    }
                }
            } catch (NumberFormatException ignored) {
            }
        }
        Year year = (Year) etYear.getSuitable();
        if (year == null) {
            String fieldYear = etYear.getRawText();
            if (fieldYear.isEmpty()) {
                throw new FieldUtils.FieldException(etYear, getContext().getString(R.string.err_empty_field));
            }
            try {
                if (fieldYear.length() != 4) {
                    throw new IllegalArgumentException();
                }
                year = new Year(-1, Integer.parseInt(fieldYear));
            } catch (IllegalArgumentException e) {
                throw new FieldUtils.FieldException(etYear, getContext().getString(R.string.err_invalid_number_format));
            }
        }
        return year;
    }

    /**
     * A typed model is trimmed, must not be empty, and must not contain a double quote or colon;
     * it then becomes a new Model built from the text.
     */
    private Model prepareModel() throws FieldUtils.FieldException {
        Model model = (Model) etModel.getSuitable();
        if (model == null) {
            String fieldModel = etModel.getRawText().trim();
            if (fieldModel.isEmpty()) {
                throw new FieldUtils.FieldException(etModel, getContext().getString(R.string.err_empty_field));
            }
            if (fieldModel.contains("\"") || fieldModel.contains(":")) {
                throw new FieldUtils.FieldException(etModel, getContext().getString(R.string.err_invalid_char));
            }
            model = new Model(fieldModel);
        }
        return model;
    }

    /**
     * Same rules as prepareModel for a brand that was typed but not picked.
     */
    private Brand prepareBrand() throws FieldUtils.FieldException {
        Brand brand = (Brand) etBrand.getSuitable();
        if (brand == null) {
            String fieldBrand = etBrand.getRawText().trim();
            if (fieldBrand.isEmpty()) {
                throw new FieldUtils.FieldException(etBrand, getContext().getString(R.string.err_empty_field));
            }
            if (fieldBrand.contains("\"") || fieldBrand.contains(":")) {
                throw new FieldUtils.FieldException(etBrand, getContext().getString(R.string.err_invalid_char));
            }
            brand = new Brand(fieldBrand);
        }
        return brand;
    }

    /**
     * Keeps the selected index, clamped to the new last row. For example, removing row 2 of rows 0
     * to 2 leaves a count of 2, so row 1 is selected. The forced update reloads the fields because
     * the index may be unchanged while the car at it differs.
     */
    public void removeCar(Car car) {
        int selected = spinner.getSelectedItemPosition();
        carAdapter.getData().remove(car);
        carAdapter.notifyDataSetChanged();
        selected = Math.min(selected, carAdapter.getCount() - 1);
        spinner.setSelection(selected);
        itemSelectedListener.updateViewContent(selected, true);
    }

    public interface OnSubmitButtonClickListener {
        void onSubmit(Car car);
    }

    public interface OnDeleteButtonClickListener {
        void onDelete(Car car);
    }

    /**
     * Enables the fields for the chosen row and loads that row's car into them.
     */
    private class SpinnerListener implements AdapterView.OnItemSelectedListener {

        private int prevPosition;
        /**
         * On the first call only the enabled state and position are recorded, so fields filled by
         * a restore are not overwritten.
         */
        private boolean isInitLaunch = true;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateViewContent(position, false);
        }

        private void updateViewContent(int position, boolean forceUpdate) {
            View[] children = children();
            // The first and last children are left out of enabling; the rest are enabled for the
            // new entry or when editing is on, and their errors are cleared.
            for (int i = 1; i < children.length - 1; i++) {
                children[i].setEnabled(isEditingEnabled || position == 0);
                if (children[i] instanceof SuitableAutoCompleteView) {
                    ((SuitableAutoCompleteView) children[i]).showError(null);
                }
            }
            Log.e("CarProfile", prevPosition + " " + position);
            // The fields are reloaded only after the first call, and only when the position
            // changed or the caller forces it.
            if (!isInitLaunch && (forceUpdate || prevPosition != position)) {
                Log.e("CarProfile", "called for " + position);
                if (position == 0) {
                    etBrand.setSuitable(null);
                    etModel.setSuitable(null);
                    etYear.setSuitable(null);
                    etEngineEfficiency.setRawText("");
                    engineView.setNone();
                    etComments.setText("");
                } else {
                    Car item = carAdapter.getItem(position);
                    Log.e("CarProfile", "set " + item.getBrand());
                    etBrand.setSuitable(item.getBrand());
                    etModel.setSuitable(item.getModel());
                    etYear.setSuitable(item.getYear());
                    etEngineEfficiency.setRawText(String.valueOf(item.getEfficiency()));
                    etComments.setText(item.getComments());
                    // Years are requested for the car's model so the year list matches the loaded
                    // car.
                    requester.requestYear(item.getModel(), CarProfileView.this);
                    // The picker first shows only the car's stored engine, selected;
                    // requestEngines then fetches the full list for the car's brand and year.
                    ArrayList<Engine> engines = new ArrayList<>();
                    engines.add(item.getEngine());
                    engineView.setNone();
                    engineView.setData(engines, false);
                    engineView.select(item.getEngine());

                    requestEngines();
                }
                updateDeleteButton();
            }
            prevPosition = position;
            isInitLaunch = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
