package com.evveren.module.analystProfile;

import static com.evveren.module.ModulePages.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Properties;
import com.evveren.connection.StandIns;
import com.evveren.module.ModulePages;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.connection.XLoader;

import org.junit.jupiter.api.Test;

/**
 * An Analyst Profile (type 28) saved with the workspace comes back as the same analyst. Fails
 * before the mend of buildSettings, which did not save the expertID.
 */
class AnalystProfileSchemeTest {

    @Test
    void savedSettingsRestoreTheSameAnalyst() throws Exception {
        StandIns.program();
        // Asks for a single row sorted by rank, so get(0) is the top analyst; an empty answer
        // fails the test here.
        XJsonObject top = new XJsonArray(XLoader.loadFromURL(Properties.getURL(Properties.get("TIPRANKS_API_URL", null)
                .append("&call=/Analysts/MSFT&num=1&sort=rank&months=6"), null, null, null), null, false)).get(0);
        AnalystProfileModule profile = ModulePages.open(28, top.getString("expertUID", null));
        XJsonObject saved = profile.getScheme().buildSettings(false);
        ModulePages.close(profile);
        // String.valueOf turns a missing value on either side into "null" instead of throwing, so
        // the mismatch shows in the assertion.
        assertEquals(String.valueOf(top.getString("expertUID", null)), String.valueOf(saved.getString("expertID", null)));

        AnalystProfileModule restored = ModulePages.restore(28, saved);
        assertTrue(texts(restored).contains("Analyst at " + top.getString("firmName", null)), texts(restored));
        ModulePages.close(restored);
    }
}
