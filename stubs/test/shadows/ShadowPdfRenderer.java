/*
 * Counts the pages and takes their sizes from each MediaBox that the constructor reads in the
 * document; rendering only paints white.
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Android's PDF renderer, whose native side Robolectric lacks: one page per MediaBox, rendered white.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)\\s*\\]");

    @RealObject
    private PdfRenderer renderer;

    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        String document = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher box = MEDIA_BOX.matcher(document);
        while (box.find()) {
            sizes.add(new int[] {Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2))});
        }
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    /**
     * An index past the last page throws IndexOutOfBoundsException here, unlike Android, which
     * throws IllegalArgumentException.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
        ShadowPage shadow = Shadow.extract(page);
        shadow.size = sizes.get(index);
        return page;
    }

    /**
     * Does nothing, unlike Android, whose close also closes the file descriptor.
     */
    @Implementation
    protected void close() {
    }

    /**
     * Stand-in for a page of the document: its size, rendered white.
     */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
