/*
 * Captures what Ticker.main and MonthCode.main print by swapping System.out for a buffer, then
 * compares the lines with lists built here.
 */
package com.evveren.connection.cqg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The developer mains of Ticker and MonthCode print their symbol conversions. */
class SymbolMainsTest {

    private static List<String> run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The buffer stream autoflushes and writes UTF-8, and the finally block restores the real
        // stream even if the main throws.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        // \R splits on any line ending, and split drops the trailing empty string left by the
        // final newline.
        return List.of(buffer.toString(StandardCharsets.UTF_8).split("\\R"));
    }

    @Test
    void tickerPrintsTheOrderedFormsAndTheRoot() {
        assertEquals(List.of("NGE25Z", "NGEZ25", "NGE"), run(() -> Ticker.main(new String[0])));
    }

    @Test
    void monthCodePrintsTheCodesAndTenYearsOfContracts() {
        List<String> expected = new ArrayList<>();
        String codes = "FGHJKMNQUVXZ";
        for (int m = 1; m <= 12; m++)
            expected.add(m + "=" + codes.charAt(m - 1));
        Calendar now = Calendar.getInstance();
        int n = 1;
        // Contracts start at the current month of the current year and run to December nine years
        // later, numbered from 1. If it is now March, that year gives 10 contracts starting with
        // code H, then 9 * 12 more follow, 118 in all.
        for (int year = now.get(Calendar.YEAR); year < now.get(Calendar.YEAR) + 10; year++)
            for (int m = year == now.get(Calendar.YEAR) ? now.get(Calendar.MONTH) + 1 : 1; m <= 12; m++)
                expected.add(n++ + "=CLE" + codes.charAt(m - 1) + String.format("%02d", year % 100));
        assertEquals(expected, run(() -> MonthCode.main(new String[0])));
    }
}
