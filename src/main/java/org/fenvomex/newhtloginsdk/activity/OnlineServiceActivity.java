/*
 * Hosts three customer-service tabs in one container, showing a problem, commit or record fragment
 * with the matching icon and label highlighted. The type field records the selected tab (1
 * problem, 2 commit, 3 record). onCreate sets it from saved state or from the isFast extra,
 * initView shows that tab, and onClick switches tabs. onSaveInstanceState stores type so a
 * recreated activity reopens the same tab. initDefaultTabs resets all three tabs to the unselected
 * look before one is highlighted.
 */
package org.fenvomex.newhtloginsdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.fragment.OnlineCommitFragment;
import org.fenvomex.newhtloginsdk.fragment.OnlineProblemFragment;
import org.fenvomex.newhtloginsdk.fragment.OnlineRecordFragment;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;

public class OnlineServiceActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView back; //返回按钮
    private LinearLayout commit;
    private LinearLayout problem;
    private LinearLayout record;
    private ImageView image_commit;
    private TextView text_commit;
    private ImageView image_problem;
    private TextView text_problem;
    private ImageView image_record;
    private TextView text_record;
    private OnlineProblemFragment onlineProblemFragment;
    private OnlineCommitFragment onlineCommitFragment;
    private OnlineRecordFragment onlineRecordFragment;
    private FragmentTransaction ft;
    /**
     * Starts at 0, which initView does not handle; onCreate overwrites it with 1, 3 or the saved
     * value before initView runs.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra counts as true, so a plain launch opens the problem tab (1); only an
        // explicit false opens the record tab (3).
        boolean isFast = intent.getBooleanExtra("isFast", true);
        // Saved state takes priority over the extra, so recreation keeps the tab last picked,
        // including the commit tab (2), which no launch extra selects.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        } else if (isFast) {
            type = 1;
        } else {
            type = 3;
        }
        setContentView(R.layout.activity_online_service);
        initView();
        Log.e("type", type + "");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate; without it, a recreated activity would fall back to the
        // tab chosen by the extra.
        outState.putInt("type", type);
    }

    private void initView() {

        back = findViewById(R.id.online_service_back);
        commit = findViewById(R.id.online_service_commit);
        problem = findViewById(R.id.online_service_problem);
        record = findViewById(R.id.online_service_record);
        image_commit = findViewById(R.id.online_service_commit_logo);
        text_commit = findViewById(R.id.online_service_commit_text);
        image_problem = findViewById(R.id.online_service_problem_logo);
        text_problem = findViewById(R.id.online_service_problem_text);
        image_record = findViewById(R.id.online_service_record_logo);
        text_record = findViewById(R.id.online_service_record_text);

        back.setOnClickListener(this);
        commit.setOnClickListener(this);
        problem.setOnClickListener(this);
        record.setOnClickListener(this);

        // Fresh fragment instances are created even when restoring, and the replace() below swaps
        // out whatever the fragment manager restored into the container.
        onlineProblemFragment = new OnlineProblemFragment();
        onlineCommitFragment = new OnlineCommitFragment();
        onlineRecordFragment = new OnlineRecordFragment();
        // Each branch resets every tab, then highlights one in orange rgb(231, 87, 53); unselected
        // tabs use grey rgb(136, 136, 136).
        if (type == 1) {
            initDefaultTabs();
            getSupportFragmentManager().beginTransaction().replace(R.id.online_service_layout, onlineProblemFragment).commit();
            image_problem.setImageResource(R.mipmap.icon_problem_pressed);
            text_problem.setTextColor(Color.rgb(231, 87, 53));
            type = 1;
        } else if (type == 2) {
            initDefaultTabs();
            getSupportFragmentManager().beginTransaction().replace(R.id.online_service_layout, onlineCommitFragment).commit();
            image_commit.setImageResource(R.mipmap.icon_commit_pressed);
            text_commit.setTextColor(Color.rgb(231, 87, 53));
            type = 2;
        } else if (type == 3) {
            initDefaultTabs();
            getSupportFragmentManager().beginTransaction().replace(R.id.online_service_layout, onlineRecordFragment).commit();
            image_record.setImageResource(R.mipmap.icon_record_pressed);
            text_record.setTextColor(Color.rgb(231, 87, 53));
            type = 3;
        }
    }

    private void initDefaultTabs() {
        image_problem.setImageResource(R.mipmap.icon_problem_normal);
        image_commit.setImageResource(R.mipmap.icon_commit_normal);
        image_record.setImageResource(R.mipmap.icon_record_normal);
        text_commit.setTextColor(Color.rgb(136, 136, 136));
        text_problem.setTextColor(Color.rgb(136, 136, 136));
        text_record.setTextColor(Color.rgb(136, 136, 136));

    }

    @Override
    public void onClick(View v) {
        // The transaction is begun and the tabs reset before the id is checked, so a back click
        // also resets the tab look and commits an empty transaction after finish().
        ft = getSupportFragmentManager().beginTransaction();
        initDefaultTabs();
        int id = v.getId();
        if (id == R.id.online_service_back) {
            finish();
        } else if (id == R.id.online_service_problem) {
            // Each tab click builds a new fragment, so clicking the current tab again recreates it
            // and replaces the shown instance.
            onlineProblemFragment = new OnlineProblemFragment();
            ft.replace(R.id.online_service_layout, onlineProblemFragment);
            image_problem.setImageResource(R.mipmap.icon_problem_pressed);
            text_problem.setTextColor(Color.rgb(231, 87, 53));
            type = 1;
        } else if (id == R.id.online_service_commit) {
            onlineCommitFragment = new OnlineCommitFragment();
            ft.replace(R.id.online_service_layout, onlineCommitFragment);
            image_commit.setImageResource(R.mipmap.icon_commit_pressed);
            text_commit.setTextColor(Color.rgb(231, 87, 53));
            type = 2;
        } else if (id == R.id.online_service_record) {
            onlineRecordFragment = new OnlineRecordFragment();
            ft.replace(R.id.online_service_layout, onlineRecordFragment);
            image_record.setImageResource(R.mipmap.icon_record_pressed);
            text_record.setTextColor(Color.rgb(231, 87, 53));
            type = 3;
        }
        // A single commit covers every branch, including the back branch, where nothing was added.
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        //内存回收
        releaseMemory();
        super.onDestroy();
    }

    private void releaseMemory() {
        // Replacing the content with an empty layout drops the tab views before their references
        // and the fragment references are nulled below.
        setContentView(R.layout.view_null);
        back = null;
        commit = null;
        problem = null;
        record = null;
        image_commit = null;
        text_commit = null;
        image_problem = null;
        text_problem = null;
        image_record = null;
        text_record = null;
        onlineCommitFragment = null;
        onlineProblemFragment = null;
        onlineRecordFragment = null;

        LoginUtils.gc();
    }
}
