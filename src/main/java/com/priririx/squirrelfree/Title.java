/*
 * Runs the game's title screen on a SurfaceView: it plays a startup sequence of logo, fades and
 * music, routes touches to five sliding menus, and hands the chosen game mode to the parent
 * activity. Setup is lazy: surfaceCreated starts a RenderThread, and Update calls Build on its
 * first pass while ready is false. The ready and destroyed flags gate Update, Render and touch
 * handling. Update, Render, Build and StopThread are synchronized on this view. StopThread saves
 * the music position and releases the player, and StartThread recreates it from that position.
 */
package com.priririx.squirrelfree;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.GradientButton;
import com.priririx.squirrelfree.helpers.ScreenWipe;
import com.priririx.squirrelfree.helpers.TextHelper;
import com.priririx.squirrelfree.helpers.TouchEvent;
import com.priririx.squirrelfree.table.LogoScreen;
import com.priririx.squirrelfree.table.Menu;
import com.priririx.squirrelfree.table.RotatingBackground;

/**
 * Update, Render, Build and StopThread all lock this instance, so none of them runs while another
 * is running on the same view.
 */
public class Title extends SurfaceView implements SurfaceHolder.Callback {

    /* Private Variables */
        //Core
        private RunPoint parent; //For messaging with the main screen
        /**
         * Filled with 0, 0, width, height in Build and passed to every Resize; surfaceChanged does
         * not refresh it, so the layout keeps the size the view had when Build ran.
         */
        public Rect rect = new Rect(); //The current screen resolution
        public boolean quitting = false;
        public boolean submenu_open = false; //Used to know if a submenu is open or not
        /**
         * False until Build finishes. While it is false, Update calls Build, and Render and
         * onTouchEvent do nothing. It is cleared again at the game hand-off.
         */
        public boolean ready = false; //Used to control render threads
        /**
         * Set by StopThread and by the game hand-off, and cleared by StartThread; while true,
         * Update and Render skip all work.
         */
        public boolean destroyed = false; //Used when not requiring rendering
        private RenderThread thread = null;
        private Resources resources = null;
        private TouchEvent touch = null;
        //Background
        private RotatingBackground background;
        private LogoScreen logoscreen;
        //Menu
        private Menu menu_main;
        private Menu menu_standard;
        private Menu menu_special;
        private Menu menu_timed;
        private Menu menu_settings;
        //GameSettings and Helpers
        private GameSettings settings = null;
        private ScreenWipe wipe;
        //Misc
        private boolean launch = false;
        /**
         * True once the logo has released, or from the start when the skipintro extra is set.
         */
        private boolean launch_shownlogo = false;
        /**
         * One-pass flag between the fade-in over the logo and the fade-away that reveals the
         * menus.
         */
        private boolean launch_secondfade = false;
        /**
         * Becomes true once, when the intro ends; from then on the music may start, both in Update
         * and when StartThread recreates the player.
         */
        private boolean launch_complete = false;
        /**
         * Mode string stored by Launch and passed unchanged to parent.GameRequest.
         */
        private String launch_mode = "beginner";
        private DisplayMetrics displaymetrics = new DisplayMetrics();
        private Typeface board_main_font;
        private MediaPlayer musicplayer;
        /**
         * Saved by StopThread and restored with seekTo when the player is recreated, so music
         * resumes where it stopped.
         */
        private int musicposition = 0;
        /**
         * Holds the whichPressed result for the menu being checked; each menu maps -1 to the
         * Facebook request.
         */
        private int t_int = 0; //Used for tracking the pressed menu item
        /**
         * Reused for each menu, but every menu gets a freshly allocated array, so later
         * assignments do not touch earlier menus.
         */
        private String[] t_string_array; //Array used to quickly build menus
        private Paint paint_text = new Paint(); //Used for text rendering

    /* Default Functions */
        public Title(RunPoint set_parent) {
            super(set_parent);
            parent = set_parent;
            ready = false;
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
            // Registering this view as the callback is what lets surfaceCreated start the render
            // thread.
            getHolder().addCallback(this);
        }
        /**
         * Size changes are ignored; menus and background keep the bounds set in Build.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
        public void surfaceCreated(SurfaceHolder holder) {
            StartThread();
        }
        /**
         * Nothing is stopped here; the thread and music player are released only through
         * StopThread.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
        public boolean onTouchEvent(MotionEvent event) {
            // Build creates touch, so it is null until ready is set; this check also keeps it from
            // being used too early. Events before that are consumed and dropped, because true is
            // returned anyway.
            if (ready) //So it isn't triggered during setup
                touch.Event(event);
            return true;
        }

    /* Class Functions */
        //Used to handle data heavy creation
        public synchronized void Build() {

            //Setup
            touch = new TouchEvent();
            resources = getResources();

            //Setup Settings
            parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            settings = new GameSettings("beginner",
                    resources,
                    displaymetrics.densityDpi);
            // Saved preferences are loaded before the settings menu toggles below read Sound,
            // Music and Popups.
            settings.LoadPrefs(parent);

            //Setup Font
            board_main_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/ARNORG__.TTF");
            // TextHelper.setFont is a static call, so the font applies to everything drawn through
            // TextHelper, not only this screen.
            TextHelper.setFont(board_main_font);

            //Setup Background
            background = new RotatingBackground(settings, resources);
            logoscreen = new LogoScreen(settings, resources);
            wipe = new ScreenWipe();
            paint_text.setColor(Color.BLACK);
            paint_text.setTextAlign(Paint.Align.CENTER);

            //Create Items
            rect.set(0, 0, getWidth(), getHeight());
            background.Resize(rect.left, rect.top, rect.right, rect.bottom);
            logoscreen.Resize(rect.left, rect.top, rect.right, rect.bottom);

            //Menu Main
            t_string_array = new String[5];
            t_string_array[0] = "Classic Modes";
            t_string_array[1] = "Special Modes";
            t_string_array[2] = "Timed Modes";
            t_string_array[3] = "Options";
            t_string_array[4] = "How to Play";
            // Item positions are the indices whichPressed returns, and Update branches on them (0
            // Classic through 4 How to Play). Reordering this array means changing those branches
            // too.
            menu_main = new Menu(settings, resources, t_string_array, true);
            //Menu Standard Modes
            t_string_array = new String[4];
            t_string_array[0] = "Beginner";
            t_string_array[1] = "Normal";
            t_string_array[2] = "Master";
            t_string_array[3] = "Back";
            menu_standard = new Menu(settings, resources, t_string_array, true);
            //Menu Special Modes
            t_string_array = new String[4];
            t_string_array[0] = "Zen";
            t_string_array[1] = "Endless";
            t_string_array[2] = "Rush";
            t_string_array[3] = "Back";
            menu_special = new Menu(settings, resources, t_string_array, true);
            //Menu Timed Modes
            t_string_array = new String[4];
            t_string_array[0] = "30 Seconds";
            t_string_array[1] = "60 Seconds";
            t_string_array[2] = "120 Seconds";
            t_string_array[3] = "Back";
            menu_timed = new Menu(settings, resources, t_string_array, true);
            //Menu Settings
            t_string_array = new String[4];
            t_string_array[0] = "Sound: ";
            t_string_array[1] = "Music: ";
            t_string_array[2] = "Score Popups: ";
            t_string_array[3] = "Back";
            menu_settings = new Menu(settings, resources, t_string_array, true);
            //Resize/Position Menus
            menu_main.Resize(rect.left,rect.top,rect.right,rect.bottom, 5);
            menu_standard.Resize(rect.left,rect.top,rect.right,rect.bottom, 5);
            menu_special.Resize(rect.left,rect.top,rect.right,rect.bottom, 5);
            menu_timed.Resize(rect.left,rect.top,rect.right,rect.bottom, 5);
            menu_settings.Resize(rect.left,rect.top,rect.right,rect.bottom, 5);
            // Indices 0 to 2 match Sound, Music and Score Popups in the array above, so each
            // toggle shows the loaded setting.
            menu_settings.ToggleButton(0,"On","Off",settings.Sound());
            menu_settings.ToggleButton(1,"On","Off",settings.Music());
            menu_settings.ToggleButton(2,"On","Off",settings.Popups());

            //Fade in and start music
            wipe.FadeAway(350);
            Bundle extras = parent.getIntent().getExtras();
            // With skipintro, launch_shownlogo is already true and the logo never shows. Once this
            // fade ends, the first intro check in Update sets launch_complete and starts the
            // music.
            if (extras != null && extras.getBoolean("skipintro")) {
                //Skip the logo intro
                launch_shownlogo = true;
            } else
                logoscreen.Show(2500);
            // Closes every submenu at once and opens the main menu, without slide animations.
            ResetMenus();
            musicposition = 0;
            musicplayer = MediaPlayer.create(getContext(), R.raw.music_title);
            musicplayer.setLooping(true);
            musicplayer.seekTo(musicposition);
            // On the first Build, launch_complete is still false, so the music does not start
            // here; Update starts it when the intro ends.
            if (launch_complete && settings.Music())
                musicplayer.start();

            //Enable engaged Render Loop
            ready = true;

        }
        /**
         * Called repeatedly. It builds on the first pass, then advances touch, logo, background
         * and wipe before handling the intro, menus and launch. With a logo, the passes run like
         * this: the logo releases and a fade-in starts; that fade ends, so a fade-away starts and
         * the logo is hidden; that fade ends, so the intro completes and the music starts.
         */
        public synchronized void Update() {
            if (destroyed == false) {
                if (ready) {
                    //Update Touch Event
                    touch.Update();

                    //Update stuff
                    logoscreen.Update();
                    // The logo and background advance on every pass, even while a wipe is running.
                    background.Update();
                    //Update wipe/logo adjacent elements
                    if (wipe.active) {
                        wipe.Update();
                    }
                    else {
                        //Manage the intro/logo
                        /*
                        Order of events at startup:
                        1. Launch LogoScreen, music prepared to launch
                        2. Once LogoScreen releases, ScreenWipe starts
                        3. Once ScreenWipe finishes, Menu shows
                        4. With "skipintro", start #1 without logo
                         */
                        if (!launch_secondfade && launch_shownlogo && !launch_complete)  {
                            launch_complete = true;
                            if (settings.Music()) {
                                musicplayer.start(); //Begin music after intro done
                            }
                        }
                        // Reached when the fade-in over the logo has finished. It fades the screen
                        // back and hides the logo, and clears the flag so this happens once.
                        if (launch_secondfade) {
                            launch_secondfade = false;
                            wipe.FadeAway(350);
                            logoscreen.Hide();
                        }
                        // The logo's release flag moves the intro to its fade-in; launch_shownlogo
                        // makes sure this fires only once.
                        if (!launch_shownlogo && logoscreen.release) {
                            launch_shownlogo = true;
                            launch_secondfade = true;
                            wipe.FadeIn(350);
                        }
                        //Handle Title elements
                        if (!logoscreen.showing) {
                            if (launch) {
                                //Wait for the parent to tell us it's free
                                if (!parent.isWaiting()) {
                                    // ready and destroyed are set before GameRequest, so later
                                    // Update and Render calls do nothing for this screen.
                                    ready = false; //Turn off Render Loop
                                    launch = false;
                                    destroyed = true;
                                    parent.GameRequest(launch_mode);
                                }
                            } else {
                                //Update menu
                                menu_main.Touch(touch);
                                if (menu_main.isPressed()) {
                                    t_int = menu_main.whichPressed();
                                    if (t_int == 0) { //Standard modes
                                        menu_main.SlideClose();
                                        menu_standard.SlideOpen();
                                        submenu_open = true;
                                    }
                                    else if (t_int == 1) { //Special modes
                                        menu_main.SlideClose();
                                        menu_special.SlideOpen();
                                        submenu_open = true;
                                    }
                                    else if (t_int == 2) { //Timed modes
                                        menu_main.SlideClose();
                                        menu_timed.SlideOpen();
                                        submenu_open = true;
                                    }
                                    else if (t_int == 3) { //Settings
                                        menu_main.SlideClose();
                                        menu_settings.SlideOpen();
                                        submenu_open = true;
                                        parent.TrackEvent("Menus", "Settings", "Title",0);
                                    }
                                    else if (t_int == 4) { //How to Play
                                        // Help opens without sliding the menus, so button 4 is
                                        // unhighlighted here to leave the main menu as it was.
                                        parent.HelpRequest("play","Menus","Help","Title",0);
                                        //Un-highlight the how to play button
                                        menu_main.UnhighlightButton(4);
                                    }
                                    else if (t_int == -1) { //Facebook
                                        parent.FacebookRequest();
                                    }
                                }
                                menu_standard.Touch(touch);
                                if (menu_standard.isPressed()) {
                                    t_int = menu_standard.whichPressed();
                                    if (t_int == 0) { //Beginner Mode
                                        Launch("beginner");
                                        parent.TrackEvent("Menus", "Beginner","",0);
                                    }
                                    else if (t_int == 1) { //Normal Mode
                                        Launch("normal");
                                        parent.TrackEvent("Menus", "Normal","",0);
                                    }
                                    else if (t_int == 2) { //Master Mode
                                        Launch("master");
                                        parent.TrackEvent("Menus", "Master","",0);
                                    }
                                    else if (t_int == 3) { //Back
                                        // Slides whichever submenu is open closed and slides the
                                        // main menu back in.
                                        ResetMenusSlide();
                                    }
                                    else if (t_int == -1) { //Facebook
                                        parent.FacebookRequest();
                                    }
                                }
                                menu_special.Touch(touch);
                                if (menu_special.isPressed()) {
                                    t_int = menu_special.whichPressed();
                                    if (t_int == 0) { //Zen Mode
                                        // Special and timed entries do not launch a game; each one
                                        // calls parent.NagRequest and logs the chosen mode.
                                        parent.NagRequest();
                                        parent.TrackEvent("Menus", "Zen","",0);
                                    }
                                    else if (t_int == 1) { //Endless Mode
                                        parent.NagRequest();
                                        parent.TrackEvent("Menus", "Endless","",0);
                                    }
                                    else if (t_int == 2) { //Rush Mode
                                        parent.NagRequest();
                                        parent.TrackEvent("Menus", "Rush","",0);
                                    }
                                    else if (t_int == 3) { //Back
                                        ResetMenusSlide();
                                    }
                                    else if (t_int == -1) { //Facebook
                                        parent.FacebookRequest();
                                    }
                                }
                                menu_timed.Touch(touch);
                                if (menu_timed.isPressed()) {
                                    t_int = menu_timed.whichPressed();
                                    if (t_int == 0) { //Timed Mode 1
                                        parent.NagRequest();
                                        parent.TrackEvent("Menus", "Timed Mode 1","",0);
                                    }
                                    else if (t_int == 1) { //Timed Mode 2
                                        parent.NagRequest();
                                        parent.TrackEvent("Menus", "Timed Mode 2","",0);
                                    }
                                    else if (t_int == 2) { //Timed Mode 3
                                        parent.NagRequest();
                                        parent.TrackEvent("Menus", "Timed Mode 3","",0);
                                    }
                                    else if (t_int == 3) { //Back
                                        ResetMenusSlide();
                                    }
                                    else if (t_int == -1) { //Facebook
                                        parent.FacebookRequest();
                                    }
                                }
                                menu_settings.Touch(touch);
                                if (menu_settings.isPressed()) {
                                    t_int = menu_settings.whichPressed();
                                    if (t_int == 0) { //Toggle sound
                                        // The setting is toggled first, and the new value picks
                                        // which event is tracked.
                                        settings.ToggleSound();
                                        if (settings.Sound())
                                            parent.TrackEvent("Menus", "Sound On","Title",0);
                                        else
                                            parent.TrackEvent("Menus", "Sound Off","Title",0);
                                    }
                                    else if (t_int == 1) { //Toggle music
                                        settings.ToggleMusic();
                                        if (settings.Music()) {
                                            // The isPlaying checks keep start and pause from being
                                            // called when the player is already in that state.
                                            if (!musicplayer.isPlaying())
                                                musicplayer.start();
                                            parent.TrackEvent("Menus", "Music On","Title",0);
                                        }
                                        else {
                                            if (musicplayer.isPlaying())
                                                musicplayer.pause();
                                            parent.TrackEvent("Menus", "Music Off","Title",0);
                                        }
                                    }
                                    else if (t_int == 2) { //Toggle score popups
                                        settings.TogglePopups();
                                        if (settings.Popups())
                                            parent.TrackEvent("Menus", "Popups On","Title",0);
                                        else
                                            parent.TrackEvent("Menus", "Popups Off","Title",0);
                                    }
                                    else if (t_int == 3) { //Back
                                        ResetMenusSlide();
                                    }
                                    else if (t_int == -1) { //Facebook
                                        parent.FacebookRequest();
                                    }
                                }
                                // Menus advance after all touch handling, so a SlideOpen or
                                // SlideClose from this pass starts animating on the same pass.
                                menu_main.Update();
                                menu_standard.Update();
                                menu_special.Update();
                                menu_timed.Update();
                                menu_settings.Update();
                            }
                        }
                    }
                }
                else {
                    //Build on the first update
                    Build();
                }
            }
        }
        /**
         * Draws back to front: background, menus, then logo, with the wipe last so it covers
         * everything. The background and menus are skipped while the logo shows.
         */
        public synchronized void Render(Canvas canvas) {
            if (ready && !destroyed) {
                //Render non-Logo elements
                if (!logoscreen.showing) {
                    background.Render(canvas);
                    menu_main.Render(canvas);
                    menu_standard.Render(canvas);
                    menu_special.Render(canvas);
                    menu_timed.Render(canvas);
                    menu_settings.Render(canvas);
                }
                //Render Logo elements
                logoscreen.Render(canvas);
                //Render elements needing to be on top
                wipe.Render(canvas);
            }
        }
        /**
         * Only arms the launch and starts a 350-step fade-in; the hand-off happens later in
         * Update, once the wipe is done and parent.isWaiting returns false.
         */
        public void Launch(String mode) {
            //Launch a game mode
            launch = true;
            launch_mode = mode;
            wipe.FadeIn(350);
        }
        /**
         * Instant version, used by Build; ResetMenusSlide below is the animated version used by
         * Back buttons.
         */
        public void ResetMenus() {
            //Return menus to the base state (show only main menu)
            submenu_open = false;
            menu_standard.Close();
            menu_special.Close();
            menu_timed.Close();
            menu_settings.Close();
            menu_main.Open();
        }
        public void ResetMenusSlide() {
            //Return menus to the base state (show only main menu)
            submenu_open = false;
            // Only open submenus get SlideClose, so closed ones are left alone.
            if (menu_standard.open) menu_standard.SlideClose();
            if (menu_special.open) menu_special.SlideClose();
            if (menu_timed.open) menu_timed.SlideClose();
            if (menu_settings.open) menu_settings.SlideClose();
            menu_main.SlideOpen();
        }
        /**
         * Called from surfaceCreated. Before the first Build, settings is null, so only the thread
         * starts and Build creates the player. Later calls recreate the player that StopThread
         * released, seek to the saved position and resume only if the intro finished and music is
         * on.
         */
        public void StartThread() {
            // A new RenderThread is made on every call, replacing the reference to any earlier
            // one.
            thread = new RenderThread(getHolder(), this);
            thread.startThread();
            destroyed = false;
            if (settings != null) { //Recreate the music player when already built
                musicplayer = MediaPlayer.create(getContext(), R.raw.music_title);
                musicplayer.setLooping(true);
                musicplayer.seekTo(musicposition);
                if (launch_complete && settings.Music())
                    musicplayer.start();
            }
        }
        /**
         * isparentfinishing is passed straight to the render thread. destroyed is set afterwards
         * so rendering is skipped until StartThread runs again. It locks like Update, so the player
         * is not released in the middle of an update.
         */
        public synchronized void StopThread(boolean isparentfinishing) {
            // The player is null only if Build has not run yet; otherwise its position is saved
            // before release so StartThread can seek back to it.
            if (musicplayer != null) {
                musicposition = musicplayer.getCurrentPosition();
                musicplayer.release();
            }
            thread.stopThread(isparentfinishing);
            destroyed = true;
        }
        /**
         * Frees background and logo resources and clears GradientButton's static cache, which
         * other screens using that class share.
         */
        public void DestroyResources() {
            background.Destroy();
            logoscreen.Destroy();
            GradientButton.clearCache();
        }
}
