package com.bellatec.facehub.adapter;

import com.bellatec.facehub.models.PackageDetail;

/**
 * The package detail list under the name activities/PackageDetailActivity uses: header, favour and share
 * area, then one SimpleItemViewHolder cell per emoticon, as PackageDetailAdapter lays it out.
 */
public class SimpleRvAdapter extends PackageDetailAdapter {

    /**
     * Adds nothing. Layout and binding all come from PackageDetailAdapter.
     */
    public SimpleRvAdapter(PackageDetail packageDetail) {
        super(packageDetail);
    }
}
