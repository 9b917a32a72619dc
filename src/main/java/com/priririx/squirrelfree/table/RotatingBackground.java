/*
 * Draws a side-scrolling landscape: a sky gradient, a ground gradient, two cloud layers, three
 * grass strips and four trees, each moving left at its own speed to give depth. Resize must run
 * first. It decodes and scales the drawable resources, lays out every layer's Rect, builds both
 * gradients and then sets ready. Update shifts those Rects by one frame, wrapping tiled layers and
 * sending trees back past the right edge, and Render paints them back to front. Both do nothing
 * until ready, and Destroy drops the bitmaps so the next Resize reloads them.
 */
package com.priririx.squirrelfree.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.priririx.squirrelfree.helpers.GameSettings;

public class RotatingBackground
{
    /**
     * Reference view width for the tree art. Trees are scaled by view width divided by this, so an
     * 800-pixel view draws them at decoded size and a 1600-pixel view doubles them.
     */
    private static final float BASE_WIDTH         = 800f;
    /**
     * Fraction of the view height on which the middle grass strip is centred. The other strips,
     * the trees and both gradients are placed relative to that strip.
     */
    private static final float ALIGNMENT_PERCENT  = 0.70f;

    /**
     * Area given to Resize. Its width drives every scale factor, every wrap test and how far trees
     * are sent back.
     */
    public  Rect     rect  = new Rect();

    private GameSettings settings;
    private Resources    resources;

    /**
     * Set only at the end of Resize and cleared by Destroy. Update and Render return early while
     * it is false, so neither reads a bitmap or gradient before Resize has built it.
     */
    private boolean  ready = false;

    /* Positions of the scaled images, set on resize and moved on update */
	private Rect     render_clouds_1     = new Rect();
	private Rect     render_clouds_2     = new Rect();
    /**
     * Each _2 Rect is a second copy of a tiled layer, kept one tile width to the right of its
     * partner, so the pair still covers the view while the first tile slides off.
     */
    private Rect     render_clouds_1_2   = new Rect();
    private Rect     render_clouds_2_2   = new Rect();

    private Rect     render_grass_1      = new Rect();
    private Rect     render_grass_2      = new Rect();
    private Rect     render_grass_3      = new Rect();
    private Rect     render_grass_1_2    = new Rect();
    private Rect     render_grass_2_2    = new Rect();
    private Rect     render_grass_3_2    = new Rect();

	private Rect     render_tree_1       = new Rect();
	private Rect     render_tree_2       = new Rect();
	private Rect     render_tree_3       = new Rect();
	private Rect     render_tree_4       = new Rect();

    /**
     * Built by Resize and reloaded only when null or recycled. A later Resize with a new size
     * therefore keeps the earlier scale unless Destroy ran first.
     */
    private Bitmap   palette_clouds1     = null;
    private Bitmap   palette_clouds2     = null;
    private Bitmap   palette_grass1      = null;
    private Bitmap   palette_grass2      = null;
    private Bitmap   palette_grass3      = null;
    private Bitmap   palette_tree1       = null;
    private Bitmap   palette_tree2       = null;
    private Bitmap   palette_tree3       = null;
    private Bitmap   palette_tree4       = null;
    
    /* Moves the farthest grass layer only every third update */
    private int      render_grass_delay  = 0;

    private Paint    render_paint        = new Paint();

    /**
     * Scratch values reused by Resize and Update instead of locals. Only t_percent is read across
     * steps of Resize, and none of them carries meaning between calls.
     */
    private int[]      t_colors;
    private int        t_int       = 0;
    private int        t_width     = 0;
    private int        t_height    = 0;
    private float      t_percent   = 0;
    private Bitmap     t_bitmap    = null;
    private GradientDrawable   sky;
    private GradientDrawable   ground;


    public RotatingBackground (final GameSettings set_settings, final Resources set_resources)
    {
        settings  = set_settings;
        resources = set_resources;

    	render_paint.setColor( Color.RED );
    	render_paint.setFilterBitmap( true );
    }

    /**
     * The order inside matters. Bitmaps are scaled first, then grass2 is placed and grass3 and
     * grass1 are hung off it. Next the trees are stood on grass2's bottom edge, and finally the
     * gradients are bounded by the grass strips.
     */
    public void Resize ( int x, int y, int x2, int y2 )
    {
        rect.set( x, y, x2, y2 );
        // Tree scale; for example, a width of 1200 gives 1.5.
        t_percent = (float) rect.width() / BASE_WIDTH;

        t_width = rect.width() - ( rect.width() / 2 );
        t_height = 0;



        if ( palette_clouds1 == null || palette_clouds1.isRecycled() || palette_clouds2 == null || palette_clouds2.isRecycled() )
        {
            t_int = resources.getIdentifier( "rotatingbackground_palette_clouds" , "drawable", "com.priririx.squirrelfree" );
            t_bitmap = BitmapFactory.decodeResource( resources, t_int );

            // Keeps the image's aspect ratio at the view width, so a 400×100 image on an 800-wide
            // view becomes 800×200.
            t_height = (int) ( t_bitmap.getHeight() * ( (float) rect.width() / (float) t_bitmap.getWidth() ) );
            palette_clouds1 = Bitmap.createScaledBitmap( t_bitmap, rect.width(), t_height, true );

            // Same decode, scaled to four view widths with the same aspect ratio, so this layer
            // repeats far less often as it scrolls.
            t_height = (int) ( t_bitmap.getHeight() * ( rect.width() * 4.0f / (float) t_bitmap.getWidth() ) );
            palette_clouds2 = Bitmap.createScaledBitmap( t_bitmap, rect.width() * 4, t_height, true );
        }

        if ( palette_grass1 == null || palette_grass1.isRecycled() )
        {
            t_int = resources.getIdentifier( "rotatingbackground_palette_grass1" , "drawable", "com.priririx.squirrelfree" );
            t_bitmap = BitmapFactory.decodeResource( resources, t_int );

            t_height = (int) ( t_bitmap.getHeight() * ( (float) rect.width() / (float) t_bitmap.getWidth() ) );
            palette_grass1 = Bitmap.createScaledBitmap( t_bitmap, rect.width(), t_height, true );
        }

        if ( palette_grass2 == null || palette_grass2.isRecycled() )
        {
            t_int = resources.getIdentifier( "rotatingbackground_palette_grass2" , "drawable", "com.priririx.squirrelfree" );
            t_bitmap = BitmapFactory.decodeResource( resources, t_int );

            t_height = (int) ( t_bitmap.getHeight() * ( (float) rect.width() / (float) t_bitmap.getWidth() ) );
            palette_grass2 = Bitmap.createScaledBitmap( t_bitmap, rect.width(), t_height, true );
        }

        if ( palette_grass3 == null || palette_grass3.isRecycled() )
        {
            t_int = resources.getIdentifier( "rotatingbackground_palette_grass3" , "drawable", "com.priririx.squirrelfree" );
            t_bitmap = BitmapFactory.decodeResource( resources, t_int );

            t_height = (int) ( t_bitmap.getHeight() * ( (float) rect.width() / (float) t_bitmap.getWidth() ) );
            palette_grass3 = Bitmap.createScaledBitmap( t_bitmap, rect.width(), t_height, true );
        }

        if ( palette_tree1 == null || palette_tree1.isRecycled() )
        {
            t_int = resources.getIdentifier( "rotatingbackground_palette_tree1" , "drawable", "com.priririx.squirrelfree" );
            t_bitmap = BitmapFactory.decodeResource( resources, t_int );

            // Trees scale by t_percent instead of being fitted to the view width, so their size
            // relative to the view is the same on any screen width.
            t_width = (int) ( t_bitmap.getWidth() * t_percent );
            t_height = (int) ( t_bitmap.getHeight() * t_percent );
            palette_tree1 = Bitmap.createScaledBitmap( t_bitmap, t_width, t_height, true );
        }

        if ( palette_tree2 == null || palette_tree2.isRecycled() )
        {
            t_int = resources.getIdentifier( "rotatingbackground_palette_tree2" , "drawable", "com.priririx.squirrelfree" );
            t_bitmap = BitmapFactory.decodeResource( resources, t_int );

            t_width = (int) ( t_bitmap.getWidth() * t_percent );
            t_height = (int) ( t_bitmap.getHeight() * t_percent );
            palette_tree2 = Bitmap.createScaledBitmap( t_bitmap, t_width, t_height, true );
        }

        if ( palette_tree3 == null || palette_tree3.isRecycled() )
        {
            t_int = resources.getIdentifier( "rotatingbackground_palette_tree3" , "drawable", "com.priririx.squirrelfree" );
            t_bitmap = BitmapFactory.decodeResource( resources, t_int );

            t_width = (int) ( t_bitmap.getWidth() * t_percent );
            t_height = (int) ( t_bitmap.getHeight() * t_percent );
            palette_tree3 = Bitmap.createScaledBitmap( t_bitmap, t_width, t_height, true );
        }

        if ( palette_tree4 == null || palette_tree4.isRecycled() )
        {
            t_int = resources.getIdentifier( "rotatingbackground_palette_tree4" , "drawable", "com.priririx.squirrelfree" );
            t_bitmap = BitmapFactory.decodeResource( resources, t_int );

            t_width = (int) ( t_bitmap.getWidth() * t_percent );
            t_height = (int) ( t_bitmap.getHeight() * t_percent );
            palette_tree4 = Bitmap.createScaledBitmap( t_bitmap, t_width, t_height, true );
        }

        // At a scale of 1 the last tree is the decoded bitmap itself, so that one is kept.
        if ( t_bitmap != null && t_bitmap != palette_tree4 )
        {
            t_bitmap.recycle();
        }
        t_bitmap = null;

        // Each layer Rect starts at the origin with its bitmap's size, and the offsets below move
        // it into place.
        render_clouds_1.set( 0, 0, palette_clouds1.getWidth(), palette_clouds1.getHeight() );
        render_clouds_2.set( 0, 0, palette_clouds2.getWidth(), palette_clouds2.getHeight() );

        render_grass_1.set( 0, 0, palette_grass1.getWidth(), palette_grass1.getHeight() );
        render_grass_2.set( 0, 0, palette_grass2.getWidth(), palette_grass2.getHeight() );
        render_grass_3.set( 0, 0, palette_grass3.getWidth(), palette_grass3.getHeight() );
        
        // Centres grass2 on the alignment line. With a view height of 1000 and a strip height of
        // 200, top = 700 - 100 = 600.
        t_height = (int) ( ( rect.height() * ALIGNMENT_PERCENT ) - ( render_grass_2.height() / 2 ) );
        render_grass_2.offset( 0, t_height );

        // grass3 sits directly above grass2, with its bottom on grass2's top edge.
        render_grass_3.offset( 0, render_grass_2.top - render_grass_3.height() );

        // grass1 is bottom-aligned with grass2. Render draws grass1 after grass2, so it is in
        // front where they overlap.
        render_grass_1.offset( 0, render_grass_2.bottom - render_grass_1.height() );

        render_grass_1_2.set( render_grass_1 );
        render_grass_1_2.offset( render_grass_1.width(), 0 );

        render_grass_2_2.set( render_grass_2 );
        render_grass_2_2.offset( render_grass_2.width(), 0 );

        render_grass_3_2.set( render_grass_3 );
        render_grass_3_2.offset( render_grass_3.width(), 0 );

        render_clouds_1_2.set( render_clouds_1 );
        render_clouds_1_2.offset( render_clouds_1.width(), 0 );

        render_clouds_2_2.set( render_clouds_2 );
        render_clouds_2_2.offset( render_clouds_2.width(), 0 );

        render_tree_1.set( 0, 0, palette_tree1.getWidth(), palette_tree1.getHeight() );
        render_tree_2.set( 0, 0, palette_tree2.getWidth(), palette_tree2.getHeight() );
        render_tree_3.set( render_tree_1 );
        render_tree_4.set( render_tree_2 );

        // Offset the trees along the ground
        t_height = render_grass_2.bottom - render_tree_1.height();
        // Each tree starts at a random x in [0, view width), with its bottom on grass2's bottom
        // edge.
        t_width = settings.random.nextInt( rect.width() );
        render_tree_1.offset( t_width, t_height );

        t_height = render_grass_2.bottom - render_tree_2.height();
        t_width = settings.random.nextInt( rect.width() );
        render_tree_2.offset( t_width, t_height );

        t_height = render_grass_2.bottom - render_tree_3.height();
        t_width = settings.random.nextInt( rect.width() );
        render_tree_3.offset( t_width, t_height );

        t_height = render_grass_2.bottom - render_tree_4.height();
        t_width = settings.random.nextInt( rect.width() );
        render_tree_4.offset( t_width, t_height );

        // Stagger the trees downwards towards the bottom of the view
        t_height = ( rect.bottom - render_tree_1.bottom ) / 5;
        render_tree_1.offset( 0, t_height );
        render_tree_2.offset( 0, t_height * 2 );
        render_tree_3.offset( 0, t_height * 3 );
        render_tree_4.offset( 0, t_height * 4 );

        // Build the sky background
        t_colors = new int[2];
        t_colors[0] = settings.palette_color_title_sky_light;
        t_colors[1] = settings.palette_color_title_sky_dark;
        sky = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, t_colors );
        // The sky runs from the view top down to grass3's top, so no gap shows above the highest
        // strip.
        sky.setBounds( rect.left, rect.top, rect.right, render_grass_3.top );

        // Build the ground background
        t_colors = new int[2];
        t_colors[0] = settings.palette_color_title_grass_dark;
        t_colors[1] = settings.palette_color_title_grass_light;
        ground = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, t_colors );
        // The ground starts at grass2's bottom, which grass1 shares, so it begins right under the
        // grass strips.
        ground.setBounds( rect.left, render_grass_2.bottom, rect.right, rect.bottom );

        ready = true;
    }

    /**
     * Advances one frame. Per call, the clouds move 1 and 2 pixels, the grass strips move 2 and 1
     * pixels plus one pixel every third call, and the trees move 2, 3, 3 and 4 pixels. The faster
     * layers read as nearer.
     */
    public void Update ()
    {
    	if ( !ready ) { return; }

        sky.setDither( true );
        ground.setDither( true );

    	render_clouds_1.offset( -1, 0 );
        // Wrap example: an 800-wide tile whose right edge reaches -1 spans -801 to -1. It moves by
        // 800 to span -1 to 799, and its partner is rebuilt at 799, so the view stays covered.
        if ( render_clouds_1.right < rect.left )
        {
            render_clouds_1.offset( render_clouds_1.width(), 0 );
        }

        render_clouds_1_2.set( render_clouds_1 );
        render_clouds_1_2.offset( render_clouds_1.width(), 0 );


        render_clouds_2.offset( -2, 0 );
        if ( render_clouds_2.right < rect.left )
        {
            render_clouds_2.offset( render_clouds_2.width(), 0 );
        }

        render_clouds_2_2.set( render_clouds_2 );
        render_clouds_2_2.offset( render_clouds_2.width(), 0 );


        render_grass_1.offset( -2, 0 );
        if ( render_grass_1.right < rect.left )
        {
        	render_grass_1.offset( render_grass_1.width(), 0 );
        }

        render_grass_1_2.set( render_grass_1 );
        render_grass_1_2.offset( render_grass_1_2.width(), 0 );


        render_grass_2.offset( -1, 0 );
        if ( render_grass_2.right < rect.left )
        {
        	render_grass_2.offset( render_grass_2.width(), 0 );
        }

        render_grass_2_2.set( render_grass_2 );
        render_grass_2_2.offset( render_grass_2_2.width(), 0 );


        // The counter runs 1, 2, then 3 back to 0, so grass3 moves one pixel every third call and
        // is the slowest layer.
        render_grass_delay = render_grass_delay + 1;
        if ( render_grass_delay == 3 )
        {
            render_grass_delay = 0;

            render_grass_3.offset( -1, 0 );
            if ( render_grass_3.right < rect.left )
            {
                render_grass_3.offset( render_grass_3.width(), 0 );
            }

            render_grass_3_2.set( render_grass_3 );
            render_grass_3_2.offset( render_grass_3_2.width(), 0 );
        }


        render_tree_1.offset( -2, 0 );
        if ( render_tree_1.right < rect.left )
        {
            // A tree that has left the view moves right by its width, plus the view width, plus a
            // random amount below the view width. With an 800-wide view, a 100-wide tree with its
            // right edge at -1 lands at left 799 + r. It re-enters from just past the right edge
            // or later, at uneven gaps.
            t_int = render_tree_1.width() + rect.width() + ( settings.random.nextInt( rect.width() ) );
          	render_tree_1.offset( t_int, 0 );
        }

        render_tree_2.offset( -3, 0 );
        if ( render_tree_2.right < rect.left )
        {
            t_int = render_tree_2.width() + rect.width() + ( settings.random.nextInt( rect.width() ) );
          	render_tree_2.offset( t_int, 0 );
        }

        render_tree_3.offset( -3, 0 );
        if ( render_tree_3.right < rect.left )
        {
            t_int = render_tree_3.width() + rect.width() + ( settings.random.nextInt( rect.width() ) );
          	render_tree_3.offset( t_int, 0 );
        }

        render_tree_4.offset( -4, 0 );
        if ( render_tree_4.right < rect.left )
        {
            t_int = render_tree_4.width() + rect.width() + ( settings.random.nextInt( rect.width() ) );
          	render_tree_4.offset( t_int, 0 );
        }
    }

    /**
     * Paints back to front: the gradients, then the clouds, then grass3, grass2 and grass1, then
     * the trees. For each tiled layer the partner tile is drawn before its main tile. Bitmaps are
     * drawn at stored size at each Rect's top-left corner.
     */
    public void Render ( Canvas canvas )
    {
    	if ( !ready ) { return; }

        sky.draw( canvas );
        ground.draw( canvas );

        canvas.drawBitmap( palette_clouds1, render_clouds_1.left, render_clouds_1.top, render_paint );
        canvas.drawBitmap( palette_clouds1, render_clouds_1_2.left, render_clouds_1_2.top, render_paint );

        canvas.drawBitmap( palette_clouds2, render_clouds_2.left, render_clouds_2.top, render_paint );
        canvas.drawBitmap( palette_clouds2, render_clouds_2_2.left, render_clouds_2_2.top, render_paint );


        canvas.drawBitmap( palette_grass3, render_grass_3_2.left, render_grass_3_2.top, render_paint );
        canvas.drawBitmap( palette_grass3, render_grass_3.left, render_grass_3.top, render_paint );

        canvas.drawBitmap( palette_grass2, render_grass_2_2.left, render_grass_2_2.top, render_paint );
        canvas.drawBitmap( palette_grass2, render_grass_2.left, render_grass_2.top, render_paint );

        canvas.drawBitmap( palette_grass1, render_grass_1_2.left, render_grass_1_2.top, render_paint );
        canvas.drawBitmap( palette_grass1, render_grass_1.left, render_grass_1.top, render_paint );


        canvas.drawBitmap( palette_tree1, render_tree_1.left, render_tree_1.top, render_paint );
        canvas.drawBitmap( palette_tree2, render_tree_2.left, render_tree_2.top, render_paint );
        canvas.drawBitmap( palette_tree3, render_tree_3.left, render_tree_3.top, render_paint );
        canvas.drawBitmap( palette_tree4, render_tree_4.left, render_tree_4.top, render_paint );
    }

    /**
     * Clears ready first so Update and Render stop, then nulls every bitmap and gradient. With the
     * bitmaps null, the next Resize decodes and scales them again at its size.
     */
    public void Destroy ()
    {
    	ready = false;

        palette_clouds1 = null;
        palette_clouds2 = null;
        
        palette_grass1 = null;
        palette_grass2 = null;
        palette_grass3 = null;
        
        palette_tree1 = null;
        palette_tree2 = null;
        palette_tree3 = null;
        palette_tree4 = null;

        sky = null;
        ground = null;
    }
}
