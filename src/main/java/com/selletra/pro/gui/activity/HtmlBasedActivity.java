/*
 * Shows one of three permission explanation screens, picked by an enum passed in the intent extra
 * PAGE_TO_DISPLAY_KEY. onCreate reads that extra, inflates the shared permission layout, wires the
 * OK button to finish, and then calls initPage. initPage sets a title and two text paragraphs from
 * string resources for the chosen page. Without the extra, the layout keeps its own texts.
 */
package com.selletra.pro.gui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selletra.pro.R;

/**
 * Shows a permission info page and closes itself on OK.
 * */
public class HtmlBasedActivity extends Activity {

    public static final String PAGE_TO_DISPLAY_KEY = "PAGE_TO_DISPLAY_KEY";
    private View attentionView;
    private TextView permissionText1;
    private TextView permissionText2;
    private TextView textPermissionTitle;

    /**
     * Each constant carries a string resource id, reachable through getPageName. initPage picks
     * its texts by the constant itself and does not read that id.
     */
    public enum HTMLPagesToDisplay {
        STORAGE_PERMISSION_INFO(R.string.storage_permission_page),
        LOCATION_PERMISSION_INFO(R.string.location_permission_page),
        GENERAL_PERMISSION_INFO(R.string.general_permissions_page);

        private final int pageName;

        HTMLPagesToDisplay(int pageName) {
            this.pageName = pageName;
        }

        public int getPageName() {
            return pageName;
        }

    }

    private HTMLPagesToDisplay pageToDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be one of the enum constants, because the cast throws on any other
        // Serializable. A missing extra gives null.
        pageToDisplay  = (HTMLPagesToDisplay) getIntent().getSerializableExtra(PAGE_TO_DISPLAY_KEY);
        setContentView(R.layout.activity_permission);

        Button btn = (Button) findViewById(R.id.btn_ok);
        attentionView = findViewById(R.id.permission_attention);
        permissionText1 = (TextView) findViewById(R.id.text_permission1);
        permissionText2 = (TextView) findViewById(R.id.text_permission2);
        textPermissionTitle = (TextView) findViewById(R.id.text_permission_title);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // initPage must run after every view lookup above, because it writes to those views.
        initPage();
    }

    private void initPage() {
        if( pageToDisplay != null)
        switch ( pageToDisplay ){
            case GENERAL_PERMISSION_INFO:
                textPermissionTitle.setText(R.string.general_permission_title);
                String genPermission = getString(R.string.general_permission1);
                permissionText1.setText(genPermission);

                String genPermission2 = getString(R.string.general_permission2);
                permissionText2.setText(genPermission2);
                break;
            case STORAGE_PERMISSION_INFO:
                textPermissionTitle.setText(R.string.storage_permission_title);
                String storagePerm1 = getString(R.string.storage_permission1);
                permissionText1.setText(storagePerm1);


                String storagePerm2 = getString(R.string.storage_permission2);
                permissionText2.setText(storagePerm2);
                break;
            case LOCATION_PERMISSION_INFO:
                textPermissionTitle.setText(R.string.location_permission_title);
                String locationPerm = getString(R.string.location_permission1);
                permissionText1.setText(locationPerm);

                String locationPerm2 = getString(R.string.location_permission2);
                permissionText2.setText(locationPerm2);
                // Only the location page hides the attention view; the other two leave it visible.
                attentionView.setVisibility(View.GONE);
                break;
        }
    }
}
