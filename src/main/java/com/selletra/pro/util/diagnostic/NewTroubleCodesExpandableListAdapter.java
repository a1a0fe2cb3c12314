/*
 * Turns a map of trouble codes into the rows of an expandable list. setMap sorts the codes by
 * their base command into four categories and flattens them into one shared list, where each
 * non-empty category is a header row followed by its code rows. Every row is a group, and a code
 * group's children are its freeze frames. The group and child methods index that list directly and
 * show a single "no errors" group when it is empty. Tapping a code opens either a web-search
 * dialog or HaynesListActivity, depending on the app variant.
 */
package com.selletra.pro.util.diagnostic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.ShowDiagnosticBaseCMD;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.diagnostic.TroubleCodesActivity;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.scheduler.troublecodes.TroubleCodePojo;
import com.selletra.pro.util.web_browsing.WebHelper;
import com.selletra.pro.util.web_browsing.pages.SearchDTCAutoell;
import com.selletra.pro.util.web_browsing.pages.SearchDTCObdCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewTroubleCodesExpandableListAdapter extends BaseExpandableListAdapter {

    private final TroubleCodesActivity mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * A CopyOnWriteArrayList copies its backing array on every write, so a pass over the list that
     * has already started keeps seeing the old contents while setMap rebuilds it.
     */
    private List<AdapterItem> adapterItemList = new CopyOnWriteArrayList<>();

    public boolean isObtainedValues = false;

    public NewTroubleCodesExpandableListAdapter(TroubleCodesActivity context) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds the list from scratch but does not call notifyDataSetChanged, so the views refresh
     * only when that is triggered elsewhere. Within a category, codes keep the map's iteration
     * order.
     */
    public void setMap(final Map<String, TroubleCodePojo> map) {
        adapterItemList.clear();
        List<TroubleCodePojo> pendingCodes = new ArrayList<>();
        List<TroubleCodePojo> troubleCodes = new ArrayList<>();
        List<TroubleCodePojo> permanentCodes = new ArrayList<>();
        List<TroubleCodePojo> freezeCodes = new ArrayList<>();
        for (Map.Entry<String, TroubleCodePojo> item : map.entrySet()) {
            // Each value must have a non-null base command. The command is trimmed before
            // matching, and any command other than the three matched ones falls into the
            // freeze-frame category.
            String cmd = item.getValue().getBaseCodeCmd().trim();
            Log.i("item",cmd);
            if ("07".equals(cmd)) {
                pendingCodes.add(item.getValue());
            } else if (ShowDiagnosticBaseCMD.TROUBLE_CODES_CMD.equals(cmd)) {
                // trouble codes
                troubleCodes.add(item.getValue());
            } else if ("0A".equals(cmd)) {
                permanentCodes.add(item.getValue());
            } else {
                // freeze frame
                freezeCodes.add(item.getValue());
            }
        }
        // Categories always come out in a fixed order: trouble, pending, freeze, then permanent,
        // and an empty category gets no header. For example, one "07" code and one "0A" code give
        // four groups: pending header, pending code, permanent header, permanent code.
        if (troubleCodes.size() > 0) {
            String trDesc = mContext.getString(R.string.tc_type_desc_error);
            adapterItemList.add(new AdapterItem(mContext.getString(R.string.tc_type_name_error),
                    trDesc, mContext.getResources().getColor(R.color.red_color)));
            for (TroubleCodePojo item : troubleCodes)
                adapterItemList.add(new AdapterItem(item));
        }
        if (pendingCodes.size() > 0) {
            adapterItemList.add(new AdapterItem(mContext.getString(R.string.tc_type_name_pending),
                    mContext.getString(R.string.tc_type_desc_pending), mContext.getResources().getColor(R.color.orange_cd)));

            for (TroubleCodePojo item : pendingCodes)
                adapterItemList.add(new AdapterItem(item));
        }
        if (freezeCodes.size() > 0) {
            adapterItemList.add(new AdapterItem(mContext.getString(R.string.tc_type_name_freeze),
                    mContext.getString(R.string.tc_type_desc_freeze), mContext.getResources().getColor(R.color.blue_a1)));
            for (TroubleCodePojo item : freezeCodes)
                adapterItemList.add(new AdapterItem(item));
        }
        if (permanentCodes.size() > 0) {
                adapterItemList.add(new AdapterItem(mContext.getString(R.string.tc_type_name_permanent),
                        mContext.getString(R.string.tc_type_desc_permanent), mContext.getResources().getColor(R.color.gray)));
            for (TroubleCodePojo item : permanentCodes)
                adapterItemList.add(new AdapterItem(item));
        }

    }



    @Override
    public int getGroupCount() {
        // With no items, one group is still reported so the "no errors" placeholder row can be
        // shown.
        return adapterItemList.size()>0? adapterItemList.size() : 1; // if value is 0, return codes not found
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCodeByPosition(groupPosition);
    }

    /**
     * When the list is empty, each call returns a fresh placeholder item with color -1; otherwise
     * groupPosition must be inside the list.
     */
    private AdapterItem getCodeByPosition(int groupPosition) {
        return adapterItemList.size()>0? adapterItemList.get(groupPosition) :
                new AdapterItem(mContext.getResources().getString(R.string.no_errors)
                        , mContext.getResources().getString(R.string.no_errors), -1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        // Any position at or past the list size, including the lone placeholder group, gets the
        // not-found layout.
        if (adapterItemList.size() <= groupPosition) {
            view = getViewCodesNotFound(parent);
        } else {
            AdapterItem item = adapterItemList.get(groupPosition);
            // Header rows and code rows use different layouts and both are inflated anew on every
            // call, so convertView is never reused for groups.
            view = item.isTroubleItem() ? getCodesView(item, isExpanded, parent) : getCategoryHeaderView(item, parent);
        }
        return view;
    }

    private View getViewCodesNotFound(ViewGroup parent) {
       return mLayoutInflater.inflate(R.layout.trouble_codes_not_found, parent, false);
    }

    /**
     * Draws a category header with its name, plus a line and a help icon tinted in the category
     * color; tapping the icon shows the category description in a dialog.
     */
    private View getCategoryHeaderView(final AdapterItem item, ViewGroup parent) {
        final View view = mLayoutInflater.inflate(R.layout.trouble_codes_group, parent, false);
        TextView troubleHeader = view.findViewById(R.id.trouble_group_header);
        ImageView help = view.findViewById(R.id.trouble_header_help);
        View line = view.findViewById(R.id.tc_group_line);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1. Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // 2. Chain together various setter methods to set the dialog characteristics
                builder.setTitle(item.getName());
                // Because the dialog is not cancelable, it closes only through the OK button.
                builder.setMessage(item.getDescription())
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        help.setColorFilter(item.getColor());
        line.setBackgroundColor(item.getColor());
        troubleHeader.setText(item.getName());
        return view;
    }

    private View getCodesView(AdapterItem item, boolean isExpanded, ViewGroup parent) {
        View view;
        // The row layout depends on the app variant, so both layouts must contain every view ID
        // looked up below.
        if (VariantsEnum.getVariantsEnum() == VariantsEnum.HAYNES) {
            view = mLayoutInflater.inflate(R.layout.sample_activity_list_group_item_haynes, parent, false);
        } else {
            view = mLayoutInflater.inflate(R.layout.sample_activity_list_group_item, parent, false);
        }
        final TroubleCodePojo troubleCode = item.getTroubleCodePojo();
        ImageView expandedImage = view.findViewById(R.id.sample_activity_list_group_expanded_image);
        // The expand arrow shows only when the code has freeze frames, with one icon when expanded
        // and another when collapsed; codes without frames hide it.
        if (troubleCode.getFreezeFrames() != null && troubleCode.getFreezeFrames().size() > 0) {

            if (isExpanded) {
                expandedImage.setImageResource(R.drawable.ic_find_previous_holo_dark);
            } else {
                expandedImage.setImageResource(R.drawable.ic_find_next_holo_dark);
            }
           expandedImage.setColorFilter(Color.rgb(120, 120, 120));
            expandedImage.setVisibility(View.VISIBLE);
        } else {
            expandedImage.setVisibility(View.GONE);
        }

        TextView text = view.findViewById(R.id.sample_activity_list_group_item_text);
        View troubleItemAction = view.findViewById(R.id.trouble_item_action);
        // The code name is held in a final local so the click handler can still use it after this
        // method returns.
        final String troubleCodeName = troubleCode.getName();
        troubleItemAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES) {
                    showStandardDialog(troubleCodeName);
                } else {
                    haynesActivity();
                }
            }
        });
        // The row text is the code name, a tab, then its description.
        text.setText(troubleCode.getName() + "\t" + troubleCode.getDescription());
        return view;
    }

    private void haynesActivity() {
        mContext.startActivity(new Intent(mContext, HaynesListActivity.class));
    }

    /**
     * Offers four actions for a code: copy it to the clipboard, run a general web search, or open
     * one of two DTC lookup pages for it.
     */
    private void showStandardDialog(final String troubleCodeName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The ArrayAdapter shows each ActionItem through its toString, which returns the label.
        final ArrayAdapter<ActionItem> adapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_1);
        adapter.add(new ActionItem(mContext.getResources().getString(R.string.context_menu_copy_to_clipboard), new Runnable() {
            @Override
            public void run() {
                mContext.copyTextToClipboard(mContext, troubleCodeName);
            }
        }));

        adapter.add(new ActionItem(mContext.getResources().getString(R.string.context_menu_search_in_web), new Runnable() {
            @Override
            public void run() {

                WebHelper.searchInWeb(mContext, troubleCodeName);
            }
        }));

        adapter.add(new ActionItem(mContext.getResources().getString(R.string.context_menu_search_in_odb_codes), new Runnable() {
            @Override
            public void run() {
                WebHelper.openWebPage(mContext, new SearchDTCObdCodes(troubleCodeName));
            }
        }));

        adapter.add(new ActionItem(mContext.getResources().getString(R.string.context_menu_search_in_autoell), new Runnable() {
            @Override
            public void run() {

                WebHelper.openWebPage(mContext, new SearchDTCAutoell(troubleCodeName));
            }
        }));

        // The tapped index maps straight to the ActionItem added at that position, and its
        // Runnable is then run.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActionItem item = adapter.getItem(which);
                if (item != null)
                    item.action.run();

            }
        });
        builder.create().show();
    }

    /**
     * Header rows and the empty placeholder have no children, and a code row has one child per
     * freeze frame.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        if (adapterItemList.size() != 0) {
            AdapterItem item = adapterItemList.get(groupPosition);
            if (item != null && item.isTroubleItem()) {
                 if (item.getTroubleCodePojo() != null)
                     result =  item.getTroubleCodePojo().getFreezeFrames().size();
            }
        }
        return result;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (adapterItemList.size() > groupPosition) {
            AdapterItem item = adapterItemList.get(groupPosition);
            // When there are no frames, a blank new View is returned instead, so callers cannot
            // assume the result is an OBDResponse.
            if (item.getTroubleCodePojo() != null && item.getTroubleCodePojo().getFreezeFrames().size() > 0) {
                return item.getTroubleCodePojo().getFreezeFrames().get(childPosition);
            }
        }
        return new View(mContext);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id, so group 2, child 5 gives 2005. The ids stay distinct
        // only while a group has fewer than 1000 children, and the int product overflows once
        // groupPosition passes about 2.1 million.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A recycled view is reused when one is given. New rows are inflated without a parent,
            // so the root layout params in the layout file are not applied.
            view = mLayoutInflater.inflate(R.layout.sample_activity_list_child_item, null);
        }
        TextView text = view.findViewById(R.id.sample_activity_list_child_item_text);
        if (adapterItemList.size() > groupPosition) {
            AdapterItem item = adapterItemList.get(groupPosition);
            OBDResponse pojo = item.getTroubleCodePojo().getFreezeFrames().get(childPosition);
            if (pojo != null) {
                // When a numeric value is ready, its display value replaces the string result and
                // a missing value shows as empty. For example, a display value of 12.5 is shown as
                // nameDesc followed by "12.5".
                boolean isNumeric = pojo.isNumericReady();
                String numericResult = pojo.getStringResult();
                if (isNumeric) {
                    Double numericResultValue = pojo.getNumericDisplayResult();
                    if (numericResultValue == null)
                        numericResult = "";
                    else
                        numericResult = numericResultValue.toString();
                }
                text.setText(pojo.nameDesc + " " + numericResult);
            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Returning false tells the list not to rely on getGroupId or getChildId to track items
        // across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Freeze-frame rows can't be selected, so they only display values.
        return false;
    }

    /**
     * Pairs a dialog label with the action that runs when that label is chosen.
     */
    class ActionItem {
        private String name;
        private Runnable action;

        @Override
        public String toString() {
            return name;
        }

        public ActionItem(String name, Runnable action) {
            this.name = name;
            this.action = action;
        }
    }
}
