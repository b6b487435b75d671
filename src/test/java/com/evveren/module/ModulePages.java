package com.evveren.module;

import com.evveren.connection.StandIns;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.object.XString;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test harness for the module jobs: the program started on the stand-ins (StandIns), a module
 * opened the way the menus open it, and the text its page shows.
 */
public final class ModulePages {
    private static final Map<Module, ViewFrame> FRAMES = new ConcurrentHashMap<>();

    private ModulePages() {
    }

    /** Opens module type for arg in the active view, as the menus do, and waits until it is built. */
    public static <T extends Module> T open(int type, Object arg) throws Exception {
        StandIns.program();
        return built(type, OneModule.get().addModule(type, arg, null));
    }

    /** Opens module type with these settings (null: none saved), as a saved workspace is restored. */
    public static <T extends Module> T restore(int type, XJsonObject settings) throws Exception {
        StandIns.program();
        return built(type, OneModule.get().control.active.addModule(type, settings, false, null));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Module> T built(int type, ViewFrame frame) {
        StandIns.waitFor(() -> !frame.module.isLoading(), "module " + type + " built");
        FRAMES.put(frame.module, frame);
        return (T) frame.module;
    }

    /** Closes the module's frame, as its close button does. */
    public static void close(Module module) {
        ViewFrame frame = FRAMES.remove(module);
        if (frame != null) frame.onAction(new XString("close"), null, null);
    }

    /** The texts of a component and of all it shows, one per line. */
    public static String texts(XComponent root) {
        StringBuilder sb = new StringBuilder();
        for (XComponent component : find(root, XComponent.class))
            if (component.getText() != null) sb.append(component.getText()).append('\n');
        return sb.toString();
    }

    /** The components of a type that root shows, root included, found through the Swing tree. */
    public static <T> List<T> find(XComponent root, Class<T> type) {
        List<T> found = new ArrayList<>();
        walk(root.getNative(), type, found);
        return found;
    }

    private static <T> void walk(Component component, Class<T> type, List<T> found) {
        try {
            Method owner = component.getClass().getMethod("getXComponent");
            owner.setAccessible(true);
            Object x = owner.invoke(component);
            if (type.isInstance(x)) found.add(type.cast(x));
        } catch (ReflectiveOperationException e) {
            // a plain Swing component
        }
        if (component instanceof Container)
            for (Component child : ((Container) component).getComponents()) walk(child, type, found);
    }

    /** A short primary click at x, y. */
    public static XEvent click(int x, int y) {
        XEvent event = new XEvent();
        event.x = x;
        event.y = y;
        event.isShort = true;
        return event;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
