/*
 * Draws a one-line bar with the level on the left and the comma-grouped score on the right, sized
 * to the area given to Resize. Settings live in a static field shared by every instance, so the
 * constructor stores them before reading colours from them. Update only rewrites the two strings,
 * which Render draws. Both methods do nothing until Resize or Reset sets ready.
 */
package com.priririx.squirrelfree.table;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.TextHelper;

import java.text.DecimalFormat;

public class ScoreBoard extends TextHelper
{
    /**
     * Groups thousands with the default locale's separator, so 1234567 formats as "1,234,567"
     * where that separator is a comma.
     */
    private static final DecimalFormat DF = new DecimalFormat( "###,###" );
    private static GameSettings settings;

    public  Rect     rect       = new Rect();
    public  long     score      = 0L;
    public  int      level      = 0;

    private boolean   ready         = false;
    private int       text_size     = 0;

    private String    score_text    = "999";
    private Paint     score_paint   = new Paint();

    private String    level_text    = "999";
    private Paint     level_paint   = new Paint();

    private Paint     render_paint  = new Paint();


    public ScoreBoard ( final GameSettings set_settings )
    {
        setSettings( set_settings );
        score = 0L;

        render_paint.setColor( Color.RED );

        score_paint.setAntiAlias( true );
        score_paint.setColor( settings.color_text_light );
        score_paint.setTextSize( 1f );
        score_paint.setTypeface( font_typeface );
        score_paint.setTextAlign( Align.RIGHT );
        score_paint.setShadowLayer( 0.1f, 0f, GameSettings.render_borderwidth, settings.color_shadow );

        level_paint.setAntiAlias( true );
        level_paint.setColor( settings.color_text_light );
        level_paint.setTextSize( 1f );
        level_paint.setTypeface( font_typeface );
        level_paint.setTextAlign( Align.LEFT );
        level_paint.setShadowLayer( 0.1f, 0f, GameSettings.render_borderwidth, settings.color_shadow );
    }

    public void Resize ( int x, int y, int x2, int y2 )
    {
        rect.set( x, y, x2, y2 );

        // The size is taken from a sample string wide enough for both labels together. The rect is
        // then narrowed by one border width on each side and cut to one text line plus two
        // borders, because Render uses rect.bottom as the text baseline.
        text_size = getFontMaxSize( "Level: 99~~~Score: 999,999,999,999", rect.width(), rect.height() );
        score_paint.setTextSize( text_size );
        level_paint.setTextSize( text_size );

        rect.inset( GameSettings.render_borderwidth, 0  );
        rect.bottom = rect.top + getFontHeight( "99", text_size ) + ( GameSettings.render_borderwidth * 2 );

        ready = true;

        // Fills both strings straight away, showing score 0 and level 1.
        Update( 0L, 1 );
    }

    public void Update ( long set_score, int set_level )
    {
        if ( !ready )     { return; }

        score      = set_score;
        score_text = "Score: " + DF.format( score );

        level      = set_level;
        level_text = "Level: " + Integer.toString( level );
    }

    public void Render ( Canvas canvas )
    {
        if ( !ready )     { return; }

        // Each label is drawn only when its setting is positive. The level is left-aligned at
        // rect.left, and the score is right-aligned at rect.right.
        if ( settings.game_score_maxlimit > 0 )
        {
            canvas.drawText( level_text, rect.left, rect.bottom, level_paint );
        }

        if ( settings.game_score_basevalue > 0 )
        {
            canvas.drawText( score_text, rect.right, rect.bottom, score_paint );
        }
    }

    public static void setSettings( final GameSettings set_settings )
    {
        settings  = set_settings;
    }

    /**
     * Sets the level to 0 rather than 1 and marks the bar ready without recomputing the text size
     * or rect.
     */
    public void Reset()
    {
        score      = 0L;
        score_text = "Score: " + DF.format( score );
        level      = 0;
        level_text = "Level: " + Integer.toString( level );

        ready = true;
    }

    public void Destroy ()
    {
        ready = false;
    }
}
