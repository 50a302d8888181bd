package com.galnerio.fling.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.nornetor.android.display.RenderSurface;
import com.nornetor.android.display.canvas.GameSurfaceView;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.GameEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs the launch activity in Robolectric, feeds the touch script of the system
 * property "script" (a file, or commands separated by ';') through the game view's own touch path,
 * prints which screen shows after each step and saves what the Canvas path draws under
 * target/frames/. Commands: tap X Y, drag X1 Y1 X2 Y2, wait FRAMES, back, shot NAME, dump (the
 * screen's nodes and where they are).
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    static final int WIDTH = 800, HEIGHT = 480, FRAME_MS = 33;

    ActivityController<FlingMainActivity> controller;
    View view;
    GameEngine engine;
    int shots;
    /** The store the game binds; a test may give its own before launch. */
    com.android.vending.billing.UnpaidBillingService store = new com.android.vending.billing.UnpaidBillingService();

    @Test
    public void start() throws Exception {
        String script = System.getProperty("script", "wait 90; shot start");
        if (new File(script).isFile())
            script = new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8);
        launch();
        for (String line : script.split("[;\n]")) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#"))
                continue;
            run(w);
            System.out.println("> " + line.trim() + "  => screen " + screen());
            for (android.content.Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                // A chooser is printed with the intent it offers and that intent's extras.
                android.content.Intent offered = i.hasExtra(android.content.Intent.EXTRA_INTENT)
                        ? i.getParcelableExtra(android.content.Intent.EXTRA_INTENT) : i;
                System.out.println("  started " + i + (offered == i ? "" : " " + offered) + " " + offered.getExtras());
            }
        }
        controller.pause().stop().destroy();
    }

    void launch() throws Exception {
        // The host's part: the device's media player knows every sound file (here ten minutes
        // long, ready at once); Robolectric's stand-in knows none until told, and at the end of
        // each loop of a looping tune it floods the main looper, so no tune ends within a run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The host's part: the device's store app serves billing; here its stand-in, unpaid.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName("com.android.vending", "Billing"), store);
        controller = Robolectric.buildActivity(FlingMainActivity.class).setup();
        // The host's part: the window gets the focus, which makes the activity interactive.
        controller.windowFocusChanged(true);
        idle(5);
        view = find(controller.get().getWindow().getDecorView());
        assertNotNull("game view", view);
        engine = (GameEngine) ((RenderSurface) view).getListener();
        SurfaceHolder holder = ((RenderSurface) view).getSurfaceHolder();
        if (view instanceof GLSurfaceView)
            endGLThread((GLSurfaceView) view);
        ((SurfaceHolder.Callback) view).surfaceCreated(holder);
        ((SurfaceHolder.Callback) view).surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        if (view instanceof GLSurfaceView)
            setUpGL((GLSurfaceView) view, holder);
        idle(5);
        System.out.println("started => screen " + screen());
    }

    /**
     * The host's part of the GL thread: the driver is the view's GL thread. The view's own thread
     * is ended before it has a surface, so it never sets up EGL nor draws, and every frame is the
     * driver's, one after another on this thread.
     */
    static void endGLThread(GLSurfaceView gl) throws ReflectiveOperationException {
        java.lang.reflect.Field field = GLSurfaceView.class.getDeclaredField("mGLThread");
        field.setAccessible(true);
        Object thread = field.get(gl);
        java.lang.reflect.Method exit = thread.getClass().getDeclaredMethod("requestExitAndWait");
        exit.setAccessible(true);
        exit.invoke(thread);
    }

    /** Sets up EGL through the view's own hooks, as its GL thread does once it has a surface. */
    static void setUpGL(GLSurfaceView gl, SurfaceHolder holder) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        EGLConfig config = ((GLSurfaceView.EGLConfigChooser) gl).chooseConfig(egl, display);
        EGLContext context = ((GLSurfaceView.EGLContextFactory) gl).createContext(egl, display, config);
        EGLSurface surface = ((GLSurfaceView.EGLWindowSurfaceFactory) gl).createWindowSurface(egl, display, config, holder);
        egl.eglMakeCurrent(display, surface, surface, context);
        ((GLSurfaceView.Renderer) gl).onSurfaceCreated(currentGL(), config);
        ((GLSurfaceView.Renderer) gl).onSurfaceChanged(currentGL(), WIDTH, HEIGHT);
    }

    void run(String[] w) throws Exception {
        switch (w[0]) {
        case "tap":
            touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
            idle(2);
            touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
            idle(3);
            break;
        case "drag": {
            float x1 = f(w[1]), y1 = f(w[2]), x2 = f(w[3]), y2 = f(w[4]);
            touch(MotionEvent.ACTION_DOWN, x1, y1);
            for (int i = 1; i <= 10; i++) {
                idle(1);
                touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            }
            idle(2);
            touch(MotionEvent.ACTION_UP, x2, y2);
            idle(3);
            break;
        }
        case "wait":
            idle(Integer.parseInt(w[1]));
            break;
        case "back":
            view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle(2);
            view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle(3);
            break;
        case "dump":
            if (engine.getBaseScreen().getCurrentScene() != null)
                dump(engine.getBaseScreen().getCurrentScene(), "");
            break;
        case "world":
            dump((com.nornetor.c.scene.SceneNode) (Object) ((com.nornetor.game.screen.GameScene) engine.getBaseScreen().getCurrentScene()).getWorldState().getLevel(), "W ");
            Object lv = ((com.nornetor.game.screen.GameScene) engine.getBaseScreen().getCurrentScene()).getWorldState().getLevel();
            if (lv instanceof com.nornetor.audio.cue.AbstractBuilding) {
                com.nornetor.audio.cue.AbstractBuilding b = (com.nornetor.audio.cue.AbstractBuilding) lv;
                System.out.println("  B busy=" + b.isBusy() + " units=" + b.getUnits().size() + " travelled=" + b.getTravelled() + " ready=" + b.isReady()
                        + " finished=" + b.isFinished() + " sub=" + b.getResultState() + " hits=" + b.getHitCount() + " fired=" + b.getLauncher().getFireCount() + " ammo=" + b.getLauncher().countAmmo() + " kids=" + b.hasChildren() + " thr=" + java.util.Arrays.toString(b.getDefinition().getThresholds()) + " st=" + b.getState() + " count=" + field(b, "targetCount") + " idle=" + field(b, "idleTicks"));
                com.nornetor.array.ObjectArray near = (com.nornetor.array.ObjectArray) field(b, "nearbyList");
                for (int i = 0; near != null && i < near.size(); i++) {
                    com.nornetor.c.scene.SceneNode t = (com.nornetor.c.scene.SceneNode) near.get(i);
                    System.out.println("  B target " + t.getClass().getSimpleName() + " st=" + t.getState() + " in=" + (t.getParent() != null));
                }
                for (int p = 4; p <= 7; p += 3) {
                    com.nornetor.array.ObjectArray l = b.getPart(p).getChildList();
                    for (int i = 0; l != null && i < l.size(); i++) {
                        com.nornetor.c.scene.SceneNode c = (com.nornetor.c.scene.SceneNode) l.get(i);
                        if (c instanceof com.nornetor.core.util.Checkable && ((com.nornetor.core.util.Checkable) c).isChecked()) System.out.println("  B checked " + p + " " + c.getClass().getSimpleName());
                    }
                }
            }
            break;
        case "shot":
            shot(w.length > 1 ? w[1] : "frame");
            break;
        default:
            throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /**
     * Whether the current screen takes input: the engine drops the input queued before a screen's
     * first frame (BaseScreen.enterScreen raises the engine's flag 32, the next frame flushes).
     */
    boolean takesInput() {
        return !engine.hasAnyFlag(32);
    }

    String screen() {
        AppScreen scene = engine.getBaseScreen() == null ? null : engine.getBaseScreen().getCurrentScene();
        return scene == null ? "none" : scene.getResultCode() + " " + scene.getClass().getSimpleName();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    /**
     * The stand-in GL of the current context. Robolectric's sandbox always loads its own copy of
     * javax.microedition.khronos.opengles.GL, while EGLContext comes from the host's loader, so
     * getGL() is called by reflection rather than linked from this (sandboxed) class.
     */
    static GL10 currentGL() {
        EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        try {
            return (GL10) EGLContext.class.getMethod("getGL").invoke(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the engine's frames here, as the view's GL thread, one after another, with the main
     * looper's UI work between them.
     */
    void idle(int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The host's GL thread: the view's own frame call, on the stand-in GL.
            if (view instanceof GLSurfaceView.Renderer)
                ((GLSurfaceView.Renderer) view).onDrawFrame(currentGL());
            SystemClock.sleep(FRAME_MS);
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a frame through the view's own render call onto a bitmap and saves it. */
    void shot(String name) throws Exception {
        if (!(view instanceof GameSurfaceView)) {
            System.out.println("no Canvas view to draw: the game draws through GL");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        synchronized (((GameSurfaceView) view).getHolder()) {
            ((GameSurfaceView) view).renderTo(new Canvas(bitmap));
        }
        File dir = new File("target/frames");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out);
    }

    /** Prints the screen's nodes, each with its box and its position on the screen. */
    static void dump(com.nornetor.c.scene.SceneNode n, String ind) {
        com.nornetor.c.q.geometry.Box3 b = n.getPath();
        com.nornetor.c.q.matrix.Transform at = n.getBackPaint();
        System.out.println(ind + n.getClass().getSimpleName() + " k=" + n.row() + "/" + n.column() + (n.hasAnyFlag(1024) ? "" : " hidden") + " f2=" + Integer.toHexString(n.getWord(2))
                + (at == null ? "" : " at " + at.getTranslation(0) + "," + at.getTranslation(1) + "," + at.getTranslation(2)) + " st=" + n.getState() + (n instanceof com.nornetor.c.l.effect.Actor ? (n.hasFlag(33554432) ? " T" : "") + " str=" + ((com.nornetor.c.l.effect.Actor) n).getStrength() + "/" + ((com.nornetor.c.l.effect.Actor) n).getMaxStrength() + " " + dbg((com.nornetor.c.l.effect.Actor) n) : "")
                + (b == null ? "" : " box " + b.minX + "," + b.minY + ".." + b.maxX + "," + b.maxY));
        for (int i = 0; i < n.getChildCapacity(); i++)
            if (n.getChildSlot(i) != null)
                dump(n.getChildSlot(i), ind + i + " ");
    }

    static View find(View v) {
        if (v instanceof RenderSurface)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    static float f(String s) {
        return Float.parseFloat(s);
    }

    /**
     * The host's part: Robolectric always gives the sandbox its own copy of
     * javax.microedition.khronos.opengles.GL, while EGLContext (javax., never sandboxed) comes from
     * the host's loader, so the game's own EGLContext.getGL() calls (GlRenderer2.beforeRender)
     * cannot link. This runner leaves GL to the host's loader like the rest of javax.microedition.
     */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return HostConfig.of(super.createClassLoaderConfig(method));
        }
    }

    static class HostConfig extends InstrumentationConfiguration {
        static final String GL = "javax.microedition.khronos.opengles.GL";

        HostConfig(java.util.Map<String, String> translations, java.util.Collection<MethodRef> intercepted,
                java.util.Collection<String> packages, java.util.Collection<String> classes,
                java.util.Collection<String> notAcquired, java.util.Collection<String> packagesNotAcquired,
                java.util.Collection<String> notInstrumented, java.util.Collection<String> packagesNotInstrumented,
                String notInstrumentedRegex) {
            super(translations, intercepted, packages, classes, notAcquired, packagesNotAcquired,
                    notInstrumented, packagesNotInstrumented, notInstrumentedRegex);
        }

        @SuppressWarnings("unchecked")
        static HostConfig of(InstrumentationConfiguration c) {
            try {
                return new HostConfig((java.util.Map<String, String>) field(c, "classNameTranslations"),
                        (java.util.Collection<MethodRef>) field(c, "interceptedMethods"),
                        (java.util.Collection<String>) field(c, "instrumentedPackages"),
                        (java.util.Collection<String>) field(c, "instrumentedClasses"),
                        (java.util.Collection<String>) field(c, "classesToNotAcquire"),
                        (java.util.Collection<String>) field(c, "packagesToNotAcquire"),
                        (java.util.Collection<String>) field(c, "classesToNotInstrument"),
                        (java.util.Collection<String>) field(c, "packagesToNotInstrument"),
                        (String) field(c, "classesToNotInstrumentRegex"));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        static Object field(InstrumentationConfiguration c, String name) throws ReflectiveOperationException {
            java.lang.reflect.Field f = InstrumentationConfiguration.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(c);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return !GL.equals(name) && super.shouldAcquire(name);
        }
    }

    static String dbg(com.nornetor.c.l.effect.Actor a) {
        com.nornetor.c.q.simulation.RigidBody b = a.getEffects();
        com.nornetor.c.l.effect.EntityTemplate t = a.getStats();
        return (t == null ? "-" : t.name + ":" + t.top + ":" + t.right) + (b == null ? " nobody" : " min=" + b.getMinLimit() + " max=" + b.getMaxLimit() + " mass=" + b.getMass());
    }
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = com.nornetor.audio.cue.AbstractBuilding.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            return e.toString();
        }
    }
}
