/*
 * Shows a saved history record as a set of tabs. It opens only in variants where isFullEconomy
 * holds, and only while the connection context reports it is disconnected. onCreate works out the
 * record's file type and path from the launching intent. While no tabs exist, onResume asks
 * CacheService for the file, and doFileIsReady deserializes it into the static fileDesc and posts
 * initTabs. initTabs runs once per instance: it marks the active elements and attaches a pager
 * adapter whose pages come from the file type. The static fileType, fileDesc and fileName outlive
 * the instance, and the options menu lets the user pick active elements and pushes that choice to
 * the fragments.
 */
package com.selletra.pro.gui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.fragment.IUpdatableByList;
import com.selletra.pro.gui.fragment.dynamicOBD.ComboWidgetFragment;
import com.selletra.pro.gui.fragment.myDialog;
import com.selletra.pro.gui.view.BigBeeViewPager;
import com.selletra.pro.helper.CacheService;
import com.selletra.pro.helper.ICache;
import com.selletra.pro.helper.history.HistoryElement;
import com.selletra.pro.helper.history.HistoryElementGPS;
import com.selletra.pro.helper.history.HistoryFileDesc;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OBDDataHistoryFragmentActivity extends HistoryFPActivity {

    private BigBeeViewPager mViewPager;
    private TabLayout tabLayout;
    private String historyFileName;
    /**
     * Static, so it keeps its value across instances; onCreate reads it to choose between waiting
     * for the file and building tabs at once.
     */
    public static boolean isNewLaunch=true;


    /**
     * Set in onPause and cleared in onResume; the Runnable posted by doFileIsReady checks it so
     * tabs are not built while the screen is paused.
     */
    volatile boolean onPaused = false;

    /**
     * Guards initTabs so the adapter and the element selection are set up at most once per
     * instance.
     */
    private boolean isTabInited;
    /**
     * Chosen in onCreate from the intent, defaulting to WAY. It decides the tab fragment classes
     * and the active-element rule in updateDesc, and it is passed to CacheService.
     */
    public static Journal.FileType fileType;
    private myDialog loadingDialog;

    /**
     * Deserialized record description shared by this screen and its dialog; listActiveElementsId
     * holds indexes into listElements and is edited in place by updateDesc and the element picker.
     */
    public static volatile HistoryFileDesc fileDesc;
    /**
     * Full path built from the intent extra in onCreate, or null when the extra could not be
     * split; passed to CacheService to fetch the file.
     */
    public static String fileName;

    /**
     * Pager adapter with one page per class in fileType.getDetFragment(), in that array's order.
     */
    private class TabSupportedAdapter extends FragmentPagerAdapter {
        private final Display display;
        private final String[] tabNames;

        public TabSupportedAdapter(FragmentManager fm) {
            super(fm);
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            display = manager.getDefaultDisplay();
            // Only three titles exist, so later pages get a generated title in getPageTitle.
            tabNames = new String[]{getString(R.string.tab_info), getString(R.string.tab_graph), getString(R.string.tab_map)};
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment result;
            try {
                // Creates the page by reflection from the class at this position. Any failure,
                // such as a class without an accessible no-argument constructor, falls back to a
                // ComboWidgetFragment so the pager still gets a page.
                result = (Fragment) fileType.getDetFragment()[position].newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                result = new ComboWidgetFragment();
            }
            return result;
        }

        @Override
        public int getCount() {
            return fileType.getDetFragment().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the three named tabs get a one-based label, e.g. position 3 gives
            // OBJECT 4.
            return position < tabNames.length ? tabNames[position] : "OBJECT " + (position + 1);
        }
    }

    /**
     * Builds a multi-choice list of every element's command name, pre-ticking those whose index is
     * in listActiveElementsId.
     */
    private void showDialog() {
        final List<CharSequence> name = new ArrayList<>();
        List<String> id = new ArrayList<>();
        for (HistoryElement element : fileDesc.listElements) {
            name.add(element.getCmdName());
        }

        boolean[] boolCheck = new boolean[name.size()];
        for (int i = 0; i < boolCheck.length; i++) {
            // Item i in the dialog is listElements index i, so the active list's indexes map
            // directly onto checkbox positions.
            if (fileDesc.listActiveElementsId.contains(i)) {
                boolCheck[i] = true;
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMultiChoiceItems(name.toArray(new CharSequence[name.size()]), boolCheck, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                        // Each tick or untick edits the shared active list at once rather than on
                        // OK, so Cancel only skips notifying the fragments.
                        if (isChecked) {
                            fileDesc.listActiveElementsId.add(indexSelected);
                        } else if (fileDesc.listActiveElementsId.contains(indexSelected)) {
                            // Boxed so List.remove drops the value rather than the element at that
                            // index; e.g. with [0, 5], unticking 5 leaves [0] instead of failing
                            // on index 5.
                            fileDesc.listActiveElementsId.remove(Integer.valueOf(indexSelected));
                        }
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Pushes the current selection to every attached fragment that can redraw
                        // from an index list.
                        for (Fragment frag : getSupportFragmentManager().getFragments()) {
                            if (frag instanceof IUpdatableByList) {
                                IUpdatableByList updatableFrag = (IUpdatableByList) frag;
                                updatableFrag.doUpdate(fileDesc.listActiveElementsId);
                            }
                        }
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();

        dialog.show();
    }

    @Override
    protected boolean hasBackArrow() {
        return true;
    }

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.LOGBOOK;
    }

    /**
     * Rebuilds the active element list from scratch; with no description or no element list the
     * screen finishes instead.
     */
    private void updateDesc() {

        if (fileDesc == null || fileDesc.listElements == null) {
            updateFileDesk();
            finish();
            return;
        }

        if (fileDesc.listActiveElementsId == null) {
            fileDesc.listActiveElementsId = new ArrayList<Integer>();
        }

        fileDesc.listActiveElementsId.clear();
        // Economy records activate only elements whose command ID equals one of four saved view
        // preferences, each with its own default when unset. For example, if only the second
        // element matches economy_view_right, the list becomes [1]. The else-if chain adds an
        // index once even when it matches several preferences.
        if (Journal.FileType.ECONOMY.equals(fileType)) {
            List<String> id = new ArrayList<>();
            int index = 0;
            for (HistoryElement elem : fileDesc.listElements) {
                if (elem.getCmdID().equals(PreferenceManager.getDefaultSharedPreferences(this).getString("economy_view_chart", "0#01")))
                    fileDesc.listActiveElementsId.add(index);
                else if (elem.getCmdID().equals(PreferenceManager.getDefaultSharedPreferences(this).getString("economy_view_top", "0#01")))
                    fileDesc.listActiveElementsId.add(index);
                else if (elem.getCmdID().equals(PreferenceManager.getDefaultSharedPreferences(this).getString("economy_view_right", "0#08")))
                    fileDesc.listActiveElementsId.add(index);
                else if (elem.getCmdID().equals(PreferenceManager.getDefaultSharedPreferences(this).getString("economy_view_left", "0#06")))
                    fileDesc.listActiveElementsId.add(index);
                index++;
            }
        } else {
            // Every other file type shows all elements, giving indexes 0 to size minus one.
            int index = 0;
            for (HistoryElement element : fileDesc.listElements) {
                fileDesc.listActiveElementsId.add(index);
                index++;
            }
        }
    }
    private void updateFileDesk() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);

        mViewPager = findViewById(R.id.pager);

        // Outside variants with full economy support the screen closes straight away.
        if (VariantsHelper.getCurrentVariant().isFullEconomy()) {

            // History opens only while disconnected; otherwise the user sees a message and the
            // screen closes.
            if(!ConnectionContext.getConnectionContext().isDisconnected()){
                Toast.makeText(getApplicationContext(),getString(R.string.economy_not_open_massage),Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            Bundle b = getIntent().getExtras();
            fileType = null;
            if (b != null && b.containsKey(Journal.FileType.BUNDLE_KEY)) {
                fileType = (Journal.FileType) b.getSerializable(Journal.FileType.BUNDLE_KEY);
            }
            // A missing or null extra falls back to the WAY type.
            if (fileType == null) {
                fileType = Journal.FileType.WAY;
            }

            // Stays up until initTabs dismisses it once the description is ready.
            loadingDialog = new myDialog();
            loadingDialog.show(getSupportFragmentManager(), "tag");

            historyFileName = getIntent().getStringExtra("com.selletra.pro.histortyFileName");
            fileName = historyFileName;
            try {
                String str = FileManager.getLogDirNames(getApplicationContext());
                // The extra holds a folder and a file name joined by a double underscore; e.g.
                // A__B under log directory D becomes D/A/B. An extra without that separator throws
                // ArrayIndexOutOfBoundsException and a missing extra throws NullPointerException,
                // both leaving fileName null. An IOException from getLogDirNames leaves the raw
                // extra name.
                fileName = str+"/"+fileName.split("__")[0]+"/"+fileName.split("__")[1];


            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                fileName = null;
            }
            if (fileName == null) {
                Logger.error(this,"OBDDataHistoryFragmentActivity", "WARNING fileName==null");
                // No file to show, so a description of a file opened earlier is not shown either.
                fileDesc = null;
            }

            // Every launcher sets isNewLaunch, so a new launch waits for its file; a recreated screen
            // builds its tabs at once from the description already loaded, or finishes without one.
            if (fileName == null || !isNewLaunch) {
                initTabs();
            }
            isNewLaunch = false;
        } else {
            finish();
        }
    }

    /**
     * Takes the file CacheService produced, reads the serialized description and restores its
     * derived fields. It then finishes the screen or hands off to initTabs on the UI thread.
     */
    void doFileIsReady(File descFile){

        try
        {

            if(descFile.exists()) {

                FileInputStream fis = new FileInputStream(descFile);
                ObjectInputStream ois;
                try {
                    // If the stream header cannot be read, the file stream is closed here before
                    // the exception reaches the outer IOException handler.
                    ois = new ObjectInputStream(fis);
                } catch (IOException e) {
                    fis.close();
                    throw e;
                }

                // Cleared once the stream is open, so a failed read or cast leaves fileDesc null
                // and the finally block finishes the screen.
                fileDesc = null;

                try{
                    fileDesc = (HistoryFileDesc) ois.readObject();

                    try
                    {
                        // The saved copy map is turned back into a Bundle of doubles, one entry
                        // per key; a failure here is shown to the user but loading continues.
                        fileDesc.bundle = new Bundle();
                        for(String key : fileDesc.copy.keySet()){
                            fileDesc.bundle.putDouble(key, fileDesc.copy.get(key));
                        }
                    } catch(Exception ex){
                        Toast.makeText(this,"Exception "+ex.getMessage(),Toast.LENGTH_LONG).show();
                    }

                    // Numbers elements by their place in listElements, so each element's position
                    // matches the indexes stored in listActiveElementsId.
                    int index = 0;
                    for (HistoryElement element : fileDesc.listElements) {
                        element.position = index;
                        index++;
                    }
                    Logger.error(this,"OBDDataHistoryFragmentActivity","fileDesc from tempfile ");
                    // A description without a GPS element gets a default one named gps, built from
                    // the description's version.
                    if (fileDesc.elementGps == null) {
                        fileDesc.elementGps = new HistoryElementGPS("gps", fileDesc.version);
                    }
                }catch(Exception ex){
                    Toast.makeText(this,"Exception "+ex.getMessage(),Toast.LENGTH_LONG).show();
                }

                ois.close();

            } else {
                // A missing file closes the screen; the finally block still runs after this
                // return.
                Toast.makeText(this,"!descFile.exists()",Toast.LENGTH_LONG).show();
                finish();
                return;
            }

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            Log.e("OBDDataHistory", "FileNotFoundException", fnfe);
            Logger.error(this,"OBDDataHistoryFragmentActivity", "WARNING FileNotFoundException");
        } catch (IOException ioe) {
            Log.e("OBDDataHistory", "IOException", ioe);
            Logger.error(this,"OBDDataHistoryFragmentActivity", "WARNING IOException");
            ioe.printStackTrace();
        } catch(Exception ex){
            ex.printStackTrace();
        } finally {
            // After a 20 ms pause the screen either finishes, when no description is loaded, or
            // posts initTabs to the UI thread.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(fileDesc==null){
                finish();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while paused; since isTabInited stays false, the next onResume
                        // fetches the file again.
                        if(onPaused)return;
                        initTabs();
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPaused = false;
        // Each resume before the tabs exist requests the file again, so a load dropped while
        // paused is retried.
        if(!isTabInited)
            updateValuesFromFile();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    private void updateValuesFromFile() {
        // Without a cache service instance the file cannot be obtained, so the screen closes.
        if(CacheService.getInstance()==null) {
            Logger.error(this, getScreenName(), "CacheService == null");
            finish();
            return;
        }
        // The observer routes a ready file to doFileIsReady and closes the screen on either error
        // callback.
        CacheService.getInstance().getFile(
                new ICache.Observer() {
                    @Override
                    public void fileIsReady(File file) {
                        doFileIsReady(file);
                    }

                    @Override
                    public void error(String msg) {
                        finish();
                    }

                    @Override
                    public void exception(Throwable throwable) {
                        finish();
                    }
                },
                fileName,
                fileType
        );
    }

    /**
     * Builds the tabs once a description exists: it sets the active elements, attaches the adapter
     * and dismisses the loading dialog.
     */
    private void initTabs() {

        // Also reached straight from onCreate, where a null description means there is nothing to
        // show.
        if (fileDesc == null) {
            finish();
            return;
        }
        // Later calls, such as a second file-ready callback, return here without rebuilding.
        if (!isTabInited) {
            isTabInited = true;
        } else {
            return;
        }

        Date resultDate = new Date(fileDesc.timeStart);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        sdf.format(resultDate);

        updateDesc();

        updateVPAdapter();

        // The dialog is dismissed only while attached; a detached one is made cancelable instead.
        if (loadingDialog != null) {
            if(!loadingDialog.isDetached()){
                loadingDialog.dismiss();}
            else{
                loadingDialog.setCancelable(true);
            }
        }
    }


    private void updateVPAdapter() {
        // A fresh adapter each call; setupWithViewPager then takes the tabs and their titles from
        // it.
        mViewPager.setAdapter(new TabSupportedAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenu(this, menu);

        for (int i = 0; i < menu.size(); i++) {
            // Retitles the edit entry of the shared menu with the displayed string.
            if (menu.getItem(i).getItemId() == R.id.edit_record_context) {
                menu.getItem(i).setTitle(R.string.displayed);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that menuHandler reports as unhandled open the element picker; the record name from
        // the intent, not the full path, is passed.
        if (!menuHandler(item.getItemId(), historyFileName, this))
            showDialog();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected boolean isStrong() {
        return true;
    }
    @Override
    protected String getDescription() {
        return null;
    }

}
