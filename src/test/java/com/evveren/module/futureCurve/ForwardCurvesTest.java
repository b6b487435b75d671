/*
 * Opens the forward-curve modules in the program started by StandIns and inspects their private
 * state through reflection. The futures curve module (type 40) keeps one list of contract fields
 * per entry in RANGES and points its table at the chosen list. One test checks those lists and the
 * range switch; another checks that a new symbol dirties the module's components only on the Swing
 * thread. The last test opens the Currencies module (type 35) and loads its second tab.
 */
package com.evveren.module.futureCurve;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.StandIns;
import com.evveren.module.currency.CurrencyModule;
import com.evveren.module.currency.currencies.ForwardCurves;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XArray;
import com.fendafen.object.XString;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Futures Forward Curves (type 40) and the Currencies module's Forward Curves tab, on the curves of the web stand-in. */
class ForwardCurvesTest {

    @BeforeAll
    static void start() throws Exception {
        StandIns.program();
    }

    /**
     * Reads a field declared on the object's own class, not an inherited one, and casts it to
     * whatever type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    @Test
    void futuresCurveHasTwelveMonthsForEachRangeAndTheTableFollowsTheChosenRange() throws Exception {
        FutureCurveModule module = (FutureCurveModule) OneModule.get().addModule(40, "F:CL", null).module;
        waitFor(() -> !module.isLoading(), "the curves module");
        XArray<XArray<FutureTable.Field>> fields = field(module, "fields");
        FutureTable table = field(module, "table");
        // The wait covers the last range; each range is then expected to hold twelve contracts.
        waitFor(() -> table.fields != null && !fields.get(FutureCurveModule.RANGES.length - 1).isEmpty(), "the curves of F:CL");
        for (int i = 0; i < FutureCurveModule.RANGES.length; i++)
            assertEquals(12, fields.get(i).size(), FutureCurveModule.RANGES[i].toString());
        assertTrue(fields.get(0).get(0).price > 0);
        // "duration:4" selects the fifth range. The table must then show that range's very list
        // (an identity check), and the chart must show its curve.
        module.onAction(new XString("duration:4"), null, null);
        assertTrue(table.fields == fields.get(4));
        assertTrue(module.chart.visible[4]);
    }

    /**
     * Wraps reflection errors in AssertionError so the lookup can run inside a waitFor condition.
     * The Object cast makes String.valueOf take its Object overload, so a null symbol becomes
     * "null" instead of failing.
     */
    private static String chartSymbol(FutureCurveModule module) {
        try {
            return String.valueOf((Object) field(module.chart, "symbol"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Fails before the mend of setSymbol, which laid the module out on a pool thread (it froze with the symbol box). */
    @Test
    void aNewSymbolRedrawsTheCurvesOnTheSwingThreadOnly() throws Exception {
        FutureCurveModule module = (FutureCurveModule) OneModule.get().addModule(40, "F:CL", null).module;
        waitFor(() -> !module.isLoading(), "the curves module");
        FutureTable table = field(module, "table");
        waitFor(() -> table.fields != null, "the curves of F:CL");
        List<String> offSwing = new CopyOnWriteArrayList<>();
        // Records by class name every dirty region reported off the event dispatch thread for a
        // component inside the module, then handles the region as usual.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread() && SwingUtilities.isDescendingFrom(c, module.getNative()))
                    offSwing.add(c.getClass().getName());
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            module.setSymbol(new XString("F:GC"));
            waitFor(() -> table.fields != null && "F:GC".equals(chartSymbol(module)), "the curves of F:GC");
        } finally {
            // Passing null drops the custom manager so that Swing creates its default one again
            // for later work.
            RepaintManager.setCurrentManager(null);
        }
        // An empty list means the new symbol's curves were laid out and repainted only on the
        // event dispatch thread.
        assertEquals(List.of(), offSwing);
    }

    @Test
    void currencyModuleHasTheForwardCurvesTab() throws Exception {
        CurrencyModule module = (CurrencyModule) OneModule.get().addModule(35, null, null).module;
        waitFor(() -> !module.isLoading(), "the currencies module");
        // There are two tabs, and the second is the Forward Curves tab.
        assertEquals(2, module.tabs.size());
        ForwardCurves curves = (ForwardCurves) module.tabs.get(1);
        module.tabs.setCheckedIndex(1);
        // Firing the "tabs" action after checking index 1 makes the module show and load the
        // curves tab.
        module.onAction(new XString("tabs"), module.tabs, null);
        XArray<XArray<?>> fields = field(curves, "fields");
        // Waits on the first and tenth lists; the first is then expected to hold twelve points.
        waitFor(() -> !fields.get(0).isEmpty() && !fields.get(9).isEmpty(), "the forward curves");
        assertEquals(12, fields.get(0).size());
    }
}
