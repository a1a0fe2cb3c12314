/*
 * Decides whether fuel economy features are available and supplies the command ids they use.
 * Availability combines three checks: the current monetization variant (full or lite economy);
 * either command "0#01" present and supported in the current session's StorageCommand or a custom
 * flag set; and the user setting from ConnectionContext. Two list builders produce the ids in
 * different orders. map and getCommandList resolve ids against the session store, dropping those
 * with no command. subscribeBundle packs a list into a Bundle tagged with the "economy"
 * description and the ECONOMY file type. A lazily created singleton holds two flags set by
 * callers.
 */
package com.selletra.pro.helper;

import android.os.Bundle;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.service.Journal;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.car.CarUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Economy {

    private static Economy economy;
    /**
     * Set through setCustomEconomy; when true it stands in for support of command "0#01" in
     * isSupported.
     */
    private boolean isCustomEconomy;
    private boolean isElectro;
    public static final String ECONOMY_NAME_SUBSCRIBE = "economy";

    private Economy(){

    }

    public static Economy getInstance() {
        if (economy == null) economy = new Economy();
        return economy;
    }

    public boolean isElectro() {
        return isElectro;
    }

    public void setElectro(boolean electro) {
        isElectro = electro;
    }

    /**
     * The null check comes first, so a missing command yields false instead of a
     * NullPointerException.
     */
    private boolean isOBDHave() {
        return StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("0#01") != null &&
                StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("0#01").isSupported();
    }

    public LinkedHashMap<String, String> map() {
        return map(null);
    }

    /**
     * Keys are each command's shortDesc and values its id, in list order; if two commands share a
     * shortDesc, the later id replaces the value but the key keeps its first position.
     */
    public LinkedHashMap<String, String> map(SupportFuelEconomy.EconomyType economyType) {
        LinkedHashMap<String, String> finalEconomy = new LinkedHashMap<>();

        for (String command : list(economyType)) {
            if (StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(command) != null) {
                finalEconomy.put(StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(command).shortDesc(), command);
            }
        }

        return finalEconomy;
    }

    /**
     * Ids with no command in the current session are skipped, but commands that are present yet
     * unsupported are still returned.
     */
    public List<IDynamicBaseCMD> getCommandList(boolean isMetrics) {
        List<IDynamicBaseCMD> commands = new ArrayList<>();
        for (String command : list(isMetrics)) {
            if (StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(command) != null) {
                commands.add(StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(command));
            }
        }
        return commands;
    }

    /**
     * Yields 17 ids, or 18 with "015E": "0#01" first, then the first group, the optional "015E",
     * then the second group.
     */
    public ArrayList<String> list(SupportFuelEconomy.EconomyType economyType){
        ArrayList<String> strListCommands = new ArrayList<>();
        strListCommands.add("0#01");
        strListCommands.add("0#03");
        strListCommands.add("0#08");
        strListCommands.add("0#21");
        strListCommands.add("0#22");
        strListCommands.add("0#23");
        strListCommands.add("0#24");
        strListCommands.add("0#25");
        strListCommands.add("0#06");

        // "015E" is added only when the session has it, it is supported, and CarUtils does not
        // report an electric car.
        if (StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("015E") != null &&
                StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("015E").isSupported() &&
                !CarUtils.isElectroCar()){
            strListCommands.add("015E");
        }

        strListCommands.add("0#02");
        strListCommands.add("0#04");
        strListCommands.add("0#07");
        strListCommands.add("0#11");
        strListCommands.add("0#12");
        strListCommands.add("0#13");
        strListCommands.add("0#14");
        strListCommands.add("0#15");
        return strListCommands;
    }

    /**
     * Unlike the other list, "0#01" is left out, "0#06" moves after "0#15", and "015E" comes last,
     * giving 16 ids, or 17 with "015E".
     */
    public ArrayList<String> list(boolean isMetrics){
        ArrayList<String> strListCommands = new ArrayList<>();

        strListCommands.add("0#03");
        strListCommands.add("0#08");
        strListCommands.add("0#21");
        strListCommands.add("0#22");
        strListCommands.add("0#23");
        strListCommands.add("0#24");
        strListCommands.add("0#25");

        strListCommands.add("0#02");
        strListCommands.add("0#04");
        strListCommands.add("0#07");
        strListCommands.add("0#11");
        strListCommands.add("0#12");
        strListCommands.add("0#13");
        strListCommands.add("0#14");
        strListCommands.add("0#15");
        strListCommands.add("0#06");

        if (StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("015E") != null &&
                StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("015E").isSupported() &&
                !CarUtils.isElectroCar()){
            strListCommands.add("015E");
        }
        return strListCommands;
    }

    public Bundle subscribeBundle(String name, SupportFuelEconomy.EconomyType economyType) {
        Bundle b = new Bundle();

        b.putSerializable("strNameCommands", name);
        b.putSerializable("description", ECONOMY_NAME_SUBSCRIBE);
        // The ids come from list(economyType), so "0#01" is included.
        b.putStringArrayList("strListCommands", list(economyType));
        b.putSerializable("isCombine", true);
        b.putSerializable("fileType", Journal.FileType.ECONOMY);

        return b;
    }

    public void setCustomEconomy(boolean customEconomy) {
        isCustomEconomy = customEconomy;
    }

    private boolean isCustomHave() {
        return isCustomEconomy;
    }

    private boolean isUserEnable() {
        return ConnectionContext.getConnectionContext().isEconomy();
    }

    /**
     * Is economy enable.
     */
    public boolean isEnable() {
        // Both this and isLiteEnable also require isSupported, so a variant that allows the
        // feature is not enough on its own.
        return VariantsHelper.getCurrentVariant().isFullEconomy() && isSupported();
    }

    /**
     * Is economy lite enable.
     */
    public boolean isLiteEnable() {
        return VariantsHelper.getCurrentVariant().isLiteEconomy() && isSupported();
    }

    public boolean isLayoutEnabled() {
        return VariantsHelper.getCurrentVariant().isHaveOverlay();
    }

    /**
     * Is economy support.
     */
    public boolean isSupported() {
        // The user setting is required in every case: with "0#01" unsupported, a set custom flag
        // and the setting on give true, while the setting off gives false whatever the rest.
        return (isOBDHave() || isCustomHave()) && isUserEnable();
    }
}
