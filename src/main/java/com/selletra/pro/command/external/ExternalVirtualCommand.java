/*
 * Computes a derived value from raw ECU replies with a formula given at construction. The
 * constructor splits the equation into a formula and bindings from letters to byte indexes.
 * putValue keeps only the reply lines that match the header, cuts each at the displacement, reads
 * one hex byte per letter into MathEval and stores the result under the reply's command id.
 * getResult runs putValue and returns a new response only once a value exists for the first id in
 * listCmdName, which the constructor fills with the base command's id.
 */
package com.selletra.pro.command.external;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.virtual.DynamicBaseVirtual;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.CarUtils;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;

public class ExternalVirtualCommand extends DynamicBaseVirtual {
    public static String SPEED = "speed";
    public static String MAF_FUEL = "mFuel";
    public static String HV_AMPS = "amps";
    public static String HV_VOLTS = "volts";
    /**
     * Static, so every instance shares it; it counts putValue calls across all commands and drives
     * the crash-log sampling below.
     */
    public static int commandCounter = 0;
    /**
     * Holds the latest result for each command id. A failed byte read keeps the old entry, and any
     * other exception in putValue empties the whole map.
     */
    HashMap<String,Double> mapValues = new HashMap<>();
    boolean isError = false;
    private static final long serialVersionUID = 7156018298790357978L;
    private String cmdID = "";
    private String currentDesc = "";
    private String equation = "";
    private String type = "";
    private String header = "";
    /**
     * Maps each formula letter to a byte position in the filtered data, taken from the bindings
     * that follow each $.
     */
    private final HashMap<String,Integer> relationsLatterToIndex;
    private String formula = "";
    int displacement;//смещение от нуля
    MathEval math;

    public ExternalVirtualCommand(String name,String desc,String Equation,Base base, String units, int displacement,String type,String header ) {
        super(desc, units, 0);
        this.type = type;
        this.header = header;
        this.displacement = displacement;
        listCmdName.add(base.getId());
        cmdID = name;
        currentDesc = desc;
        equation = Equation;
        math = new MathEval();
        // Uppercasing and removing spaces first turns "a+b $a=2 $b=3" into the formula "A+B", with
        // A bound to byte 2 and B to byte 3. A binding without "=" or with a non-numeric index
        // throws here in the constructor.
        equation = equation.toUpperCase().replaceAll(" ","");
        relationsLatterToIndex  = new HashMap<>();
        String[] rawRelation =  equation.split("\\$");
        formula = rawRelation[0];
        for (int i = 1; i < rawRelation.length; i++) {
            String key = rawRelation[i].split("=")[0];
            int index =  Integer.parseInt(rawRelation[i].split("=")[1]);
            relationsLatterToIndex.put(key,index);
        }
    }
    public String getHeader(){
        return header;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public OBDResponse getResult(OBDResponse obdResponse) {
        putValue(obdResponse);
        // Returns null until a value has been stored under the base command's id.
        return !isReady() ? null:getValue();
    }
    @Override
    public String getId() {
        return cmdID;
    }

    private boolean isReady(){
        return mapValues.containsKey(listCmdName.get(0)) ? true : false;
    }
    public void putValue(OBDResponse obdResponse){
        try {
            commandCounter++;
            // The counter goes up before the check, so calls 1 to 29 go to the crash log as
            // cmd:raw. Only the 30th sends a single report naming the current protocol type, and
            // later calls log nothing.
            if(commandCounter < 30) {
                FirebaseCrash.log(obdResponse.getCmd()+":"+obdResponse.getRawValueTransport());
            } else if (commandCounter == 30){
                FirebaseCrash.report(new ExternalCommandSnifferException(CarUtils.getProtocol().getType()));
            }
            String[] list = obdResponse.getRawValueTransport().split("\r");
            StringBuilder data = new StringBuilder();
            // Any header other than "OFF" turns on line filtering. A reply with just one line
            // skips the header check.
            boolean isHeaderON = (!header.equals("OFF")) ? true : false;
            for (String str: list) {
                String trimmedLine = str.trim();
                // Lines no longer than displacement are dropped, and each kept line adds only the
                // characters after that offset. With displacement 4, the line "7E8 410D3C" adds
                // "410D3C".
                if ((!isHeaderON || list.length <= 1 || str.contains(header)) && trimmedLine.length() > displacement ) {
                    data.append(trimmedLine.substring(displacement));
                }
            }
            math.clear();
            isError = false;
            for (String letter:relationsLatterToIndex.keySet()){
                int i = 0;
                try {
                    Logger.debug(OBDCardoctorApplication.context.get(),"ExternalVirtualCommand",data+" : "+ letter+" : " + String.valueOf(relationsLatterToIndex.get(letter)));
                    // Each byte is two hex characters, so index 2 reads characters 4 and 5. In
                    // "410D3C" that is "3C", which gives 60. A slice that is too short or not hex
                    // sets isError, and the letter is left at 0.
                    i = Integer.parseInt(data.substring(relationsLatterToIndex.get(letter)*2,relationsLatterToIndex.get(letter)*2+2), 16);
                    Logger.debug(OBDCardoctorApplication.context.get(),"ExternalVirtualCommand",letter+" : " + String.valueOf(relationsLatterToIndex.get(letter)) + " : " + i);
                } catch (Exception e){
                    isError = true;
                }
                math.setVariable(letter, i);
            }
            // On a read error the formula is skipped, so the earlier result for this command stays
            // in mapValues.
            if(!isError) {
                double result = math.evaluate(formula);
                mapValues.put(obdResponse.getCmd(),result);
                Logger.debug(OBDCardoctorApplication.context.get(),"ExternalVirtualCommand",currentDesc + " : "  + result);
            }
        }catch (Exception e){
            // Any other exception while parsing or evaluating throws away all stored results, so
            // isReady turns false until the base id is stored again.
            mapValues.clear();
        }
    }
    /**
     * Builds a new response under this command's own id from the stored base value, with both
     * formats set to one decimal place. The raw field holds the whole map as text.
     */
    private OBDResponse getValue(){
        OBDResponse resp = new OBDResponse();
        resp.setCmd(getId());
        resp.setNumericResult(mapValues.get(listCmdName.get(0)));
        resp.setDoubleFormatter("###.#");
        resp.setDoubleFormatterConstLen("000.0");
        resp.setRawValueTransport(mapValues.toString());
        return resp;
    }
    private class ExternalCommandSnifferException extends Exception {
        ExternalCommandSnifferException(String message ){
            super(message);
        }
    }

}
