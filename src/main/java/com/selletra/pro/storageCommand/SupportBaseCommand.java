/*
 * Loads a table of base commands from a text asset, one command per line, and marks each command
 * as supported from a per-line boolean array. Each command is indexed three ways: an ordered list,
 * a list of those with a unit, and a map keyed by command id. The map is built last from the
 * ordered list, so lookups by id see exactly what that list holds. The getters hand out the live
 * collections, so clearAll also empties what earlier callers hold. A static helper decodes a whole
 * stream to text, honouring a byte order mark.
 */
package com.selletra.pro.storageCommand;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.cmdhandler.CmdHelper;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

public class SupportBaseCommand implements ISupportListCommand {
    private static String TAG = "SupportBaseCommand";
    /**
     * Commands whose unit string is non-empty; filled alongside list but not subject to the
     * variant check applied to list.
     */
    private List<IDynamicBaseCMD> numericList;
    private List<IDynamicBaseCMD> list;
    /**
     * Rebuilt from list after loading, so a later duplicate id replaces an earlier one.
     */
    private Map<String, IDynamicBaseCMD> map;

    public SupportBaseCommand() {
        numericList = new ArrayList<>();
        list = new ArrayList<>();
        map = new HashMap<>();
    }

    public SupportBaseCommand(boolean[] bPids, Context pContext) {
        numericList = new ArrayList<>();
        list = new ArrayList<>();
        map = new HashMap<>();
        try {

            // With no flags given, every command is marked unsupported; the 255 entries are
            // indexed by position in the file.
            if (bPids == null) {
                bPids = new boolean[255];
            }

            String pidsFile = "values-en/pids01.txt";
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(pContext);
            boolean localize = sharedPreferences
                    .getBoolean("localize", false);
            // The English file is used only when the localize preference is on; otherwise the path
            // comes from the localized string resource.
            if (!localize) {
                pidsFile = pContext.getString(R.string.pids_file);
            }
            String defaultCharset = "UTF-8";
            // Any path containing "ja" defaults to UTF-16, but a byte order mark found in the
            // stream overrides either default.
            if (pidsFile.contains("ja"))
                defaultCharset = "UTF-16";



            InputStream instream = pContext.getAssets().open(pidsFile);
            BOMInputStream bOMInputStream = new BOMInputStream(instream);
            ByteOrderMark bom = bOMInputStream.getBOM();
            String charsetName = bom == null ? defaultCharset : bom.getCharsetName();
            InputStreamReader isReader = new InputStreamReader(new BufferedInputStream(bOMInputStream),
                    charsetName);
            BufferedReader reader = new BufferedReader(isReader);
            String str;
            int i = 0;
            while ((str = reader.readLine()) != null) {
                // Entries at zero-based positions 20–27, 36–43 and 52–59 are skipped, but i still
                // advances so bPids stays aligned with file positions: the entry at position 28
                // reads bPids[28], not bPids[20].
                if ((i >= 20 && i <= 27) || (i >= 36 && i <= 43) || (i >= 52 && i <= 59)) {
                    i++;
                    continue;
                }
                IDynamicBaseCMD icmd = CmdHelper.getCmdObj(CmdHelper
                        .getCmdListItemFromEntry(str, 0));
                icmd.setSupported(bPids[i]);
                // Under the HAYNES variant the entry with id "0100" is left out of list, and
                // therefore out of map, though it can still reach numericList.
                if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES
                        || !"0100".equals(icmd.getId()))
                    list.add(icmd);
                if (icmd.getUnit().length() > 0) {
                    numericList.add(icmd);
                }
                i++;
            }
            reader.close();
            instream.close();
        } catch (IOException e) {
            Logger.error(pContext, TAG + " loadListDscCmd",
                    "Failed to load cmds", e);
        }
        for (IDynamicBaseCMD b : list) {
            map.put(b.getId(), b);
        }
    }

    /**
     * Reads the whole stream as text using the BOM's charset or UTF-8, joins lines with newlines
     * and trims the ends. Returns an empty string if reading fails, and closes the stream whether
     * or not reading succeeds.
     */
    public static String convertStreamToString(InputStream is, Context pContext) {

        StringBuilder sb = new StringBuilder();
        String str = "";
        String line;
        String defCharSet = "UTF-8";
        try {
            BOMInputStream bOMInputStream = new BOMInputStream(is);
            ByteOrderMark bom = bOMInputStream.getBOM();
            String charsetName = bom == null ? defCharSet : bom.getCharsetName();
            InputStreamReader isReader = new InputStreamReader(new BufferedInputStream(bOMInputStream),
                    charsetName);

            BufferedReader inr = new BufferedReader(isReader);
            while ((line = inr.readLine()) != null) {
                sb.append(line + "\n");
            }
            str = sb.toString().trim();

            char[] c = str.toCharArray();
            byte sym;
            StringBuffer bf = new StringBuffer();
            for (int i = 0; i < c.length; i++) {
                // Any char that could not be decoded (the replacement character) is replaced by
                // a space; other characters, including non-ASCII ones, are kept.
                sym = (byte) (c[i] & 0xfff);
                if (c[i] == '\uFFFD') {
                    c[i] = ' ';
                }
                bf.append((byte) (c[i] & 0xfff)).append("  ");
            }

            // Trimmed again because replaced characters at either end have become spaces.
            str = String.copyValueOf(c).trim();
            return str;
        } catch (UnsupportedEncodingException e)
        {
            Logger.error(pContext, TAG, "UnsupportedEncodingException", e);
        }
        catch (IOException e) {
            Logger.error(pContext, TAG,
                    "Exception", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Logger.error(pContext, TAG,
                        "Exception", e);
            }
        }
        return str;
    }

    @Override
    public List<IDynamicBaseCMD> getList() {
        return list;
    }

    @Override
    public IDynamicBaseCMD getBase(String name) {
        return map.get(name);
    }


    public List<IDynamicBaseCMD> getNumericActiveList() {
        return numericList;
    }

    @Override
    public OBDCardoctorApplication.TypeCmd getType() {
        return OBDCardoctorApplication.TypeCmd.BaseCmd;
    }

    @Override
    public List<IDynamicBaseCMD> getList(List<String> listName) {
        List<IDynamicBaseCMD> listCmd = new ArrayList<IDynamicBaseCMD>();
        for(String pidCmd:listName){
            if(map.containsKey(pidCmd))
                listCmd.add(map.get(pidCmd));
        }
        return listCmd;
    }

    @Override
    public void clearAll() {
        numericList.clear();
        list.clear();
        map.clear();
    }

    @Override
    public List<IDynamicBaseCMD> getFullList(List<String> listName) {
        List<IDynamicBaseCMD> listCmd = new ArrayList<IDynamicBaseCMD>();
        for(String pidCmd:listName){
            listCmd.add(map.get(pidCmd));
        }
        return listCmd;
    }
}
