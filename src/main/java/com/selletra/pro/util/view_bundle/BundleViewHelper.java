/*
 * Builds the list of home-screen tiles from a scheme of string keys. getHomeList refreshes the
 * current-session command storage, generateBaseBundle turns each key into zero or more
 * BaseBundleView items, and HomeBundleAdapter converts them into HomeViewBundle objects. Each key
 * is either a bare name or a name followed by "$id=N". The name selects a BundleViewEnum entry,
 * and a switch on that entry sets the tile's title, description, target activity, intent extras or
 * click callback. Command-style tiles go through addDuplicationFree, which drops an item whose
 * title is already listed. BundleViewEnum also holds each tile kind's icon, colours and numeric
 * ids, and can be looked up by key, id or journal file type.
 */
package com.selletra.pro.util.view_bundle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.FavCommandPojo;
import com.selletra.pro.db.pojo.WayPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.CommandActivity;
import com.selletra.pro.gui.activity.EconomyActivity;
import com.selletra.pro.gui.activity.ExpandableListMODE01Activity;
import com.selletra.pro.gui.activity.diagnostic.TroubleCodesActivity;
import com.selletra.pro.gui.activity.forum.ForumListActivity;
import com.selletra.pro.gui.activity.help_us.NewFeatureActivity;
import com.selletra.pro.gui.activity.history.HistoryGroupActivity;
import com.selletra.pro.gui.activity.home.HomeViewBundle;
import com.selletra.pro.gui.dialog.AboutDialog;
import com.selletra.pro.gui.preferences.CarSettingsActivity;
import com.selletra.pro.gui.preferences.GuidesActivity;
import com.selletra.pro.gui.preferences.SettingsActivity;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.WebViewPortalMap;
import com.selletra.pro.util.adapters.Mode01.CombinedCmd;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.web_browsing.WebHelper;
import com.selletra.pro.util.web_browsing.pages.SearchURL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class BundleViewHelper {

    private static final String ID = "id=";
    private static final String SEPARATOR = "$";
    /**
     * Matches the key format that generateBaseBundle parses: it splits on SEPARATOR and strips ID,
     * so "popular_command$id=2" carries the argument 2.
     */
    public static final String SEPARATOR_ID = SEPARATOR + ID;
    /**
     * Used as the placeholder name wrapped between startPattern and stopPattern in the
     * trouble-codes title.
     */
    public static final String TROUBLE_CODES_SIZE = "troubleCodesSize";
    public static final String PENDING_CODES_SIZE = "pendingCodesSize";


    public static String startPattern = "$";
    public static String stopPattern = "#";
    /**
     * The markers are wrapped in Pattern.quote because "$" is a regex anchor. The lazy group
     * captures the shortest text between them, so "Codes $troubleCodesSize#" yields
     * "troubleCodesSize". The pattern is compiled once at class load, so it reflects only the
     * marker values at that time.
     */
    public static Pattern stringPattern = Pattern.compile(Pattern.quote(startPattern) + "(.*?)" + Pattern.quote(stopPattern));


    /**
     * Returns the tiles for the given scheme in scheme order, already converted by
     * HomeBundleAdapter.
     */
    public ArrayList<HomeViewBundle> getHomeList(List<String> scheme, Context context) {
        // Runs before any tile is built because the LAST_RECORDED_COMMAND and POPULAR_COMMAND
        // branches read the same CURRENT_SESSION storage through getCmdById.
        StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).updateData(context, null);
        // The builder receives the application context for resource lookups. Click callbacks get
        // the clicking Activity at click time instead.
        return new HomeBundleAdapter().migrateFromBase(generateBaseBundle(scheme, context.getApplicationContext()));
    }

    /**
     * Walks the scheme once and appends tiles in key order. One key can add no tile (unknown name,
     * failed lookup, duplicate title) or several (combined commands, most-used favourites).
     */
    private List<BaseBundleView> generateBaseBundle(List<String> scheme, Context context) {

        List<BaseBundleView> baseBundleViews = new ArrayList<BaseBundleView>();
        for (String key : scheme) {
            // String.split takes a regex, so "$" is escaped. For "popular_command$id=2" this gives
            // ["popular_command", "id=2"]; a key without "$" gives a single element.
            String[] elements = key.split("\\" + SEPARATOR);
            final BaseBundleView baseBundleView = new BaseBundleView();
            // getByKey returns UNKNOWN rather than null for an unmatched name, so the switch
            // always has a value. UNKNOWN, and entries with no case here such as CONSOLE or QUIZ,
            // add nothing.
            BundleViewEnum viewEnum = BundleViewEnum.getByKey(elements[0]);
            baseBundleView.setType(viewEnum);

            switch (viewEnum) {

                case ABOUT:
                    baseBundleView.setTitle(viewEnum.getTitle(context));
                    baseBundleView.setDescription(viewEnum.getDescription(context));
                    baseBundleView.setCustomClickItemFlow(new BaseBundleView.CustomClickItemFlow() {
                        @Override
                        public void onClick(Activity v) {
                            AboutDialog ad = new AboutDialog(v, "", AboutDialog.Type.ABOUT);
                            // The dialog is built either way but shown only while the
                            // application's isUncaughtException flag is false.
                            if (!OBDCardoctorApplication.isUncaughtException) {
                                ad.show();
                            }
                        }
                    });
                    baseBundleViews.add(baseBundleView);
                    break;

                case LOCALIZATION:
                    baseBundleView.setTitle(viewEnum.getTitle(context));
                    baseBundleView.setDescription(viewEnum.getDescription(context));
                    // The forum URL is resolved against the clicking activity, not the build-time
                    // context.
                    baseBundleView.setCustomClickItemFlow(v -> WebHelper.openWebPage(v, SearchURL.getForLocalizationForum(v)));
                    baseBundleViews.add(baseBundleView);
                    break;
                case PURCHASE:
                    baseBundleView.setTitle(viewEnum.getTitle(context));
                    baseBundleView.setDescription(viewEnum.getDescription(context));
                    baseBundleView.setCustomClickItemFlow(v -> WebHelper.openWebPage(v, SearchURL.getPurchaseForum(v)));
                    baseBundleViews.add(baseBundleView);
                    break;
                case GUIDE:
                    baseBundleView.setTitle(viewEnum.getTitle(context));
                    baseBundleView.setDescription(viewEnum.getDescription(context));
                    baseBundleView.setIntentClass(GuidesActivity.class);
                    baseBundleViews.add(baseBundleView);
                    break;

                case CONTACT_US:
                case SEND_PROTOCOLS:
                case REQUEST_FEATURE:
                    baseBundleView.setTitle(viewEnum.getTitle(context));
                    baseBundleView.setDescription(viewEnum.getDescription(context));
                    baseBundleView.setCustomClickItemFlow(new BaseBundleView.CustomClickItemFlow() {
                        @Override
                        public void onClick(Activity v) {
                            // Title and description are resolved again against the activity at
                            // click time. The mail subject is the title prefixed with
                            // "ObdCarDoctor ".
                            SupportSenderMail.sendEmail(v, viewEnum.getDescription(v), "ObdCarDoctor " + viewEnum.getTitle(v), null);
                        }
                    });
                    baseBundleViews.add(baseBundleView);
                    break;
                case TEST_NEW_FEATURE:
                    baseBundleView.setTitle(viewEnum.getTitle(context));
                    baseBundleView.setDescription(viewEnum.getDescription(context));
                    baseBundleView.setIntentClass(NewFeatureActivity.class);
                    baseBundleViews.add(baseBundleView);
                    break;

                case RATE_US:
                case RATE_US_STABLE:
                    // Both rate variants get only a title here; no intent class or click callback
                    // is set in this branch.
                    baseBundleView.setTitle(context.getString(R.string.rate_app));
                    baseBundleViews.add(baseBundleView);
                    break;

                case WARNING:
                    baseBundleView.setTitle(context.getString(R.string.tab_info));
                    baseBundleView.setDescription("Please fill in all parameters your car");
                    baseBundleView.setIntentClass(CarSettingsActivity.class);
                    baseBundleViews.add(baseBundleView);
                    break;


                case COMBY_COMMANDS:
                    // Combined-command tiles are appended straight into baseBundleViews inside the
                    // helper, so the return value is not needed. The baseBundleView made for this
                    // key is not added.
                    generateAndAddCombyBundles(context, baseBundleViews);
                    break;

                case DYNAMIC_PARAMETERS:
                    baseBundleView.setTitle(context.getString(R.string.current_data));
                    baseBundleView.setIntentClass(ExpandableListMODE01Activity.class);
                    baseBundleViews.add(baseBundleView);
                    break;
                case ADS:
                    baseBundleView.setTitle(context.getString(R.string.ads));
                    baseBundleViews.add(baseBundleView);
                    break;
                case HELP_US:
                    baseBundleView.setTitle(context.getString(R.string.help_us));
                    baseBundleViews.add(baseBundleView);
                    break;
                case TROUBLE_CODES:
                    // generateTroubleCodes leaves the type unset, so it is set here. setType's
                    // return value is what gets added.
                    baseBundleViews.add(generateTroubleCodes(context)
                            .setType(BundleViewEnum.TROUBLE_CODES));
                    break;
                case LAST_OPENED_COMMAND:
                    // Adds one tile per qualifying most-used favourite. Each is skipped if a tile
                    // with the same title is already in the list.
                    addDuplicationFree(createLastBundle(context), baseBundleViews);
                    break;
                case FORUM:
                    baseBundleView.setTitle(context.getString(R.string.forum));
                    baseBundleView.setIntentClass(ForumListActivity.class);
                    baseBundleViews.add(baseBundleView);
                    break;

                case LAST_RECORDED_COMMAND:
                    // Any failure drops this tile and only prints the trace. This covers a key
                    // without "$id=", a non-numeric argument, an empty result that makes get(0)
                    // throw, or a record with no commands.
                    try {
                        // The number after "id=" is passed to fetchWayData together with a "time"
                        // "desc" ordering, the current account's user id and the active-car state.
                        // get(0) takes the first returned record.
                        WayPojo wayPojo = DbPojoFetcher.fetchWayData(context, "time", "desc",
                                Integer.parseInt(elements[1].replace(ID, "").trim()), 1, Account.getInstance(context).getUserId(), DbPojoFetcher.CAR_STATE_ACTIVE).get(0);
                        baseBundleView.setIntentClass(CommandActivity.class);
                        Bundle extras = new Bundle();
                        // The first command opens by default, while the full list goes under
                        // "strListCommands". isCombine becomes true only when the record holds
                        // more than one command.
                        extras.putString("strNameCommands", wayPojo.getCommands().get(0));
                        {
                            ArrayList<String> list = new ArrayList<>();
                            list.addAll(wayPojo.getCommands());
                            extras.putStringArrayList("strListCommands", list);
                        }
                        extras.putBoolean("isCombine", wayPojo.getCommands().size() > 1);
                        String title = wayPojo.getName();
                        // The stored name is replaced by the command's description only when the
                        // session storage knows a command with that id. Otherwise the raw name
                        // stays as the title.
                        IDynamicBaseCMD cmd = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(title);
                        if (cmd != null) {
                            title = cmd.getDesc();
                        }
                        baseBundleView.setTitle(title);
                        baseBundleView.setType(BundleViewEnum.LAST_RECORDED_COMMAND);
                        baseBundleView.setIntentBundle(extras);

                        // The description is the command collection's toString, for example "[A,
                        // B]" for two commands.
                        baseBundleView.setDescription(wayPojo.getCommands().toString());
                        addDuplicationFree(baseBundleView, baseBundleViews);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case POPULAR_COMMAND:
                    try {
                        // The argument is an index into the current car's favourite commands, so
                        // "popular_command$id=0" picks the first. An index at or past the list
                        // size adds no tile; a negative index throws and is caught below.
                        int num = Integer.parseInt(elements[1].replace(ID, "").trim());
                        long carId = CarUtils.getCurrentCarId();
                        List<String> fav = DBInterface.getListOfFavCommands(context, carId);
                        if (num < fav.size()) {
                            String cmdKey = fav.get(num);
                            baseBundleView.setIntentClass(CommandActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("strNameCommands", cmdKey);
                            {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(cmdKey);
                                extras.putStringArrayList("strListCommands", list);
                            }
                            // A single favourite command is never a combination, so isCombine is
                            // always false here.
                            extras.putBoolean("isCombine", false);
                            String title = cmdKey;
                            {
                                // Same title fallback as the recorded-command branch: use the
                                // command description when available, otherwise the key itself.
                                IDynamicBaseCMD cmdB = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(title);
                                if (cmdB != null) {
                                    title = cmdB.getDesc();
                                }
                            }
                            baseBundleView.setTitle(title);
                            baseBundleView.setType(BundleViewEnum.POPULAR_COMMAND);
                            baseBundleView.setIntentBundle(extras);
                            baseBundleView.setDescription(cmdKey);
                            addDuplicationFree(baseBundleView, baseBundleViews);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case ECONOMY:
                    baseBundleView.setTitle(context.getString(R.string.economy));
                    baseBundleView.setIntentClass(EconomyActivity.class);
                    baseBundleViews.add(baseBundleView);
                    break;
                case ECONOMY_CUSTOM:
                    baseBundleView.setTitle(BundleViewEnum.ECONOMY_CUSTOM.getTitle(context));
                    // The target activity comes from the CUST_ECONOMY journal file type rather
                    // than a fixed class.
                    baseBundleView.setIntentClass(Journal.FileType.CUST_ECONOMY.getActivity());
                    baseBundleViews.add(baseBundleView);
                    break;

                case SETTINGS:
                    baseBundleView.setIntentClass(SettingsActivity.class);
                    baseBundleView.setTitle(context.getString(R.string.pref_name));
                    baseBundleView.setType(BundleViewEnum.SETTINGS);
                    // The description joins four localized labels with ", ".
                    baseBundleView.setDescription(context.getString(R.string.adapter) + ", " +
                            context.getString(R.string.protocol) + ", " +
                            context.getString(R.string.language) + ", " +
                            context.getString(R.string.units));
                    baseBundleViews.add(baseBundleView);
                    break;

                case LOGBOOK:
                    baseBundleView.setIntentClass(HistoryGroupActivity.class);
                    baseBundleView.setTitle(context.getString(R.string.obd_records));
                    baseBundleView.setDescription(context.getString(R.string.economy) + ", " +
                            context.getString(R.string.records_j) + ", " +
                            context.getString(R.string.fueling));
                    baseBundleView.setType(BundleViewEnum.LOGBOOK);
                    baseBundleViews.add(baseBundleView);
                    break;

                case SEARCH:
                    baseBundleView.setIntentClass(WebViewPortalMap.class);
                    baseBundleView.setTitle(context.getString(R.string.google_search));
                    baseBundleView.setType(BundleViewEnum.SEARCH);
                    baseBundleView.setDescription(context.getString(R.string.garage) + ", " +
                            context.getString(R.string.filling_station) + ", " +
                            context.getString(R.string.parking) + ", " +
                            context.getString(R.string.carwash));
                    baseBundleViews.add(baseBundleView);
                    break;
            }
        }

        return baseBundleViews;
    }

    /**
     * inner method for remove duplication from bundle adapter
     *
     * @param item            item to add unless one with the same title is already present
     * @param baseBundleViews list for check
     */
    private void addDuplicationFree(BaseBundleView item, List<BaseBundleView> baseBundleViews) {
        // Null items are ignored. Only titles are compared, so two different commands that share a
        // display title collapse into the first one listed.
        if (item != null) {
            for (BaseBundleView baseBundleView : baseBundleViews) {
                if (isBaseBundleViewEquals(item, baseBundleView)) {
                    return;
                }
            }
            baseBundleViews.add(item);
        }
    }

    /**
     * Adds items in order. Each accepted item joins the checked list, so duplicates within items
     * are also dropped.
     */
    private void addDuplicationFree(List<BaseBundleView> items, List<BaseBundleView> baseBundleViews) {
        for (BaseBundleView baseBundleView : items) {
            addDuplicationFree(baseBundleView, baseBundleViews);
        }
    }

    private boolean isBaseBundleViewEquals(BaseBundleView item, BaseBundleView item2) {
        // Counts as equal only when the first item's title is non-null. An item with a null title
        // is therefore never treated as a duplicate and is always added.
        return item != null && item.getTitle() != null && item2 != null && item.getTitle().equals(item2.getTitle());
    }

    /**
     * Turns each name from CombinedCmd.getList into a tile whose click runs
     * execReadCombinationsTask with that captured name. Each tile goes into global through the
     * duplicate filter. The returned list holds every tile built, including ones the filter
     * rejected.
     */
    private Collection<? extends BaseBundleView> generateAndAddCombyBundles(Context context, List<BaseBundleView> global) {
        ArrayList<BaseBundleView> baseBundleViews = new ArrayList<>();
        ArrayList<String> cmnds = CombinedCmd.getList(context);
        for (final String str : cmnds) {
            BaseBundleView baseBundleView = new BaseBundleView();
            baseBundleView.setTitle(str);
            baseBundleView.setType(BundleViewEnum.COMBY_COMMANDS);
            baseBundleView.setCustomClickItemFlow(new BaseBundleView.CustomClickItemFlow() {
                @Override
                public void onClick(Activity activity) {
                    CombinedCmd.execReadCombinationsTask(str, activity);
                }
            });
            addDuplicationFree(baseBundleView, global);
            baseBundleViews.add(baseBundleView);
        }
        return baseBundleViews;
    }

    private List<BaseBundleView> createLastBundle(Context context) {
        List<BaseBundleView> baseBundleViews = new ArrayList<>();
        // Falls back to car id 1 when no current car is set.
        long carID = 1L;
        Car car = CarUtils.getCurrentCar();
        if (car != null) {
            carID = car.getId();
        }
        // Favourites are requested ordered by "fav_comm_count" descending, with 5 as the final
        // argument.
        List<FavCommandPojo> favCommandPojos = DbPojoFetcher.fetchFavCommands(context,
                null, carID, "fav_comm_count", "desc", null, 5);
        for (FavCommandPojo item : favCommandPojos) {
            // Entries with command type 2 are skipped. For the rest, the description is the type
            // number as text, for example "1".
            if (item.getCommandType() != 2) {
                BaseBundleView bundleView = new BaseBundleView();
                bundleView.setType(BundleViewEnum.LAST_OPENED_COMMAND);
                bundleView.setTitle(item.getDisplayName());
                Bundle bundle = new Bundle();
                // The whole favourite record is stored as a Serializable under "pojo", so the
                // receiving screen can rebuild it.
                bundle.putSerializable("pojo", item);
                bundleView.setIntentBundle(bundle);
                bundleView.setDescription("" + item.getCommandType());
                baseBundleViews.add(bundleView);
            }
        }
        return baseBundleViews;
    }

    /**
     * Builds the trouble-codes tile with a title such as "<label> $troubleCodesSize#". The
     * placeholder is the form stringPattern matches. The type is set by the caller.
     */
    private BaseBundleView generateTroubleCodes(Context context) {
        BaseBundleView baseBundleView = new BaseBundleView();
        baseBundleView.setIntentClass(TroubleCodesActivity.class);
        baseBundleView.setTitle(context.getString(R.string.diagnostic_trouble_codes) + " " + startPattern + TROUBLE_CODES_SIZE + stopPattern);
        Bundle b = new Bundle();
        // The "type" extra carries the base directory of the TCODES journal file type.
        b.putString("type", Journal.FileType.TCODES.getBaseDir());
        baseBundleView.setIntentBundle(b);
        return baseBundleView;
    }


    /**
     * Each constant describes one tile kind: its scheme key, numeric id, home-view id, icon,
     * colour and, for some, title and description strings. generateBaseBundle calls getTitle and
     * getDescription only on entries built with the seven-argument constructor.
     */
    public enum BundleViewEnum {
        ECONOMY("economy", 0, 0, R.drawable.eco_n, R.color.green_3),
        ADS("ads", 1, 0, R.drawable.ads_ico, R.color.orange_cd),
        LAST_RECORDED_COMMAND("last_recorded_command", 2, 18, R.drawable.cur_n, R.color.blue_a1),
        LAST_OPENED_COMMAND("last_opened_command", 2, 18, R.drawable.cur_n, R.color.blue_a1),
        POPULAR_COMMAND("popular_command", 3, 18, R.drawable.cur_n, R.color.blue_a1),
        COMBY_COMMANDS("comby_commands", 4, 18, R.drawable.cur_n, R.color.blue_a1),
        SOCIAL_NOTIFICATION("social_notification", 5, 0, R.drawable.app_icon, R.color.orange_cd),
        SOCIAL_NOTIFICATION_LIST("social_notification_list", 6, 0, R.drawable.app_icon, R.color.orange_cd),
        CONSOLE("console", 7, 0, R.drawable.app_icon, R.color.orange_cd),
        TROUBLE_CODES("trouble_codes", 8, 0, R.drawable.tc_n, R.color.orange_cd),
        SEARCH("search", 9, 0, R.drawable.ic_action_search, R.color.green_cd_2),
        LOGBOOK("logbook", 10, 0, R.drawable.history, R.color.blue_a1),
        SETTINGS("settings", 11, 0, R.drawable.settings, R.color.green_3),
        NOTIFICATION("notification", 12, 0, R.drawable.settings, R.color.orange_cd),
        TIPS_AND_TRICKS("tips_and_tricks", 13, 0, R.drawable.settings, R.color.orange_cd),
        QUIZ("quiz", 14, 0, R.drawable.settings, R.color.orange_cd),
        RATE_US("rate", 15, 0, R.drawable.ads_ico, R.color.blue_a1),
        HELP_US("help", 16, 0, R.drawable.ads_ico, R.color.blue_a1),
        FORUM("forum", 17, 0, R.drawable.ads_ico, R.color.blue_a1),
        DYNAMIC_PARAMETERS("dynamic_parameters", 18, 0, R.drawable.chart_line, R.color.blue_a1),
        WARNING("warning", 19, 0, R.drawable.ic_warning, R.color.green_3),
        FUELING_RECORD("fueling_record", 20, 0, R.drawable.ic_local_gas_station_black_36dp, R.color.orange_cd),
        MAINTENANCE_RECORD("maintenance_record", 21, 0, R.drawable.ic_build_black_36dp, R.color.orange_cd),
        TEST_NEW_FEATURE("test_new_feature", 22, 0, R.drawable.cur_n, R.color.blue_a1, R.string.help_test, R.string.description_menu_test),
        LOCALIZATION("localization", 23, 0, R.drawable.ic_forum_black_48dp, R.color.orange_cd, R.string.help_localization, R.string.description_localization),
        SEND_PROTOCOLS("send_protocols", 24, 0, R.drawable.bgr_send_mail, R.color.orange_cd, R.string.help_protocols, R.string.description_send_protocols),
        REQUEST_FEATURE("request_feature", 25, 0, R.drawable.bgr_send_mail, R.color.orange_cd, R.string.help_request, R.string.description_request_feature),
        GUIDE("guide", 26, 0, R.drawable.document, R.color.green_2, R.string.title_guide, R.string.desc_guide),
        ABOUT("about", 27, 0, R.drawable.info_icon, R.color.green_2, R.string.about, R.string.description),
        CONTACT_US("contact_us", 28, 0, R.drawable.bgr_send_mail, R.color.blue_a1, R.string.contact_us, R.string.email),
        ECONOMY_CUSTOM("eco_custom", 29, 0, R.drawable.eco_n, R.color.green_3, R.string.custom_economy, R.string.custom_economy_desc),
        PURCHASE("purchase", 30, 0, R.drawable.ic_shop_black, R.color.orange_cd, R.string.help_purchase, R.string.description_purchase),
        RATE_US_STABLE("info", 31, 0, R.drawable.ads_ico, R.color.blue_a1),
        UNKNOWN("unknown", -1, -1, R.drawable.settings, R.color.orange_cd),
        BOTTOM_EMPTY_ELEMENT("BOTTOM_EMPTY_ELEMENT", -2, -2, R.drawable.settings, R.color.orange_cd),;


        /**
         * key is the string used in scheme keys and returned by toString. id is not unique:
         * LAST_RECORDED_COMMAND and LAST_OPENED_COMMAND both use 2.
         */
        String key;
        int id;
        @DrawableRes
        int icon;
        @ColorRes
        int color;
        /**
         * homeViewId is 18 for the four command-style entries, -1 for UNKNOWN, -2 for
         * BOTTOM_EMPTY_ELEMENT and 0 for the rest.
         */
        int homeViewId;
        @StringRes
        int text, desc;

        /**
         * Fields are assigned by position: second argument to id, third to homeViewId, fourth to
         * icon, fifth to color, then text and desc.
         */
        BundleViewEnum(String s, @DrawableRes int id, @ColorRes int homeViewId, @StringRes int icon, @StringRes int color, int text, int desc) {
            key = s;
            this.id = id;
            this.icon = icon;
            this.text = text;
            this.desc = desc;
            this.color = color;
            this.homeViewId = homeViewId;
        }

        /**
         * Leaves text and desc at 0, so getTitle and getDescription find no string resource for
         * these entries.
         */
        BundleViewEnum(String s, @DrawableRes int id, @ColorRes int homeViewId, int icon, int color) {
            key = s;
            this.id = id;
            this.icon = icon;
            this.color = color;
            this.homeViewId = homeViewId;
        }

        String getTitle(Context context) {
            // Resolves the stored string resource. This is only meaningful for entries given a
            // title through the seven-argument constructor.
            return context.getResources().getString(text);
        }

        String getDescription(Context context) {
            return context.getResources().getString(desc);
        }

        @DrawableRes
        public int getIcon() {
            return icon;
        }

        public int getColor(Context context) {
            // Returns the resolved colour value for the entry's colour resource, not the resource
            // id.
            return context.getResources().getColor(color);
        }

        // lighter, semi-transparent variant of the base color
        public int getSecondaryColor(Context context) {
            int c = context.getResources().getColor(color);
            int red = Color.red(c) * 4 / 5 + 51;
            int green = Color.green(c) * 4 / 5 + 51;
            int blue = Color.blue(c) * 4 / 5 + 51;
            return Color.argb(220, red, green, blue);
        }

        public int getDisabledColor(Context context) {
            // Every entry returns the same gray, whatever its own colour.
            return context.getResources().getColor(R.color.gray_a1r2);
        }

        public int getHomeViewId() {
            return homeViewId;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            // String conversion yields the scheme key, for example "rate" for RATE_US, not the
            // constant name.
            return key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Returns the first entry in declaration order with that id. Id 2 therefore always gives
         * LAST_RECORDED_COMMAND, never LAST_OPENED_COMMAND. Id -1 and any unmatched id give
         * UNKNOWN.
         */
        public static BundleViewEnum getByIDKey(int key) {
            for (BundleViewEnum bve : BundleViewEnum.values()) {
                if (bve.getId() == key) {
                    return bve;
                }

            }
            return UNKNOWN;
        }

        /**
         * WAY and SRS both map to POPULAR_COMMAND, and any other file type maps to UNKNOWN. A null
         * argument makes the switch throw NullPointerException.
         */
        public static BundleViewEnum getByJournalType(Journal.FileType jouranlFile) {
            switch (jouranlFile) {
                case ADS:
                    return ADS;
                case ECONOMY:
                    return ECONOMY;
                case WAY:
                case SRS:
                    return POPULAR_COMMAND;
                case FUELING:
                    return FUELING_RECORD;
                case MAINTENANCE:
                    return MAINTENANCE_RECORD;
                case TCODES:
                    return TROUBLE_CODES;
                case CONSOL:
                    return CONSOLE;
                case CUST_ECONOMY:
                    return ECONOMY_CUSTOM;
            }
            return UNKNOWN;
        }

        /**
         * Matching is exact and case-sensitive on the key, not the constant name. For example,
         * RATE_US_STABLE is found by "info". An unmatched or null key gives UNKNOWN.
         */
        static BundleViewEnum getByKey(String key) {
            for (BundleViewEnum bve : BundleViewEnum.values()) {
                if (bve.getKey().equals(key)) {
                    return bve;
                }

            }
            return UNKNOWN;
        }
    }


}
