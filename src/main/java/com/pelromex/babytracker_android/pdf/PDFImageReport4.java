/*
 * Lays out image reports in two columns per page: a light grey divider splits each page, content
 * fills the left column top to bottom, then the right column, then a new page. The base cursor
 * logic is overridden so requireRectForHeight returns rects inside the active column, and currentY
 * counts from that column's top. A helper decodes an image file and draws it scaled to column
 * width at the cursor.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;

public class PDFImageReport4 extends PDFReport4 {
    /**
     * False while filling the left column; startNewPage sets it back to false.
     */
    private boolean onRightColumn = false;
    public PDFImageReport4(Context context) {
        super(context);
    }

    @Override
    protected void startNewPage() {
        super.startNewPage();

        RectF contentRect = this.getContentRect();
        // After the base creates the page, a vertical divider is drawn at the horizontal centre,
        // inset 8 points at top and bottom.
        drawLine(this.currentPage.getCanvas(), Color.LTGRAY, contentRect.left + (contentRect.width()/2), contentRect.top+8, contentRect.left + (contentRect.width()/2), contentRect.bottom-8, this.thinLineWidth);
        onRightColumn = false;
    }

    @Override
    protected RectF requireRectForHeight(float lastRequiredHeight) {
        // Both columns span content height minus 16, so the left column's height serves as the
        // overflow limit for either column.
        if(this.currentY + lastRequiredHeight > this.getLeftContentRect().height()){
            // An overflow in the right column starts a new page; an overflow in the left column
            // moves the cursor to the top of the right column instead.
            if(this.onRightColumn){
               this.startNewPage();
            } else {
                this.currentY = 0;
                this.lastRequiredHeight = 0;
                this.onRightColumn = true;
            }
        }
        // Kept for the following commitRect, which advances the cursor past this block.
        this.lastRequiredHeight = lastRequiredHeight;


        if(this.onRightColumn){
            RectF baseRect = this.getRightContentRect();

            return new RectF(baseRect.left, baseRect.top + this.currentY, baseRect.right, baseRect.top + this.currentY + this.lastRequiredHeight);
        } else {

            RectF baseRect = getLeftContentRect();

            return new RectF(baseRect.left, baseRect.top + this.currentY, baseRect.right, baseRect.top + this.currentY + this.lastRequiredHeight);
        }
    }

    public RectF getLeftContentRect(){
        RectF contentRect = this.getContentRect();

        // Leaves a 16-point gutter around the divider; e.g. content from 40 to 540 gives a left
        // column 40..282 and a right column 298..540.
        return new RectF(contentRect.left, contentRect.top + 8, contentRect.left + (contentRect.width() / 2) - 8, contentRect.bottom - 8);
    }

    public RectF getRightContentRect(){
        RectF contentRect = this.getContentRect();
        return new RectF(contentRect.left + (contentRect.width() / 2) + 8, contentRect.top + 8, contentRect.right, contentRect.bottom - 8);
    }

    protected void drawImageOnCurrentPosition(File image){
        // Missing, non-file, undecodable or zero-sized images are skipped without reserving any
        // space.
        if(image == null || !image.exists() || !image.isFile()){
            return;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap thumbnail = BitmapFactory.decodeFile(image.getPath(), opt);
        if(thumbnail == null){
            return;
        }
        int imageWidth = thumbnail.getWidth();
        int imageHeight = thumbnail.getHeight();
        if(imageWidth == 0 || imageHeight == 0){
            return;
        }

        //check how tall the image is at column width
        float imageHeightInViewPort = imageHeight * this.getLeftContentRect().width() / imageWidth;

        //ask for a rect
        RectF rectForImage = this.requireRectForHeight(imageHeightInViewPort);

        //draw the image
        this.currentPage.getCanvas().drawBitmap(thumbnail, null, rectForImage, null);

        // Commits the image height, then adds a further 2 points of spacing below it.
        this.commitRect();

        this.currentY += 2;
    }
}
