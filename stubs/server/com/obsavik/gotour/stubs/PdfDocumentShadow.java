/*
 * Pages are kept as white-filled raster bitmaps under a document id from a counter, so text and
 * shapes reach the written PDF only as quality-90 JPEG pictures, whereas Android's engine records
 * each page as vector drawing.
 */
package com.obsavik.gotour.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's PDF engine (PdfDocument's native part), which Robolectric does not have
 * in any graphics mode. Registered for every run through robolectric.properties (shadows=) and
 * needs NATIVE graphics (-Drobolectric.graphicsMode=NATIVE in surefire's argLine): each page is a
 * real raster Canvas over a Bitmap, and writeTo emits a minimal PDF with one JPEG image per page.
 */
@Implements(PdfDocument.class)
public class PdfDocumentShadow {
    private static long nextId = 1;
    private static final Map<Long, List<Bitmap>> pages = new HashMap<>();
    private static final Map<Long, Bitmap> current = new HashMap<>();
    private static Bitmap starting;

    @Implementation protected long nativeCreateDocument() {
        long id = nextId++; pages.put(id, new ArrayList<>()); return id;
    }

    /**
     * The content rectangle l, t, r, b is ignored in this stub: drawing starts at the page's
     * corner and is not clipped, unlike Android, which offsets the page's drawing to that
     * rectangle and clips it there.
     */
    @Implementation protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        current.put(doc, bmp);
        long bitmapHandle = bmp.getNativeInstance();
        // native SkCanvas over the bitmap, owned (and freed on finishPage) by the PdfCanvas
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
                ClassParameter.from(long.class, bitmapHandle));
    }

    @Implementation protected void nativeFinishPage(long doc) { pages.get(doc).add(current.remove(doc)); }

    @Implementation protected void nativeClose(long doc) { pages.remove(doc); current.remove(doc); }

    @Implementation protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
        List<Bitmap> ps = pages.get(doc);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int n = ps.size();
        w(pdf, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        offsets.add(pdf.size()); w(pdf, "1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(3 + 3 * i).append(" 0 R ");
        offsets.add(pdf.size()); w(pdf, "2 0 obj<</Type/Pages/Kids[" + kids + "]/Count " + n + ">>endobj\n");
        for (int i = 0; i < n; i++) {
            Bitmap bmp = ps.get(i); int pw = bmp.getWidth(), ph = bmp.getHeight();
            int page = 3 + 3 * i, content = page + 1, image = page + 2;
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
            String cs = "q " + pw + " 0 0 " + ph + " 0 0 cm /Im0 Do Q";
            offsets.add(pdf.size());
            w(pdf, page + " 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + pw + " " + ph + "]/Resources<</XObject<</Im0 "
                    + image + " 0 R>>>>/Contents " + content + " 0 R>>endobj\n");
            offsets.add(pdf.size());
            w(pdf, content + " 0 obj<</Length " + cs.length() + ">>stream\n" + cs + "\nendstream endobj\n");
            offsets.add(pdf.size());
            w(pdf, image + " 0 obj<</Type/XObject/Subtype/Image/Width " + pw + "/Height " + ph
                    + "/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/DCTDecode/Length " + jpg.size() + ">>stream\n");
            jpg.writeTo(pdf); w(pdf, "\nendstream endobj\n");
        }
        int xref = pdf.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) x.append(String.format("%010d 00000 n \n", o));
        x.append("trailer<</Size ").append(offsets.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        w(pdf, x.toString());
        pdf.writeTo(out);
    }

    private static void w(ByteArrayOutputStream o, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1); o.write(b, 0, b.length);
    }
}
