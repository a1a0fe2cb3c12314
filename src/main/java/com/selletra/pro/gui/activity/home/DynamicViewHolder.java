/*
 * Builds a home row that lists one sub-item per HomeViewBundle. It inflates a group layout into
 * the base container, then one sub-item layout per bundle, and fills each sub-item with a title, a
 * description and a click listener. The title can be replaced using the FavCommandPojo stored in
 * the bundle's intent extras under "pojo". Clicks run the bundle's custom flow, start its in-app
 * intent, or launch the pojo's command by type. Sub-items whose title ends up empty are hidden.
 */
package com.selletra.pro.gui.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.db.pojo.FavCommandPojo;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.adapters.Mode01.CombinedCmd;
import com.selletra.pro.util.adapters.Mode01.SingleCmd;
import com.selletra.pro.util.adapters.Mode01.Widget;

import java.util.List;

class DynamicViewHolder extends BaseHomeViewHolder {

    DynamicViewHolder(View itemView, final int type, List<HomeViewBundle> dynamicParamsSet) {
        super(itemView, type);
        containerHome.setVisibility(View.VISIBLE);
        description.setVisibility(View.GONE);
        final Context context = itemView.getContext();
        // With a non-null root, inflate attaches the layout to containerHome and returns
        // containerHome, so the lookup below searches the whole container.
        View container = LayoutInflater.from(context).inflate(R.layout.home_group_dynamic, containerHome);
        LinearLayout containerHomeDynamic;
        containerHomeDynamic = container.findViewById(R.id.container_home_dynamic);

        // The second loop reads child i for bundle i, so the sub-items must be the container's
        // only children and appear in bundle order.
        for (int i = 0; i < dynamicParamsSet.size(); i++) {
            LayoutInflater.from(context).inflate(R.layout.home_sub_item, containerHomeDynamic);
        }


        for (int i = 0; i < dynamicParamsSet.size() ; i++) {
            View subView = containerHomeDynamic.getChildAt(i);
            final HomeViewBundle bundle = dynamicParamsSet.get(i);
            bundle.getBaseBundleView().getType().getColor(context);

            ((TextView) subView.findViewById(R.id.home_sub_item_title)).setText(bundle.getTitle());

            // The codes "1", "2" and "3" become localized type labels. Any other text is shown
            // trimmed, as is; for example " 2 " becomes the combined label.
            String desc = bundle.getDescription().trim();
            switch (desc) {
                case "1":
                    desc = context.getResources().getString(R.string.tab_dynamical_single);
                    break;
                case "2":
                    desc = context.getResources().getString(R.string.tab_dynamical_combined);
                    break;
                case "3":
                    desc = context.getResources().getString(R.string.tab_dynamical_widget);
                    break;
            }
            ((TextView) subView.findViewById(R.id.home_sub_item_description)).setText(desc);
            // If there is no "pojo" entry, the bundle's own title stays and the default click
            // listener does nothing.
            final FavCommandPojo pojo = (FavCommandPojo) bundle.getIntentBundle().getSerializable("pojo");
            if (null != pojo) {
                // 1 = single command, 2 = combined command, 3 = widget
                switch (pojo.getCommandType()) {
                    case 1:
                        // A type-1 command is looked up in the current session's storage. When
                        // found, its description replaces the bundle title; otherwise the bundle
                        // title stays.
                        IDynamicBaseCMD idbc = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(pojo.getCmdId());
                        if (null != idbc) {
                            ((TextView) subView.findViewById(R.id.home_sub_item_title)).setText(idbc.getDesc());
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        // The title is replaced with the short label only when the display name
                        // equals one of these exact strings. Any other widget keeps the bundle
                        // title.
                        if("*/:<>?\\|+,.;=[]\n\rSRS".equals(pojo.getDisplayName())) {
                            ((TextView) subView.findViewById(R.id.home_sub_item_title)).setText("SRS");
                        }
                        if("*/:<>?\\|+,.;=[]\n\rECONOMY".equals(pojo.getDisplayName())) {
                            ((TextView) subView.findViewById(R.id.home_sub_item_title)).setText("ECONOMY");
                        }
                        break;
                    default:
                        break;
                }
            }
            // This listener is the default; either branch below replaces it when it applies (the
            // intent launch only for a bundle with an intent class), since a view keeps only its
            // last click listener.
            subView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 1 to 3 start the matching starter with the pojo's command id, and any
                    // other type does nothing. The cast requires the row's context to be an
                    // Activity.
                    if (pojo == null) {
                        return;
                    }
                    switch (pojo.getCommandType()){
                        case 1:
                            SingleCmd singleCmd=new SingleCmd();
                            singleCmd.startItem(pojo.getCmdId(),(Activity)context);
                            break;
                        case 2:
                            CombinedCmd combinedCmd=new CombinedCmd();
                            combinedCmd.startItem(pojo.getCmdId(),(Activity)context);
                            break;
                        case 3:
                            Widget widget=new Widget();
                            widget.startItem(pojo.getCmdId(),(Activity)context);
                            break;
                    }


                }
            });
            // A custom flow takes priority over the in-app intent. Both listeners check isActive
            // when clicked, so clicking an inactive bundle does nothing.
            if (bundle.getCustomClickItemFlow() != null) {
                subView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bundle.isActive()) {
                            bundle.getCustomClickItemFlow().onClick((Activity) context);
                        }
                    }
                });
            } else if (bundle.getActionType() == HomeViewBundle.IN_APP && bundle.getIntentClass() != null) {
                subView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bundle.isActive()) {
                            Intent intent = new Intent(context, bundle.getIntentClass());
                            intent.putExtras(bundle.getIntentBundle());
                            context.startActivity(intent);
                        }
                    }
                });
            }

            // For example, a bundle with an empty title whose type-1 command is missing from
            // storage is hidden here.
            if(((TextView) subView.findViewById(R.id.home_sub_item_title)).getText().equals("") || ((TextView) subView.findViewById(R.id.home_sub_item_title)).getText() == null){
                // GONE removes the sub-item from the layout but keeps it as a child, so the
                // indices still line up.
                subView.setVisibility(View.GONE);
            }
        }


    }

}
