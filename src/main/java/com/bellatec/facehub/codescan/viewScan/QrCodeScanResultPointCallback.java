/*
 * Forwards each candidate point that ZXing reports during decoding to the scan view, which keeps
 * it under a lock until its next draw.
 */
package com.bellatec.facehub.codescan.viewScan;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public class QrCodeScanResultPointCallback implements ResultPointCallback{
    private final QrCodeScanView viewfinderView;
    public QrCodeScanResultPointCallback(QrCodeScanView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
	public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
