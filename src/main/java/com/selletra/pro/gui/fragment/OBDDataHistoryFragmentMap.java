/*
 * Shows a recorded trip on a Google map as a polyline whose segments are coloured by the value of
 * one chosen command, and lets the user step through the active commands. doUpdate fills the
 * command list from the activity's shared file description, binds the labels and calls drawLine.
 * drawLine stores the command's min, typical and max values and starts a thread running simpleDraw
 * over the log file. That thread and the UI send numbered messages to myHandler, which makes every
 * map and label change. The GoogleMap arrives asynchronously, and isStop blocks segment posts
 * while paused.
 */
package com.selletra.pro.gui.fragment;

import static com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity.fileDesc;
import static com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity.fileName;
import static com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity.fileType;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.gui.dialog.DialogHelper;
import com.selletra.pro.helper.history.HistoryElement;
import com.selletra.pro.helper.history.HistoryElementGPS;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.converter.MetricsUnitConverter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galtania.chartbuilder.util.StyleCollector;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OBDDataHistoryFragmentMap extends OBDDataHistoryFragment {
    /**
     * Command IDs of the active elements in display order. currentPosition indexes it, and the
     * left/right labels wrap around its ends. onCreateView replaces it with an empty list and
     * doUpdate refills it.
     */
    private volatile ArrayList<String> commandList = new ArrayList<>();

    private MapView mapView;
    private GoogleMap map;

    private TextView t_center;
    private TextView t_left;
    private TextView t_right;
    private TextView maxValue;
    private TextView minValue;

    private Thread myTrhead;
    /**
     * True while paused and before the first doUpdate. While set, simpleDraw still reads the file
     * but posts no segments.
     */
    private boolean isStop = true;
    private boolean isInitBuilder = false;
    /**
     * Collects GPS corners for the camera fit. It is never reset, so each centerWay call widens
     * the box rather than replacing it.
     */
    private LatLngBounds.Builder bld = new LatLngBounds.Builder();
    /**
     * Points added to the pending segment since it was last posted. simpleDraw posts a segment
     * once this reaches 2.
     */
    private int namberPoint = 0;
    private int currentPosition = 0;

    private View view;

    private Subscription connectivitySubscription;

    /**
     * Applies all map and label changes on the looper it was created on. Message 1 adds a segment,
     * 2 refreshes the labels and min/max text, 3 clears the map and 4 fits the camera to the trip.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // maxValue is bound only in doUpdate's branch for trips with enough GPS points, so
            // without that branch every message is dropped.
            if (maxValue != null) {
                switch (msg.what) {
                case 1:
                        // The key "1" matches the one simpleDraw uses when bundling each segment.
                        PolylineOptions po = ((Bundle) msg.obj)
                                .getParcelable("1");
                        if (map != null) {
                            map.addPolyline(po);
                        }
                    break;
                case 2:
                    t_center.setText(
                            fileDesc.listElements
                                    .get(fileDesc.listActiveElementsId
                                            .get(currentPosition))
                                    .getShortName());
                    // Shows the raw command ID as a long toast, and only while attached to an
                    // activity.
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(),
                                fileDesc.listElements
                                        .get(fileDesc.listActiveElementsId
                                                .get(currentPosition)).getCmdID(),
                                Toast.LENGTH_LONG).show();
                    }
                    t_center.setTextColor(StyleCollector
                            .getColor(currentPosition));
                    // The left label shows the previous command and wraps to the last one when the
                    // first is selected. With three commands and position 0 it shows index 2 in
                    // the colour for 2.
                    if (currentPosition == 0) {
                        t_left.setText(fileDesc.listElements
                                .get(fileDesc.listActiveElementsId
                                        .get(fileDesc.listActiveElementsId.size() - 1))
                                .getShortName());
                        t_left.setTextColor(StyleCollector
                                .getColor(fileDesc.listActiveElementsId.size() - 1));
                    } else {
                        t_left.setText(fileDesc.listElements
                                .get(fileDesc.listActiveElementsId
                                        .get(currentPosition - 1))
                                .getShortName());
                        t_left.setTextColor(StyleCollector
                                .getColor(currentPosition - 1));
                    }
                    // The right label wraps to the first command once the last is selected. With
                    // size 3, only position 2 is above 1, and it shows index 0.
                    if (currentPosition > OBDDataHistoryFragmentActivity.fileDesc.listActiveElementsId.size() - 2) {
                        t_right.setText(fileDesc.listElements
                                .get(fileDesc.listActiveElementsId.get(0))
                                .getShortName());
                        t_right.setTextColor(StyleCollector.getColor(0));
                    } else {
                        t_right.setText(fileDesc.listElements
                                .get(fileDesc.listActiveElementsId
                                        .get(currentPosition + 1))
                                .getShortName());
                        t_right.setTextColor(StyleCollector
                                .getColor(currentPosition + 1));
                    }

                    HistoryElement he = fileDesc.listElements.get(fileDesc.listActiveElementsId.get(currentPosition));

                    if(he != null) {
                        int fileVersion = fileDesc.version;

                        // Shows up to two decimals without trailing zeros, so 3.1 stays "3.1" and
                        // 7.0 becomes "7".
                        DecimalFormat df = new DecimalFormat("#.##");

                        double valueMax;
                        // Electric-car files keep their values as stored. Others are converted for
                        // display using the command ID and the file version.
                        if(fileDesc.isElectroCar) {
                            valueMax = he.getMax_value_patch();
                        } else {
                            valueMax = MetricsUnitConverter.convert(he.getMax_value_patch(),
                                    he.getCmdID(), fileVersion);
                        }
                        maxValue.setText(df.format(valueMax));

                        double valueMin;
                        if(fileDesc.isElectroCar) {
                            valueMin = he.getMinValue();
                        } else {
                            valueMin = MetricsUnitConverter.convert(he.getMinValue(),
                                    he.getCmdID(), fileVersion);
                        }
                        minValue.setText(df.format(valueMin));
                    }
                    maxValue.setIncludeFontPadding(false);
                    minValue.setIncludeFontPadding(false);
                    // The labels stay disabled until message 3 re-enables them after the map is
                    // cleared. drawLine sends that message right after this one.
                    t_center.setEnabled(false);
                    t_right.setEnabled(false);
                    t_left.setEnabled(false);
                    break;
                case 3:
                    if (map != null) {
                        map.clear();
                    }
                    t_center.setEnabled(true);
                    t_right.setEnabled(true);
                    t_left.setEnabled(true);
                    break;
                case 4:
                    if (isInitBuilder) {// only fire if
                        // the LatLngBounds is
                        // already built
                        final LatLngBounds bounds = bld.build();
                        if (map != null) {
                            try {
                                // Fits the trip's bounding box with 50 px padding.
                                map.moveCamera(CameraUpdateFactory
                                        .newLatLngBounds(bounds, 50));
                                System.gc();
                                Runtime.getRuntime().gc();
                            } catch (IllegalStateException e) {
                                // newLatLngBounds throws IllegalStateException when the map has
                                // not been laid out yet. A one-shot camera listener then retries
                                // the fit on the next camera change and removes itself.
                                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                    @Override
                                    public void onCameraChange(
                                            CameraPosition arg0) {
                                        map.moveCamera(
                                                CameraUpdateFactory
                                                        .newLatLngBounds(
                                                                bounds,
                                                                50));

                                        map.setOnCameraChangeListener(null);
                                    }
                                });
                                // This arbitrary move causes a camera change, so the listener
                                // above runs.
                                map.moveCamera(CameraUpdateFactory
                                        .newLatLng(new LatLng(1, 1)));
                            }

                        }
                    }
                    break;
            }
            }
        }

    };


    private double max = 0, min = 0, aprox = 0;

    /**
     * Maps value to a colour along stops in positions, which must be ascending and at least as
     * long as colors. The loop finds the first stop above value. A value below the first stop
     * gives colors[0] and one at or above the last stop gives the last colour. Otherwise the two
     * neighbours are blended. Example: positions {0,50,100}, colors {GREEN,BLUE,RED} and value 75
     * give i=2 and p=(75-100)/(50-100)=0.5, so r=round(255*0.5)=128, g=0 and b=128.
     */
    public static int getGradientColor(double value, int[] colors,
            double[] positions) {
        int i = 0;
        //Find the metric that is above ours
        for (i = 0; i < colors.length; i++) {
            if (value < positions[i]) {
                break;
            }
        }
        //Interpolate between the two neighbouring colors
        int color;
        if (i == 0) {
            color = colors[0];
        } else if (i == colors.length) {
            color = colors[i - 1];
        } else {
            //Normalize
            double l2 = positions[i - 1];
            double l1 = positions[i];

            // p is 1 at positions[i-1] and falls to 0 at positions[i], so colour i-1 fades into
            // colour i.
            double p = ((value - l1)) / (l2 - l1);
            int r1 = Color.red(colors[i - 1]);
            int g1 = Color.green(colors[i - 1]);
            int b1 = Color.blue(colors[i - 1]);

            int r2 = Color.red(colors[i]);
            int g2 = Color.green(colors[i]);
            int b2 = Color.blue(colors[i]);

            int r = (int) Math.round(r1 * p + r2 * (1 - p));
            int g = (int) Math.round(g1 * p + g2 * (1 - p));
            int b = (int) Math.round(b1 * p + b2 * (1 - p));

            color = Color.rgb(r, g, b);

        }
        return color;
    }

    /**
     * Takes indices into fileDesc.listElements and resets the selection to the first one. If the
     * trip has more than one GPS point, it binds the labels and draws the first command. Otherwise
     * it shows a not-enough-information message and hides the arrows. An empty list changes
     * nothing.
     */
    @Override
    public void doUpdate(List<Integer> list) {
        super.doUpdate(list);

        if (list.size() > 0) {
            currentPosition = 0;
            commandList.clear();
            for (Integer id : list) {
                commandList.add(fileDesc.listElements.get(id).getCmdID());
            }
            myHandler.obtainMessage(2).sendToTarget();
            centerWay();
            isStop = false;
            HistoryElement elementLatitude = fileDesc.elementGps;
            if (getView() != null) {
                // number counts the recorded GPS points, and a single point cannot form a line.
                if (elementLatitude != null && elementLatitude.number > 1
                        && commandList.size() > 0) {
                    t_center = (TextView) getView().findViewById(
                            R.id.text_map);
                    // Tapping the centre label fits the camera to the trip again.
                    t_center.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myHandler.obtainMessage(4).sendToTarget();
                        }
                    });

                    t_left = (TextView) getView().findViewById(
                            R.id.text_map_left);
                    t_right = (TextView) getView().findViewById(
                            R.id.text_map_right);
                    maxValue = (TextView) getView().findViewById(
                            R.id.maxValue);
                    minValue = (TextView) getView().findViewById(
                            R.id.minValue);

                    t_left.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Steps back, wrapping from 0 to the last command, and restarts the
                            // segment point count before redrawing.
                            currentPosition--;
                            namberPoint = 0;
                            if (currentPosition < 0) {
                                currentPosition = commandList.size() - 1;
                            }
                            drawLine(commandList.get(currentPosition));

                        }
                    });

                    t_right.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Steps forward, wrapping past the last command back to 0.
                            currentPosition++;
                            namberPoint = 0;
                            if (currentPosition > commandList.size() - 1) {
                                currentPosition = 0;
                            }
                            drawLine(commandList.get(currentPosition));

                        }
                    });

                    centerWay();

                    drawLine(commandList.get(0));
                } else {
                    t_center = (TextView) getView().findViewById(
                            R.id.text_map);
                    t_center.setText(getString(R.string.not_enough_information));
                    t_center.setTextColor(Color.RED);
                    t_left = (TextView) getView().findViewById(
                            R.id.text_map_left);
                    t_right = (TextView) getView().findViewById(
                            R.id.text_map_right);
                    t_left.setVisibility(View.GONE);
                    t_right.setVisibility(View.GONE);
                    if(!isStop) {
                        myHandler.obtainMessage(5).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Runs on the drawing thread. It builds the route from every third GPS line. When a line for
     * command arrives after at least two new points, it colours the pending segment by that value
     * and posts it as message 1. It stops at a closing "*****" line, at end of file or when the
     * thread is interrupted, and closes the reader and stream on every exit.
     */
    private void simpleDraw(String command) throws IOException {
        PolylineOptions rectOptions;

        Double lat = 0.0;
        Double lon = 0.0;
        Double value = 0.0;
        int gpsFixCounter = 0;

        rectOptions = new PolylineOptions();

        FileInputStream fstream;
        // Economy journals are read from the cached log file found for fileName. Other types treat
        // fileName as a path.
        if(Journal.FileType.ECONOMY.equals(fileType)) {
            fstream = new FileInputStream(FileManager.getCashedFileByNameLog(fileName, getActivity()));
        } else {
            fstream = new FileInputStream(fileName);
        }
        LineNumberReader br = new LineNumberReader(new InputStreamReader(fstream));
        try {
        String strLine = br.readLine();
        // Read File Line By Line
        Log.d("readLine first", strLine);
        // A first line containing "*****" opens a header, and the next two lines plus everything
        // up to the next "*****" are skipped.
        if (strLine.contains("*****")) {
            strLine = br.readLine();
            strLine = br.readLine();
            while (true) {
                strLine = br.readLine();
                if (strLine == null || strLine.equals("*****")) {
                    break;
                }

                Log.d("readLine skipped", strLine);
            }
        }

        // The gradient stops come from the fields drawLine sets: min is green, the typical value
        // blue and max red, matching the legend drawLine draws.
        double[] positions = new double[3];
        positions[0] = min;
        positions[1] = aprox;
        positions[2] = max;

        int[] colors = new int[3];
        colors[0] = Color.GREEN;
        colors[1] = Color.BLUE;
        colors[2] = Color.RED;

        while ((strLine = br.readLine()) != null) {
            // drawLine and onPause stop an earlier drawing by interrupting its thread, and
            // Thread.interrupted() also clears that flag.
            if (strLine.equals("*****") || Thread.interrupted()) {
                break;
            }
            Log.d("readLine progress", strLine);
            // Fields are separated by ';'. Field 1 is "gps" or a command ID, and field 2 is
            // "lat:lon" or the value. Lines with fewer than two fields are skipped.
            String[] valueLine = strLine.split(";");

            if (valueLine.length <= 1) {
                continue;
            }
            if (valueLine[1].equals("gps") && valueLine.length > 2) {
                gpsFixCounter++;
                // Only every third GPS line becomes a point. Counter values 1 and 2 are passed
                // over, and 3 resets the counter to 0.
                if (gpsFixCounter > 2) {
                    gpsFixCounter = 0;
                    double newLat;
                    double newLon;
                    try {
                        newLat = Double.valueOf(valueLine[2].split(":")[0]);
                        newLon = Double.valueOf(valueLine[2].split(":")[1]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        // A malformed coordinate drops that line. The counter has already been
                        // reset, so the next point comes three GPS lines later.
                        continue;
                    }
                    lat = newLat;
                    lon = newLon;
                    rectOptions.add(new LatLng(lat, lon));
                    namberPoint++;
                }
            } else {
                if (valueLine[1].equals(command)) {

                    boolean isUndef = false;
                    try {
                        // If the value fails to parse, value keeps the previous number and the
                        // segment is coloured grey below.
                        value = Double.valueOf(valueLine[2]);
                    } catch (NumberFormatException e) {
                        isUndef = true;
                    }
                    int color = getGradientColor(value, colors, positions);
                     if (isUndef) {
                     color = Color.rgb(150, 150, 150);
                     }
                    // A segment is posted only after two points were added since the last post.
                    // Its colour comes from the value on the line that closes it.
                    if (namberPoint >= 2) {
                        rectOptions.color(color);
                        namberPoint = 0;
                        Bundle b = new Bundle();
                        b.putParcelable("1", rectOptions);
                        if(!isStop) {
                            myHandler.obtainMessage(1, b).sendToTarget();
                        }

						// The new segment starts at the last point, so consecutive segments stay
						// joined.
						rectOptions = new PolylineOptions();

						rectOptions.add(new LatLng(lat, lon));
                    }
                }
            }
        }
        } finally {
            br.close();
            fstream.close();
        }
    }

    /**
     * Switches the map to command. It copies the element's min, max and typical values into the
     * fields simpleDraw reads and sets the green-blue-red legend. It then refreshes the labels,
     * clears the map, interrupts any earlier drawing thread and starts a new one. If several
     * elements share the ID, the last one's values are used.
     */
    public void drawLine(String command) {
        try {
            for (HistoryElement he : fileDesc.listElements) {
                if (he.getCmdID().equals(command)) {
                    this.min = he.getMinValue();
                    this.max = he.getMax_value_patch();
                    this.aprox = he.getAprox_value();
                }
            }
            StyleCollector.getColor(currentPosition);
            View child = getView().findViewById(R.id.colors1);
            GradientDrawable draw = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.GREEN,
                            Color.BLUE, Color.RED });
            draw.setCornerRadius(0f);
            child.setBackgroundDrawable(draw);

            myHandler.obtainMessage(2).sendToTarget();
            // Both messages are queued before the new thread starts, so the map is cleared before
            // any segment of this command arrives.
            myHandler.obtainMessage(3).sendToTarget();
            if (myTrhead != null) {
                // Interrupting makes the old thread's read loop stop at its next line.
                myTrhead.interrupt();
            }
            myTrhead = new Thread("HistoryMap") {
                @Override
                public void run() {
                    try {
                        simpleDraw(command);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            myTrhead.setName("OBDHistoryFragmentMap");
            myTrhead.start();
        } catch (Exception ex) {
            // any failure here leaves the map as it is
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // A view kept from an earlier call is first detached from its old parent, since a view can
        // have only one parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.obd_data_history_map, null);
        } catch (InflateException ex) {
            // keep the previously inflated view
        }
        MapsInitializer.initialize(getActivity());
        // The MapView is set up only when Play Services are available. Otherwise a toast shows the
        // status and map stays null, so the handler skips its map calls.
        switch (GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity())) {
            case ConnectionResult.SUCCESS:

                mapView = (MapView) view.findViewById(R.id.map);
                mapView.onCreate(savedInstanceState);
                if (mapView != null) {
                    // The map arrives asynchronously. Until onMapReady runs, the handler skips
                    // adding segments, clearing and camera moves.
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            map = googleMap;
                        }
                    });
                }
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(getActivity(),
                        "GooglePlayServices: SERVICE MISSING",
                        Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(getActivity(),
                        "GooglePlayServices: UPDATE REQUIRED",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(
                        getActivity(),
                        "GooglePlayServices: "
                                + GooglePlayServicesUtil
                                        .isGooglePlayServicesAvailable(getActivity()),
                        Toast.LENGTH_SHORT).show();
        }

        // Each new view starts with an empty command list, which doUpdate fills.
        commandList = new ArrayList<>();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Drops any earlier subscription so that one event never shows the dialog twice.
        if (connectivitySubscription != null) {
            connectivitySubscription.unsubscribe();
        }
        // Each CONNECTIVITY_CHANGE event shows the no-network dialog on the main thread.
        connectivitySubscription = RxBus.INSTANCE.event("CONNECTIVITY_CHANGE")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getConnectivityChangedSubscriber());
    }

    private Observer<? super String> getConnectivityChangedSubscriber() {
        return new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
                DialogHelper.buildAlertMessageNoNetwork(getActivity());
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Ends the bus subscription together with the view, so no dialog opens for a fragment
        // without a view.
        if (connectivitySubscription != null) {
            connectivitySubscription.unsubscribe();
            connectivitySubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the first update with the activity's active elements. The view exists by now, so
        // doUpdate's getView() branch runs.
        doUpdate(fileDesc.listActiveElementsId);
    }

    /**
     * Adds the two corners of the GPS box to the shared builder, marks the builder usable and asks
     * the handler to fit the camera. With no GPS element only the message is sent, and the handler
     * skips it unless an earlier call built the box.
     */
    private void centerWay() {
        HistoryElementGPS elementGPS = fileDesc.elementGps;

        if (elementGPS != null) {
            bld.include(new LatLng(elementGPS.maxLat, elementGPS.maxLon));
            bld.include(new LatLng(elementGPS.minLat, elementGPS.minLon));
            isInitBuilder = true;
        }
        myHandler.obtainMessage(4).sendToTarget();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs the host's lifecycle calls forwarded to it.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        // Stops the drawing thread and blocks further posts before pausing. onResume clears the
        // flag but does not restart the drawing.
        if (myTrhead != null) {
            myTrhead.interrupt();
        }
        isStop = true;
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        isStop = false;
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }
}
