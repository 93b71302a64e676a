/*
 * Supplies the fixed page size for every brochure page and the output file in a gotour folder on
 * external storage.
 */
package com.obsavik.gotour.pdf;

import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import com.obsavik.gotour.util2.DebugLog;

import java.io.File;

public class PdfUtils {

    private static final String TAG = PdfUtils.class.getSimpleName();

    private static final String storageDir = Environment.getExternalStorageDirectory()+"/gotour";
    public static PdfDocument.PageInfo createPageInfo(int pageNo) {
        PdfDocument.PageInfo pageInfo;

        // Width 1133 and height 1466 in PDF points; only the page number varies.
        pageInfo = new PdfDocument.PageInfo.
                Builder(1133, 1466, pageNo).create();

        return pageInfo;
    }

    public static File getPdfFile(String fileName) {
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File pdfFile = new File(dir,fileName+".pdf");

        // A leftover file of the same name is deleted, so the new build replaces it.
        if(pdfFile.exists())
            pdfFile.delete();

        DebugLog.logMessage(TAG, "File name : "+pdfFile.getAbsolutePath());

        return pdfFile;
    }
}
