/*
 * Shows one section row: a title, a horizontal list of that section's packages, and a more button.
 * Each holder owns a presenter attached at construction. loadData sets the title and button,
 * installs a fresh adapter, then asks the presenter to load the section. Results come back through
 * the SectionMvpView callbacks refresh and notifyDataSetChanged.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.SectionIndexAdapter;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.RecordEventApi;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.presenter.SectionPresenter;
import com.bellatec.facehub.activities.PackageListActivity;
import com.bellatec.facehub.ui.mvpview.SectionMvpView;
import com.bellatec.facehub.ui.view.HorizontalListView;

import java.util.List;

public class SectionViewHolder extends RecyclerView.ViewHolder implements SectionMvpView {
    private SectionIndexAdapter mAdapter;
    private SectionPresenter mPresenter;

    private TextView mTvTagName;
    private HorizontalListView mHlv;
    private FrameLayout mMoreBtn;

    public SectionViewHolder(View itemView) {
        super(itemView);
        mTvTagName = (TextView) itemView.findViewById(R.id.tag_name);
        mHlv = (HorizontalListView) itemView.findViewById(R.id.section_index);
        mMoreBtn = (FrameLayout) itemView.findViewById(R.id.more_btn);
        mPresenter=new SectionPresenter();
        mPresenter.attachView(this);
    }

    /**
     * Clicking more first records a P3 event for the section, then opens the package list for it,
     * passing the section under the extra key "section".
     */
    private void initListener(final String section) {
        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.P3, section));
                Intent intent  =new Intent(FacehubApi.getContext(), PackageListActivity.class);
                intent.putExtra("section", section);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FacehubApi.getContext().startActivity(intent);
            }
        });
    }

    public void loadData(String section, boolean needAuthor) {
        mTvTagName.setText(section);
        initListener(section);
        // A new adapter on each bind keeps packages from a previously bound section out of a
        // recycled row. It must exist before loadList, because refresh and notifyDataSetChanged
        // write to mAdapter, which is null until the first loadData.
        mAdapter = new SectionIndexAdapter(needAuthor);
        mHlv.setAdapter(mAdapter);
        mPresenter.loadList(section);
    }

    /**
     * The loading, error, empty and network-error callbacks are left empty, so the row shows no
     * state for them.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(View.OnClickListener onClickListener) {

    }

    @Override
    public void showEmpty(boolean hasData) {

    }

    @Override
    public void showNetError(boolean hasData) {

    }

    @Override
    public void refresh(List<com.bellatec.facehub.models.Package> datas) {
        mAdapter.setData(datas);
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

}
