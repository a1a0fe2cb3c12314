/*
 * Builds the list of user-defined external commands from a description file in a given directory,
 * and can add fuel-economy commands on top. The file's header lines, ending at a "***" line, give
 * the displacement and the column positions; each later comma-separated row becomes one
 * ExternalVirtualCommand. Rows with the same mode-and-PID share one ExtrrnalCommand base from
 * mapBaseExternalCmd. Rows typed as MAF, speed, HV amps or HV volts are also registered in
 * VirtualData and ConnectionContext and set the matching flag. After parsing, checkFuel appends
 * the fuel-economy set when a matching pair of flags is found and OBD is not enabled.
 */
package com.selletra.pro.storageCommand;

import android.content.Context;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.external.ExternalVirtualCommand;
import com.selletra.pro.command.external.ExtrrnalCommand;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.command.virtual.SupportFuelEconomy.EconomyType;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.helper.Economy;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SupportExternalCommand implements ISupportListCommand {

    /**
     * Keeps insertion order: parsed rows first, then any fuel-economy commands that checkFuel
     * adds; getList and getById search this list.
     */
    ArrayList<IDynamicBaseCMD> result = new ArrayList<>();
    /**
     * Keyed by the ModeAndPID column; only the first row seen for a key creates its base command.
     */
    HashMap<String,Base> mapBaseExternalCmd = new HashMap<>();

    /**
     * Set only while rows are parsed; clearAll does not reset them.
     */
    boolean  isMaf=false,isSpeed=false,isVolt=false,isAmp=false;
    /**
     * Fuel commands need either HV amps and volts, or MAF and speed, and OBD must not be enabled.
     * For example, a file with a MAF row but no speed row (and no amps/volts rows) adds nothing.
     */
    public void checkFuel(Context context){
        if(((isAmp&&isVolt)||(isMaf&&isSpeed)) && !SharedPreferencesManager.isEnableOBD(context)) {
           initFuel(context);
        }
    }
    /**
     * Appends a single virtual command to the shared list.
     */
    private void initFuel(ExternalVirtualCommand virtualCommand){
        result.add(virtualCommand);
    }
    /**
     * Appends 18 SupportFuelEconomy commands to result and marks the Economy singleton as custom.
     */
    private void initFuel(Context context){
        Economy.getInstance().setCustomEconomy(true);
        int mUnits;
        // mUnits is 1 only when the "units" preference equals the second entry of R.array.units; a
        // missing preference falls back to the first entry and gives 0.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("units", context.getResources().getStringArray(R.array.units)[0]).equals(context.getResources().getStringArray(R.array.units)[1])) {
            mUnits=1;
        } else {
            mUnits=0;
        }
        String nameTotalEconomy=mUnits==0?context.getString(R.string.ImperialFuelEconomy):context.getString(R.string.MetricFuelEconomy);
        String nameTotalEconomyInv=mUnits==0?context.getString(R.string.ImperialFuelEconomyInv):context.getString(R.string.MetricFuelEconomyInv);
        String consumption=mUnits==0?context.getString(R.string.Imperialconsumption):context.getString(R.string.Metricconsumption);
        boolean isUKGallons=false;
        // Electric mode takes the Wat labels while mUnits still holds the user's choice, then
        // forces mUnits to 1. An imperial user (mUnits 0) therefore gets WatImperial labels, but
        // every command is built with unit code 1.
        if(isAmp&&isVolt) {
            nameTotalEconomy = mUnits == 0 ? context.getString(R.string.WatImperialFuelEconomy) : context.getString(R.string.WatMetricFuelEconomy);
            nameTotalEconomyInv = mUnits == 0 ? context.getString(R.string.WatImperialFuelEconomyInv) : context.getString(R.string.WatMetricFuelEconomyInv);
            consumption = mUnits == 0 ? context.getString(R.string.WatImperialconsumption) : context.getString(R.string.WatMetricconsumption);
            mUnits = 1;
            Economy.getInstance().setElectro(true);
        }
        Car car=CarUtils.getUserCar(context);
        double displacement=0;
        double Efficiency=0;
        // Default comes from the inverted "isCompression" preference; a user car with an engine
        // overrides it below.
        boolean isSpark=!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isCompression", false);
        if(car!=null)
        {
            Efficiency=car.getEfficiency();
            if(car.getEngine()!=null) {
                displacement=car.getEngine().getDisplacement();
                // FUEL_TYPE_DIESEL means a compression (diesel) engine
                isSpark=car.getEngine().getFuelType()!= Engine.FUEL_TYPE_DIESEL;
            }
        }
        // A zero displacement, from no car, no engine or a stored zero, falls back to 2.
        if(displacement==0)
            displacement=2;
        // A zero efficiency falls back to 80.
        if(Efficiency==0)
            Efficiency=80;
        // Sets the electric flag on a shared enum constant, so it affects every user of currentAvg
        // and not just these commands.
        SupportFuelEconomy.EconomyType.currentAvg.setElectroCAr(CarUtils.isElectroCar());
        // The two flags after isSpark follow the label: false,false for the plain command,
        // false,true for Avg, true,false for Inversion and true,true for AvgInversion.
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomy), nameTotalEconomy, mUnits, true, isSpark, false, false,displacement,Efficiency,isUKGallons,context));
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvg), nameTotalEconomy, mUnits, true, isSpark, false, true,displacement,Efficiency,isUKGallons,context));
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyInversion), nameTotalEconomyInv, mUnits, true, isSpark, true, false,displacement,Efficiency,isUKGallons,context));
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvgInversion), nameTotalEconomyInv, mUnits, true, isSpark, true, true,displacement,Efficiency,isUKGallons,context));
        // The two total commands use the longer constructor, with the application context and a
        // trailing type of 0.
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyTotal), nameTotalEconomy, mUnits, true, isSpark, false, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),0));
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyTotalInversion), nameTotalEconomyInv, mUnits, true, isSpark, true, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),0));

        // Each window (min1, min5, min30, sec30, sec10) gets a normal and an inverted average. The
        // label is the base label plus the window name, and the last argument is the window's
        // type.
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvg)+ EconomyType.min1.getName(), nameTotalEconomy, mUnits, true, isSpark, false, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.min1.getType()));
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvgInversion)+ EconomyType.min1.getName(), nameTotalEconomyInv, mUnits, true, isSpark, true, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.min1.getType()));

        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvg)+ EconomyType.min5.getName(), nameTotalEconomy, mUnits, true, isSpark, false, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.min5.getType()));
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvgInversion)+ EconomyType.min5.getName(), nameTotalEconomyInv, mUnits, true, isSpark, true, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.min5.getType()));

        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvg)+ EconomyType.min30.getName(), nameTotalEconomy, mUnits, true, isSpark, false, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.min30.getType()));
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvgInversion)+ EconomyType.min30.getName(), nameTotalEconomyInv, mUnits, true, isSpark, true, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.min30.getType()));

        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvg)+ EconomyType.sec30.getName(), nameTotalEconomy, mUnits, true, isSpark, false, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.sec30.getType()));
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvgInversion)+ EconomyType.sec30.getName(), nameTotalEconomyInv, mUnits, true, isSpark, true, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.sec30.getType()));


        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvg)+ EconomyType.sec10.getName(), nameTotalEconomy, mUnits, true, isSpark, false, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.sec10.getType()));
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvgInversion)+ EconomyType.sec10.getName(), nameTotalEconomyInv, mUnits, true, isSpark, true, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.sec10.getType()));

        // The logger window gets only the non-inverted average.
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvg)+ EconomyType.logger.getName(), nameTotalEconomy, mUnits, true, isSpark, false, true,displacement,Efficiency,isUKGallons,true,true,context.getApplicationContext(),EconomyType.logger.getType()));

        // The consumption command uses a different constructor, which takes 1 and 1 where the
        // others take displacement and efficiency.
        result.add(new SupportFuelEconomy(context.getString(R.string.SupportFEconsumption), consumption, mUnits, true, isSpark, false, 1, 1,isUKGallons,context));
}

    /**
     * Leaves both collections empty and all flags false.
     */
    SupportExternalCommand(){
    }
    /**
     * Parses the description file for external commands. _exHeader, when not null, keeps only the
     * rows whose Header column equals it.
     */
    SupportExternalCommand(Context context, String _exHeader, File _dir) {
        FileInputStream fisDescription = null;
        LineNumberReader lineDescription = null;

        // Any exception from here on, including a missing directory or file, a bad displacement
        // number or a row too short for a column index, ends parsing. What was added so far is
        // kept, and checkFuel still runs afterwards.
        try {
            File fileDescription=null;
            // The description file is the one whose name before the first "#" is "1"; if several
            // match, the last one listed wins.
            for (File file:_dir.listFiles()){
                if(file.getName().split("#")[0].equals("1"))
                     fileDescription=file;
            }
            fisDescription = new FileInputStream(fileDescription);
            lineDescription = new LineNumberReader(new InputStreamReader(fisDescription));

            // Default column positions apply when the header has no description line.
            int nameIndex = 1;
            int modeAndPIDIndex = 2;
            int equationIndex = 3;
            int minValueIndex = 4;
            int maxValueIndex = 5;
            int unitsIndex = 6;
            int headerIndex = 7;
            int type = 8;
            int id=0;
            int displacement=0;
            String dLine;
            // header section ends at the "***" separator line
            while ((dLine = lineDescription.readLine()) != null) {
                if (dLine.startsWith("***")) {
                    break;
                }

                // Only desc[1] is used, so anything after a second colon is dropped; for example
                // "displacement:2" gives 2.
                String[] desc = dLine.split(":");
                if (desc.length > 1) {
                    // The "version" and "type" keys are accepted and ignored; unknown keys and
                    // lines without a colon are logged.
                    switch (desc[0]) {
                        case "version":
                        case "type":
                            break;
                        case "displacement":
                            displacement=Integer.parseInt(desc[1]);
                            break;
                        case "description":
                            // Columns are matched by exact title. A missing title gives -1, and
                            // only the Type index is checked for that before use.
                            String[] titles = desc[1].split(",");
                            ArrayList<String> listTitle = new ArrayList<>();
                            Collections.addAll(listTitle, titles);
                            nameIndex = listTitle.indexOf("Name");
                            modeAndPIDIndex = listTitle.indexOf("ModeAndPID");
                            equationIndex = listTitle.indexOf("Equation");
                            minValueIndex = listTitle.indexOf("Min Value");
                            maxValueIndex = listTitle.indexOf("Max Value");
                            unitsIndex = listTitle.indexOf("Units");
                            headerIndex = listTitle.indexOf("Header");
                            type = listTitle.indexOf("Type");
                            id = listTitle.indexOf("id");
                            break;
                        default:
                            Logger.error(context,"SupportExternalCommand" , dLine);
                            break;
                    }
                } else Logger.error(context, "SupportExternalCommand", dLine);
            }

            // Rows after the separator are comma-separated values, and each row needs more than
            // seven fields to be read.
            while ((dLine = lineDescription.readLine()) != null) {
                String[] list = dLine.split(",");
                if (list.length > 7 && (_exHeader == null || (_exHeader != null && _exHeader.equals(list[headerIndex])))) {
                    // Later rows with the same key reuse the first base command, so several
                    // virtual commands can share one base.
                    if (!mapBaseExternalCmd.containsKey(list[modeAndPIDIndex])) {
                        mapBaseExternalCmd.put(list[modeAndPIDIndex], new ExtrrnalCommand(list[nameIndex], list[modeAndPIDIndex], list[equationIndex], list[minValueIndex], list[maxValueIndex], list[unitsIndex], list[headerIndex]));
                    }
                    String typeVirtual=null;
                    // A row without a Type column leaves typeVirtual null and is added as a plain
                    // command.
                    if(type>=0 && list.length>type) {
                        typeVirtual=list[type];
                        if(typeVirtual!=null) {
                            // The MAF, speed, HV-amps and HV-volts branches are identical in form.
                            // Each sets its flag, records the row's mode-and-PID as the custom key
                            // in VirtualData, stores an ATSH-prefixed header for that key, and
                            // gives VirtualData its own ExternalVirtualCommand instance.
                            if (ExternalVirtualCommand.MAF_FUEL.equals(typeVirtual.trim())) {
                                isMaf=true;
                                VirtualData.MAF.setObdCustomKey(list[modeAndPIDIndex]);
                                ConnectionContext.getConnectionContext().setEconomyHeader(list[modeAndPIDIndex],"ATSH"+list[headerIndex]);
                                VirtualData.MAF.setData(new ExternalVirtualCommand(list[id], list[nameIndex], list[equationIndex], mapBaseExternalCmd.get(list[modeAndPIDIndex]), list[unitsIndex], displacement, typeVirtual, list[headerIndex]));
                            }
                            if (ExternalVirtualCommand.SPEED.equals(typeVirtual.trim())) {
                                isSpeed=true;
                                VirtualData.SPEED.setObdCustomKey(list[modeAndPIDIndex]);
                                ConnectionContext.getConnectionContext().setEconomyHeader(list[modeAndPIDIndex],"ATSH"+list[headerIndex]);
                                VirtualData.SPEED.setData(new ExternalVirtualCommand(list[id], list[nameIndex], list[equationIndex], mapBaseExternalCmd.get(list[modeAndPIDIndex]), list[unitsIndex], displacement, typeVirtual, list[headerIndex]));
                            }
                            if (ExternalVirtualCommand.HV_AMPS.equals(typeVirtual.trim())) {
                                isAmp=true;
                                VirtualData.HV_AMPS.setObdCustomKey(list[modeAndPIDIndex]);
                                ConnectionContext.getConnectionContext().setEconomyHeader(list[modeAndPIDIndex],"ATSH"+list[headerIndex]);
                                VirtualData.HV_AMPS.setData(new ExternalVirtualCommand(list[id], list[nameIndex], list[equationIndex], mapBaseExternalCmd.get(list[modeAndPIDIndex]), list[unitsIndex], displacement, typeVirtual, list[headerIndex]));
                            }
                            if (ExternalVirtualCommand.HV_VOLTS.equals(typeVirtual.trim())) {
                                isVolt=true;
                                VirtualData.HV_VOLTS.setObdCustomKey(list[modeAndPIDIndex]);
                                ConnectionContext.getConnectionContext().setEconomyHeader(list[modeAndPIDIndex],"ATSH"+list[headerIndex]);
                                VirtualData.HV_VOLTS.setData(new ExternalVirtualCommand(list[id], list[nameIndex], list[equationIndex], mapBaseExternalCmd.get(list[modeAndPIDIndex]), list[unitsIndex], displacement, typeVirtual, list[headerIndex]));
                            }
                        }
                    }
                    // Every accepted row, typed or not, is also added to result as a separate
                    // instance from the one stored in VirtualData.
                    result.add(new ExternalVirtualCommand(list[id], list[nameIndex], list[equationIndex], mapBaseExternalCmd.get(list[modeAndPIDIndex]), list[unitsIndex], displacement, typeVirtual, list[headerIndex]));
                }
            }

            int size = result.size();
            boolean[] mSupportedPIDs = new boolean[size];
            for (int i = 0; i < size; i++) {
                if (result.get(i) != null) {
                    mSupportedPIDs[i] = true;
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the reader before the stream; a failure while closing is printed and ignored.
            try {
                if (lineDescription != null)
                    lineDescription.close();
                if (fisDescription != null)
                    fisDescription.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs even when parsing failed; the flags are then usually false, so nothing is added.
        checkFuel(context);
    }


    @Override
    public ArrayList<IDynamicBaseCMD> getList() {
        return result;
    }

    @Override
    public IDynamicBaseCMD getBase(String id) {
        return mapBaseExternalCmd.get(id);
    }

    /**
     * Looks in the base map first, using mode-and-PID keys, then scans result by getId. The first
     * match wins, and the result is null when neither has the id.
     */
    public IDynamicBaseCMD getById(String id) {
        IDynamicBaseCMD result = getBase(id);
        if (result == null) {
            for (IDynamicBaseCMD cmd:this.result){
                if (cmd.getId().equals(id))
                    return cmd;
            }

        }
        return result;
    }

    @Override
    public OBDCardoctorApplication.TypeCmd getType() {
        return OBDCardoctorApplication.TypeCmd.ExternalCmd;
    }

    @Override
    public List<IDynamicBaseCMD> getList(List<String> listName) {
        ArrayList<IDynamicBaseCMD> temp=new ArrayList<IDynamicBaseCMD>();
        for(IDynamicBaseCMD cmd: result){
            for(String str:listName){
                if (cmd.getId().equals(str))
                    temp.add(cmd);
            }
        }
        return temp;
    }

    @Override
    public void clearAll() {
        result.clear();
        mapBaseExternalCmd.clear();
    }

    @Override
    public List<IDynamicBaseCMD> getFullList(List<String> listName) {
        return  getList(listName);
    }
}
