/* Stand-in for pdfium-android's PdfDocument, whose native library can't run on this JVM host: an
 * open document, parsed and rendered with PDFBox by PdfiumCore. Meta and Bookmark carry nothing:
 * the viewer only hands them on and nothing in the app reads them. */
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument doc;

    PdfDocument(PDDocument doc) {
        this.doc = doc;
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    /** A link area of a page, in page units (origin bottom left): its target page or address. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
