/* Stand-in for pdfium-android's PdfiumCore, whose native library can't run on this JVM host: it
 * parses and renders with PDFBox (pure Java) what the PDF viewer asks for. Page sizes are in pixels
 * at the display's density (72 points an inch); a page region is rendered with java.awt into an
 * image whose pixels are copied into the viewer's Bitmap. The file descriptor given to newDocument
 * is read whole and closed at once. */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return new PdfDocument(Loader.loadPDF(new RandomAccessReadBuffer(in), password == null ? "" : password));
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(Loader.loadPDF(data, password == null ? "" : password));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.doc.getNumberOfPages();
    }

    /** Checks that the page exists (PDFBox reads pages when asked); its index stands for the page. */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            doc.doc.getPage(pageIndex);
        }
        return pageIndex;
    }

    /** The page as shown: its crop box, turned by the page's rotation, in pixels. */
    public Size getPageSize(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            float[] points = shownPoints(doc.doc.getPage(pageIndex));
            return new Size((int) (points[0] * dpi / 72), (int) (points[1] * dpi / 72));
        }
    }

    private static float[] shownPoints(PDPage page) {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? new float[]{box.getWidth(), box.getHeight()} : new float[]{box.getHeight(), box.getWidth()};
    }

    /** Renders the page, drawn at (startX, startY) with size drawSizeX x drawSizeY, into the bitmap
     * (whose area is the region wanted), on white. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(java.awt.Color.WHITE);
        g.clearRect(0, 0, w, h);
        g.translate(startX, startY);
        synchronized (doc) {
            float[] points = shownPoints(doc.doc.getPage(pageIndex));
            PDFRenderer renderer = new PDFRenderer(doc.doc);
            if (!renderAnnot) renderer.setAnnotationsFilter(a -> false);
            try {
                renderer.renderPageToGraphics(pageIndex, g, drawSizeX / points[0], drawSizeY / points[1]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                g.dispose();
            }
        }
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    /** The link areas of a page with their target page (through a destination or a go-to action,
     * named or not) or address. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        synchronized (doc) {
            try {
                for (PDAnnotation a : doc.doc.getPage(pageIndex).getAnnotations()) {
                    if (!(a instanceof PDAnnotationLink)) continue;
                    PDDestination dest = ((PDAnnotationLink) a).getDestination();
                    PDAction action = ((PDAnnotationLink) a).getAction();
                    if (action instanceof PDActionGoTo) dest = ((PDActionGoTo) action).getDestination();
                    if (dest instanceof PDNamedDestination) dest = doc.doc.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
                    int page = dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : -1;
                    PDRectangle r = a.getRectangle();
                    links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY()),
                            page >= 0 ? page : null, action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return links;
    }

    /** Maps a rectangle in page units (origin bottom left of the crop box) to the device, the page
     * being drawn at (startX, startY) with size sizeX x sizeY and turned by the page's rotation plus
     * rotate quarter turns clockwise. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        PDPage page;
        synchronized (doc) {
            page = doc.doc.getPage(pageIndex);
        }
        PDRectangle box = page.getCropBox();
        int turns = (rotate + page.getRotation() / 90) % 4;
        float[] p = {coords.left, coords.top, coords.right, coords.bottom};
        for (int i = 0; i < 4; i += 2) {
            float u = (p[i] - box.getLowerLeftX()) / box.getWidth(), v = (box.getUpperRightY() - p[i + 1]) / box.getHeight();
            float[] t = turns == 1 ? new float[]{1 - v, u} : turns == 2 ? new float[]{1 - u, 1 - v} : turns == 3 ? new float[]{v, 1 - u} : new float[]{u, v};
            p[i] = startX + t[0] * sizeX;
            p[i + 1] = startY + t[1] * sizeY;
        }
        return new RectF(p[0], p[1], p[2], p[3]);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (doc) {
            try {
                doc.doc.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
