/*
 * Lists the current player's submitted support questions and opens a detail screen for the one
 * tapped. Once the view exists, it builds a request from the app id, the saved login token and the
 * server zone. A successful response is stored in data and bound through an adapter that shows
 * each entry's title and creation time. data is shared by the adapter and the click handler.
 * record_list is cleared when the view goes away, so a late response does nothing.
 */
package org.fenvomex.newhtloginsdk.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.activity.RecordDetailActivity;
import org.fenvomex.newhtloginsdk.adapter.CommonAdapter;
import org.fenvomex.newhtloginsdk.adapter.ViewHolder;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.xutils.common.Callback;

/**
 * 说明：在线客服展示玩家提交的问题记录的Fragment
 */

public class OnlineRecordFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "OnlineRecordFragment";
    private ListView record_list;
    /**
     * Starts as an empty array and is replaced wholesale when a response arrives.
     */
    private JSONArray data = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        record_list = view.findViewById(R.id.fragment_online_record_list);
        record_list.setOnItemClickListener(this);
        String appId = HtLoginSdk.getInstance().getSharedPreferencesForAppId(getActivity()).getString("appId", "");
        SharedPreferences sharedPreferences = HtLoginSdk.getInstance().getSharedPreferences(getActivity());
        // Missing preferences fall back to empty strings, so the request is still sent with a
        // blank token or zone.
        String url = String.format("https://qa.support.example/%s/topic/list?token=%s&zone=%s", appId,
                sharedPreferences.getString("loginToken", ""), sharedPreferences.getString("coo_server", ""));
        NetWorkUtils.getResult(url, new NetWorkUtils.ProblemCallbackResult() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSON.parseObject(result);
                // A null parse result, a nonzero code or a destroyed view all leave the list
                // unchanged.
                if (json != null && json.getIntValue("code") == 0 && record_list != null) {
                    data = json.getJSONArray("data");
                    // JSONArray is a List, so it can back CommonAdapter directly; a missing data
                    // array gives a null list, which the adapter shows as empty.
                    record_list.setAdapter(new CommonAdapter(getActivity(), R.layout.item_online_record_list, data) {
                        @Override
                        protected void convert(ViewHolder viewHolder, Object item, int position) {
                            viewHolder.setText(R.id.item_online_record_list_title, data.getJSONObject(position).getString("title"));
                            viewHolder.setText(R.id.item_online_record_list_date, data.getJSONObject(position).getString("createdTime"));
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(TAG, "error" + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "cancel" + e.getMessage());
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "finish");
            }
        }, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
        // The tapped row's position indexes the same array the adapter shows, and its id string is
        // passed as the "id" extra.
        intent.putExtra("id", data.getJSONObject(position).getString("id"));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference marks the view as gone, so the response callback skips setting an
        // adapter.
        record_list = null;
        super.onDestroyView();
    }
}
