/*
 * Shows the user's lists in a RecyclerView where they can be reordered by dragging, and lets a new
 * list be created. EditListAdapter works on FacehubApi.getApi().getLists() and receives drag
 * starts from its rows through onDragStarted. The adapter is registered on the default EventBus
 * for the life of the activity. onCreate must find the views, attach the listeners and build the
 * adapter, in that order, before registering it.
 */
package com.bellatec.facehub.ui.activitiy;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.EditListAdapter;
import com.bellatec.facehub.adapter.helper.SimpleItemTouchHelperCallback;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.dialog.CreateListDialog;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;

import de.greenrobot.event.EventBus;

public class EditListActivity extends BaseActivity implements EditListAdapter.OnDragStartListener, View.OnClickListener {

    private RecyclerView mRecyclerview;
    private ImageView mIvAddlist;
    private View mIvBack;
    private ItemTouchHelper mItemTouchHelper;
    private EditListAdapter mEditListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_list);
        initView();
        initListener();
        initData();
        // mEditListAdapter only exists after initData, so registration has to follow it; onDestroy
        // undoes it.
        EventBus.getDefault().register(mEditListAdapter);
    }

    private void initView() {
        mRecyclerview = (RecyclerView) findViewById(R.id.edit_list_recyclerview);
        mIvAddlist = (ImageView) findViewById(R.id.edit_list_addlist);
        mIvBack = findViewById(R.id.edit_list_back);
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
        mIvAddlist.setOnClickListener(this);
    }

    private void initData() {
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over the list returned by getLists(); the insert notification in
        // onClick relies on that list having grown by one.
        mEditListAdapter = new EditListAdapter(FacehubApi.getApi().getLists(), this);

        mRecyclerview.setAdapter(mEditListAdapter);
        mEditListAdapter.setOnStartDragListener(this);
        // The callback turns drag gestures into calls on the adapter, and attaching the helper
        // turns those gestures on for this RecyclerView.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mEditListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerview);

    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder holder) {
        mItemTouchHelper.startDrag(holder);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener and are told apart by identity.
        if (v == mIvBack) {
            finish();
        } else if (v == mIvAddlist) {
            if (!UtilMethods.checkNet()) {
                RecordOperation.recordEvent(this, "收藏-新建列表-新建");
                CreateListDialog createListDialog = new CreateListDialog();
                createListDialog.setOnListCreated(new ListCreateInterface() {
                    @Override
                    public void onListCreated(List list) {
                        // ListApi has already appended the new list to the shared list, so it is
                        // the last item.
                        mEditListAdapter.notifyItemInserted(mEditListAdapter.getItemCount() - 1);
                    }

                    // A failed creation leaves the list and the adapter unchanged.
                    @Override
                    public void onFail() {

                    }
                });
                createListDialog.show(getSupportFragmentManager(), "create_list");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the default EventBus from holding on to the adapter after this
        // activity is gone.
        EventBus.getDefault().unregister(mEditListAdapter);
    }

}
