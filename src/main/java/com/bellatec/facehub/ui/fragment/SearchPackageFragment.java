/*
 * Searches packages by keyword through FacehubApi directly and shows them in a list with a
 * LastItemView footer whose item type is switched as loading proceeds. search clears the list,
 * builds the views and footer on first use, resets page to 0 and calls refresh. The scroll
 * listener raises page by one and calls refresh again when the user scrolls down to the last item.
 * Each response is appended and its cover images downloaded, and when the list is still empty a
 * fetch of ten random packages is shown under the not-found view. isLoading and isNotFound gate
 * load-more so no further page is requested while one is pending or while suggestions are shown.
 */
package com.bellatec.facehub.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.PackageListAdapter;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.LastItemView;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.ArrayList;

public class SearchPackageFragment extends BaseFragment{

    private RecyclerView mRecyclerView;
    private ArrayList<Package> mPackages = new ArrayList<>();
    private PackageListAdapter mPackageAdapter = new PackageListAdapter(mPackages);
    private LastItemView mLastItemView;
    private String tag;
    /**
     * Zero-based page index sent with each request; reset by search and raised by one for each
     * load-more.
     */
    private int page = 0;
    /**
     * Page size. A response with fewer than hit items marks the end: with 23 matches, pages 0 and
     * 1 return 10 each, page 2 returns 3, and the footer switches to type 2.
     */
    private int hit = 10;
    /**
     * Set when a load-more is scheduled and cleared by either response callback; onError uses it
     * to tell a load-more apart from a fresh search.
     */
    private boolean isLoading;
    private CollectDrawer mCollectDrawer;
    private View notFound;
    /**
     * True while the not-found fallback is shown, which stops scrolling from asking for more pages
     * of a search that had no results.
     */
    private boolean isNotFound;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_search_package,null);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.search_package_recyclerview);
        notFound = v.findViewById(R.id.search_404);
        return v;
    }

    @Override
    public void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mPackageAdapter);
    }

    @Override
    public void initListener() {
        mPackageAdapter.setLastItem(mLastItemView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Direction of the last onScrolled call, kept between callbacks so that reaching the
            // idle state by scrolling up does not load more.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                // 当不滚动时
                if (newState == 0) {
                    // 获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast
                            && !isLoading && !isNotFound) {
                        //加载更多功能的代码
                        isLoading = true;
                        // The request runs one second after the list settles; isLoading is already
                        // true, so further idle events within that second schedule nothing more.
                        ViewUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = true;
                                SearchPackageFragment.this.page++;
                                refresh();
                            }
                        }, 1000);


                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dy>0 为滚动方向为向下
                if (dy > 0) {
                    // 大于0表示正在向下滚动
                    isSlidingToLast = true;

                } else {
                    // 小于等于0 表示停止或向上滚动
                    isSlidingToLast = false;
                }
            }
        });
    }

    public void search(String keyword) {

        // Drops the previous keyword's packages and redraws before any new page is requested.
        mPackageAdapter.mPackages.clear();
        mPackageAdapter.notifyDataSetChanged();
        // Builds its own views and footer the first time search is called; later searches reuse
        // them. A new keyword starts again from the first page.
        if (mLastItemView == null) {

            View view = LayoutInflater.from(FacehubApi.getContext()).inflate(R.layout.fragment_search_package, null);
            notFound = view.findViewById(R.id.search_404);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.search_package_recyclerview);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mLastItemView = (LastItemView) LayoutInflater.from(FacehubApi.getContext()).inflate(R.layout.last_item, mRecyclerView, false);
            mPackageAdapter.setLastItem(mLastItemView);
            mPackageAdapter.setCollectDrawer(mCollectDrawer);

        }

        this.tag = keyword;
        page = 0;
        refresh();

    }

    public void refresh() {

        // 没联网时先标记为加载失败，随后切换为加载中
        if (UtilMethods.checkNet()) mLastItemView.setItemType(3);
        mLastItemView.setItemType(1);

        FacehubApi.getApi().getPackageApi().search(page, hit, tag, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                isLoading = false;
                ArrayList<Package> tmp = (ArrayList<Package>) response;

                // 如果数据少于hit表示这是最后一页
                if (tmp.size() < hit) mLastItemView.setItemType(2);
                mPackageAdapter.addDatas(tmp);

                // Checks the adapter's whole list, not just this response, so only a search whose
                // first page is empty triggers the fallback; a later short page just leaves the
                // footer at type 2.
                if (mPackageAdapter.mPackages.size() == 0) {
                    isNotFound = true;
                    notFound.setVisibility(View.VISIBLE);
                    // Ten random packages are appended as suggestions and the footer is set to
                    // type 4; their covers are downloaded in this nested handler because the
                    // download below only sees the empty search page.
                    FacehubApi.getApi().getPackageApi().getRandom(10, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            ArrayList<Package> tmp = (ArrayList<Package>) response;
                            mPackageAdapter.addDatas(tmp);
                            mLastItemView.setItemType(4);
                            downloadPackages(tmp);
                        }

                        @Override
                        public void onError(Exception e) {
                            LogEx.fastLog("@@ random error:");
                        }
                    });
                } else {
                    isNotFound = false;
                    notFound.setVisibility(View.GONE);
                }


                // 下载
                downloadPackages(tmp);
            }

            @Override
            public void onError(Exception e) {
                // Only a load-more advanced page, so only then is it stepped back; a failed fresh
                // search keeps page 0, and the footer goes to type 3 in both cases.
                if (isLoading) page--;
                isLoading = false;
                mLastItemView.setItemType(3);

            }
        });
    }

    public void downloadPackages(ArrayList<Package> packages){
        for (int i = 0; i < packages.size(); i++) {
            // The cover emoticon of each package gets its medium and full URLs copied into those
            // size slots, and then the full-size file is fetched; each success redraws the whole
            // adapter, and a failure changes nothing.
            Package.Emoticon e = packages.get(i).cover_detail;
            e.setFileUrl(Emoticon.Size.MEDIUM, e.medium_url);
            e.setFileUrl(Emoticon.Size.FULL, e.full_url);
            FacehubApi.getApi().getPackageApi().download(e, Emoticon.Size.FULL, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    mPackageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    public void setCollectDrawer(CollectDrawer collectDrawer) {
        mCollectDrawer = collectDrawer;

    }
}
