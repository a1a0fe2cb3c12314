/*
 * Runs one-time upgrade steps over the app's default shared preferences and database when an
 * existing install moves to a newer preference schema. update reads the stored schema number. For
 * users who already finished the start wizard, it then runs every UpdateRules step whose version
 * lies above that number, in ascending version order, up to currentVersion. Each step is an
 * IUpdateProcedure held by an enum constant and looked up through getRuleByVersion, which falls
 * back to the no-op NONE. The stored number is then set to currentVersion for every caller, so
 * fresh installs skip all steps and each step runs at most once after it completes.
 */
package com.selletra.pro.helper.migrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.Language;
import com.selletra.pro.gui.fragment.wizard.WizardScreenCreator;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.util.List;

public class PreferenceMigrationHelper {
    /**
     * Created lazily on the first getInstance call and kept for the process lifetime; the helper
     * holds no other mutable state.
     */
    private static PreferenceMigrationHelper instance;
    /**
     * Highest schema version; raising it without adding an UpdateRules constant with that version
     * makes getRuleByVersion return NONE, so that step does nothing.
     */
    private final int currentVersion = 6;
    /**
     * Preference key holding the last applied schema version.
     */
    private final String preferenceVersion = "preferenceVersion";

    private PreferenceMigrationHelper() {
    }

    public static PreferenceMigrationHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceMigrationHelper();
        }
        return instance;
    }

    public void update(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (this.isOldUser(context)) {
            // A missing key reads as -1, so the loop starts at 0 and runs every rule; 0 matches no
            // constant and resolves to NONE.
            int storedVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt(this.preferenceVersion, -1);
            // Versions run in ascending numeric order, not enum declaration order. Example: stored
            // 3 runs 4, 5 and 6; stored 6 runs nothing.
            for (int i = storedVersion + 1; i <= this.currentVersion; i++) {
                // If a step throws, the exception leaves update before the version is saved, so
                // the next call starts again from the old stored version.
                UpdateRules.getRuleByVersion(i).doUpdate(context);
            }
        }
        // Written for new users too, so they are recorded as current and never run these steps;
        // apply stores asynchronously.
        sp.edit().putInt(this.preferenceVersion, this.currentVersion).apply();
    }

    /**
     * An install counts as existing only when the "isInitWizard" flag is true; a missing flag
     * reads as false.
     */
    private boolean isOldUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isInitWizard", false);
    }

    interface IUpdateProcedure {
        void update(Context context);
    }

    /**
     * Each constant pairs a schema version with its step; getRuleByVersion returns the first
     * constant with a matching version.
     */
    private enum UpdateRules {
        /**
         * Fallback for versions without a rule; the loop in update starts at 0 or higher, so -1
         * itself is never requested.
         */
        NONE(-1,
                new IUpdateProcedure() {
                    @Override
                    public void update(Context context) {

                    }
                }),
        REMOVE_KEY_LOCALIZATION(1,
                new IUpdateProcedure() {
                    @Override
                    public void update(Context context) {
                        removeKeyLocalization(context);
                    }
                }),
        /**
         * Marks each screen id listed in START_WIZARD as opened, then calls Language.initLanguage
         * once after the loop.
         */
        UPDATE_WIZARD_SCREENS(2,
                new IUpdateProcedure() {
                    @Override
                    public void update(Context context) {
                        for (String screenId : WizardScreenCreator.START_WIZARD) {
                            WizardScreenCreator.opened(context, screenId);
                        }
                        Language.initLanguage(context);
                    }
                }),
        /**
         * Empty step; running version 3 changes nothing, and the stored version still advances
         * past it.
         */
        LOGIN(3,
                new IUpdateProcedure() {
                    @Override
                    public void update(Context context) {
                    }
                }),
        /**
         * Only acts when no default car id is stored (NO_CAR_ID). Row 1 is reused as the default only if
         * it exists, has no remote id and has empty brand, model and year; otherwise a fresh empty
         * car is inserted and used.
         */
        DEFAULT_CAR(4,
                new IUpdateProcedure() {
                    @Override
                    public void update(Context context) {
                        if (CarUtils.getDefaultCarId(context) == CarUtils.NO_CAR_ID) {
                            Car car = DbPojoFetcher.fetchCar(context, 1L);
                            if (car == null || car.getRemoteId() > 0 || !TextUtils.isEmpty(CarUtils.getBrandName(car, "")) || !TextUtils.isEmpty(CarUtils.getModelName(car, "")) || CarUtils.getYearValue(car, 0) != 0) {
                                car = new Car();
                                // The new default id comes from car.getId() after the insert, so
                                // it relies on the insert giving the car object its row id.
                                DBInterface.insertRecordCar(context, car);
                                CarUtils.setDefaultCarId(context, car.getId());
                            } else {
                                CarUtils.setDefaultCarId(context, 1L);
                            }
                        }
                        // Logs the resulting default id on every path, including when a default
                        // was already set and nothing changed.
                        Log.i("MIGRATION", "default " + CarUtils.getDefaultCarId(context));
                    }
                }),
        /**
         * If the current car is still the default car, switches it to the first car found by
         * fetchAllCars with arguments CAR_STATE_ACTIVE, EXCLUDE_DEFAULT, null, when there is one.
         */
        CURRENT_CAR(5,
                new IUpdateProcedure() {
                    @Override
                    public void update(Context context) {
                        // In one pass this runs after DEFAULT_CAR, so a default id set by version
                        // 4 is the one compared here.
                        long defaultCarId = CarUtils.getDefaultCarId(context);
                        long currentCarId = CarUtils.fetchCurrentCarId(context);
                        if (defaultCarId == currentCarId) {
                            List<Car> cars = DbPojoFetcher.fetchAllCars(context, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.EXCLUDE_DEFAULT, null);
                            if (!cars.isEmpty()) {
                                CarUtils.setCurrentCarId(context, cars.get(0).getId());
                            }
                        }
                    }
                }),
        /**
         * When no user car exists, selects the first car for the account's user, when there is
         * one. Signed-in users get the login screen marked as opened, and
         * all SRS common-table rows are deleted.
         */
        CURRENT_USER(6,
                new IUpdateProcedure() {
                    @Override
                    public void update(Context context) {
                        Account account = Account.getInstance(context);
                        Car car = CarUtils.getUserCar(context);
                        if (car == null) {
                            // Unlike CURRENT_CAR, this lookup is filtered by the account's user id
                            // and passes INCLUDE_DEFAULT_IF_EMPTY instead of EXCLUDE_DEFAULT.
                            List<Car> cars = DbPojoFetcher.fetchAllCars(context, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY, account.getUserId());
                            if (!cars.isEmpty()) {
                                CarUtils.setCurrentCarId(context, cars.get(0).getId());
                            }
                        }
                        if (account.isSignedIn()) {
                            WizardScreenCreator.opened(context, "start_login");
                        }

                        // Runs on every path, whether or not a car was found or the user is signed
                        // in.
                        DBInterface.deleteAllCommonTable(context, Journal.FileType.SRS);
                    }
                });

        int version;
        IUpdateProcedure procedure;

        UpdateRules(int version, IUpdateProcedure procedure) {
            this.version = version;
            this.procedure = procedure;
        }

        public void doUpdate(Context context) {
            procedure.update(context);
        }

        /**
         * Linear scan over all constants; a version with no constant, such as 0, yields NONE
         * rather than null, so callers can call doUpdate without a null check.
         */
        public static UpdateRules getRuleByVersion(int version) {
            for (UpdateRules rule : values()) {
                if (rule.version == version) {
                    return rule;
                }
            }
            return NONE;
        }

        /**
         * Replaces the localized label stored under "units" with a code. Any listed metric label
         * becomes "1"; anything else, including a missing value that reads as "0", becomes "0".
         * Example: "Metrisches System" becomes "1", and an unlisted label becomes "0".
         */
        static void removeKeyLocalization(Context context) {
            String units = PreferenceManager.getDefaultSharedPreferences(context).getString("units", "0");
            String metricLabelEn = "Metric"; // EN - Metric
            String metricLabelDe = "Metrisches System"; // DE - Metrisches System
            String metricLabelEs = "Métrico"; // ES - Métrico
            String metricLabelJa = "メートル法"; // JA - メートル法
            String metricLabelKo = "미터법"; // KO - 미터법
            String metricLabelPt = "Métrico"; // PT - Métrico
            String metricLabelRu = "Метрические"; // RU - Метрические
            String metricLabelUk = "Метричні"; // UK - Метричні
            if (!(units.equals(metricLabelEn) || units.equals(metricLabelDe) || units.equals(metricLabelEs)
                    || units.equals(metricLabelJa) || units.equals(metricLabelKo) || units.equals(metricLabelPt)
                    || units.equals(metricLabelRu) || units.equals(metricLabelUk))) {
                // commit writes synchronously and returns only after the write finishes; its
                // boolean result is ignored here.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("units", "0").commit();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("units", "1").commit();
            }
        }
    }
}
