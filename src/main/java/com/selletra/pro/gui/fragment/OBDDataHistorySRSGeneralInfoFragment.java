package com.selletra.pro.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;

/**
 * Fragment for displaying the SRSInfo sensor
 * different values
 *
 * @see OBDDataHistoryFragment
 */
public class OBDDataHistorySRSGeneralInfoFragment extends
        OBDDataHistoryFragment {
    /**
     * The inflated view is held per fragment instance; onCreateView detaches it from any old
     * parent before reuse.
     */
    private View view;

    private static final DecimalFormat FORMAT_ONE_DECIMALS = new DecimalFormat("#0.000");
    Thread myTrhead;
    long timeStart = 0;
    long timeStop = 0;
    double length_way = 0;
    double max_speed = 0;

    /**
     * length is the sum of speed times milliseconds, so dividing by 3600000 turns speed-per-hour
     * times ms into distance: 60 for 3600000 ms gives 60. time is in ms and is shown in seconds.
     */
    private void fillValue(final double length, final double max_speed, final long time)
    {
        ((TextView)view.findViewById(R.id.srs_way)).setText(FORMAT_ONE_DECIMALS.format(length/3600000));
        ((TextView)view.findViewById(R.id.srs_max)).setText(FORMAT_ONE_DECIMALS.format(max_speed));
        ((TextView)view.findViewById(R.id.srs_time)).setText(FORMAT_ONE_DECIMALS.format(time/1000.0) + "c");
    }

    /**
     * Runs on the calling thread and posts the result to the UI thread; the interrupted checks let
     * a worker thread stop it between lines.
     */
    private void readFile()
    {
        FileInputStream fis;
        LineNumberReader reader = null;

        try {

            fis = new FileInputStream (OBDDataHistoryFragmentActivity.fileName);
            reader = new LineNumberReader (new InputStreamReader(fis));
            String str;
            Double max_speed = 0.0;
            Long time_previouse = 0L;
            double length_way=0;
            Long time_start  = Long.valueOf(0);
            // Each line is split on ';' with field 0 as a timestamp in ms and field 2 as speed;
            // lines with fewer than three fields are skipped.
            while((str = reader.readLine()) != null){
                String sects[] = str.split(";");
                if (sects.length > 2)
                {

                        // A line whose timestamp or speed does not parse is dropped without
                        // changing the running totals or the previous timestamp.
                        try {
                            Long time_this  = Long.parseLong(sects[0]);
                            Double speed = Double.parseDouble(sects[2]);

                            if (max_speed<speed) max_speed=speed;
                            // Distance accumulates only while moving and only once a prior
                            // timestamp above 100 exists, so the first row never counts an
                            // interval from zero.
                            if (speed>0 && time_previouse>100)
                            {
                                // The trip start is the timestamp before the first moving sample;
                                // values under 100 mean not yet set.
                                if (time_start<100) time_start=time_previouse;
                                length_way+= speed*(time_this-time_previouse);
                            }
                            time_previouse = time_this;
                        }
                        catch (NumberFormatException err)
                        {

                        }
                }
                if (Thread.interrupted()) return;
            }

            final double sLength = length_way;
            final double sMax_speed = max_speed;
            // Total time runs from the first moving sample to the last parsed row; if nothing
            // moved it is 0, since time_start stays 0.
            final long sTime_all = time_start < 100 ? 0 : time_previouse - time_start;

            if (Thread.interrupted()) return;

            // getActivity() is null once the fragment is detached, so nothing is posted then.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fillValue(sLength,sMax_speed,sTime_all);
                }
            });
        }
        catch (FileNotFoundException err)
        {
            err.printStackTrace();
        }
        catch (StreamCorruptedException err)
        {
            err.printStackTrace();
        }
        catch (IOException err)
        {
            err.printStackTrace();
        }
        finally {
            // reader stays null when the file cannot be opened; the resulting exception from close
            // is caught here.
            try {
                reader.close();
            }catch (Exception err)
            {
                err.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A view kept from an earlier onCreateView must leave its old parent before being
        // returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation fails the previously inflated view is returned instead.
        try {
            view = inflater.inflate(
                    R.layout.obd_data_history_srs_general_info, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }

        getInfo();

        return view;
    }

    public void getInfo()
    {
        if (myTrhead != null) myTrhead.interrupt();
        myTrhead = new Thread(new Runnable() {
            @Override
            public void run() {
                readFile();
            }
        });
        myTrhead.start();
    }

    @Override
    public void onDestroyView() {
        if (myTrhead != null) myTrhead.interrupt();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
