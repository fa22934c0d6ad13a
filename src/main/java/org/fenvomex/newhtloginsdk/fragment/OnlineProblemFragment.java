/*
 * Loads a FAQ list from the service and shows it so that at most one row has its flag cleared at a
 * time. initData fetches the list, replaces data, resets the per-row flags in datas and builds a
 * new adapter; pull-to-refresh calls initData again. A row click toggles its own flag and sets
 * every other row's flag back to true, and the adapter reads data and datas by position. onDestroy
 * nulls the fields, and the callbacks check swipe so they skip work afterwards.
 */
package org.fenvomex.newhtloginsdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.adapter.CommonAdapter;
import org.fenvomex.newhtloginsdk.adapter.ViewHolder;
import org.fenvomex.newhtloginsdk.bean.ActionListBean;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.xutils.common.Callback;

/**
 * 说明：在线客服展示问题的Fragment
 */

public class OnlineProblemFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView problem_list;
    private CommonAdapter adapter;
    private ActionListBean actionListBean = null;
    private List<ActionListBean.DataEntity> data = new ArrayList<>();
    /**
     * One flag per row, all starting true. False shows item_online_problem_list_layout_show and
     * hides item_online_problem_list_show; true does the reverse.
     */
    private List<Boolean> datas = new ArrayList<>();
    /**
     * Row count from the last successful fetch; it bounds the click loop.
     */
    private int length;
    private SwipeRefreshLayout swipe;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_problem, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipe = view.findViewById(R.id.fragment_online_problem_swip);
        problem_list = view.findViewById(R.id.fragment_online_problem_myListView);
        swipe.setColorSchemeResources(R.color.google_blue, R.color.google_green, R.color.google_red, R.color.google_yellow);
        swipe.setOnRefreshListener(this);
        initData();
        problem_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row flips and every other row is set to true. Example: from [true,
                // true, true], clicking row 1 gives [true, false, true], and clicking it again
                // gives all true.
                for (int i = 0; i < length; i++) {
                    if (i == position) {
                        if (datas.get(position)) {
                            datas.set(position, false);
                        } else {
                            datas.set(position, true);
                        }
                    } else {
                        datas.set(i, true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void initData() {
        final String url = String.format("http://faq-service.example/faq/getlist");
        NetWorkUtils.getResult(url, new NetWorkUtils.ProblemCallbackResult() {
            @Override
            public void onSuccess(String result) {
                // swipe is null only after releaseMemory, so results arriving after destroy are
                // ignored.
                if (swipe == null) return; // the screen was closed meanwhile
                // Stops the spinner before parsing, so it ends even when the response code is not
                // 0.
                swipe.setRefreshing(false);
                actionListBean = JSON.parseObject(result, ActionListBean.class);
                if (actionListBean != null) {
                    if (actionListBean.getCode() == 0) {
                        Log.e("OnlineProblemFragment", "success");
                        // data is replaced with a new list, so a new adapter is built below; an
                        // old adapter would still point at the previous list.
                        data = actionListBean.getData();
                        length = data.size();
                        // Flags are reset to match the new row count before the adapter exists, so
                        // convert never reads a missing index.
                        initDatas(length);
                        adapter = new CommonAdapter(getActivity(), R.layout.item_online_problem_list, data) {
                            @Override
                            protected void convert(ViewHolder viewHolder, Object item, int position) {
                                viewHolder.setText(R.id.item_online_problem_list_title, data.get(position).getQuestion());
                                viewHolder.setText(R.id.item_online_problem_list_content, data.get(position).getAnswer());
                                if (!datas.get(position)) {
                                    viewHolder.setVisible(R.id.item_online_problem_list_layout_show, View.VISIBLE);
                                    viewHolder.setVisible(R.id.item_online_problem_list_show, View.GONE);
                                } else {
                                    viewHolder.setVisible(R.id.item_online_problem_list_layout_show, View.GONE);
                                    viewHolder.setVisible(R.id.item_online_problem_list_show, View.VISIBLE);
                                }
                            }
                        };
                        problem_list.setAdapter(adapter);
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("OnlineProblemFragment", "error" + throwable.getMessage());
                // Also stops the spinner on failure, unless the fragment is already destroyed.
                if (swipe != null) {
                    swipe.setRefreshing(false);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e("OnlineProblemFragment", "cancel" + e.getMessage());
            }

            @Override
            public void onFinished() {
                Log.e("OnlineProblemFragment", "finish");
            }
        }, 1);
    }

    private void initDatas(int length) {
        datas.clear();
        for (int i = 0; i < length; i++) {
            datas.add(true);
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMemory();
    }

    /**
     * Nulls the fields so the callbacks' checks on swipe stop them from touching views after
     * destroy.
     */
    private void releaseMemory() {
        problem_list = null;
        adapter = null;
        actionListBean = null;
        data = null;
        datas = null;
        swipe = null;
    }
}
