/*
 * Immutable ticket that printVoucher builds from the call arguments and toEscPos turns into bytes;
 * there a null feedLines becomes 4 lines and a null raster skips the image block.
 */
package app.printer;

/**
 * One ticket to print. raster and feedLines may be null: no image, and the default feed before
 * the cut.
 */
public final class PrintJob {
    public final String appName;
    public final String title;
    public final String text;
    public final ReceiptRaster raster;
    public final Integer feedLines;

    public PrintJob(String appName, String title, String text, ReceiptRaster raster, Integer feedLines) {
        this.appName = appName;
        this.title = title;
        this.text = text;
        this.raster = raster;
        this.feedLines = feedLines;
    }
}
