/*
 * Robolectric tests that check the packaged resources against R. Every field of every nested R
 * class must map back to its own type and entry name. Every resource kind must also really load,
 * inflate or parse. Both tests read through the application's Resources, which are fetched again
 * for each test instance.
 */
package com.appodeal.ads.adapters.mintegral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /**
     * Reads the value of every public static int in one nested R class; callers only loop over the
     * result, so the order getFields returns does not matter.
     */
    private static int[] ids(Class<?> type) throws IllegalAccessException {
        Field[] fields = type.getFields();
        int[] ids = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            ids[i] = fields[i].getInt(null);
        }
        return ids;
    }

    @Test
    public void everyIdNamesItsOwnResource() throws IllegalAccessException {
        int count = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                // For a field such as R.anim.x, the id must report type anim and entry x; an id
                // packaged under the wrong type fails here and shows both names.
                assertEquals(type.getSimpleName() + "/" + field.getName(),
                        resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
                count++;
            }
        }
        // The fixed total catches fields or whole nested classes that go missing from R without
        // any other failure.
        assertEquals(220, count);
        // The apk must hold no entry at this id, so asking for its name throws.
        assertThrows(Resources.NotFoundException.class, () -> resources.getResourceName(0x7f0e0001));
    }

    @Test
    public void everyResourceWorksForItsType() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int id : ids(R.layout.class)) {
            assertNotNull(inflater.inflate(id, null));
        }
        for (int id : ids(R.drawable.class)) {
            assertNotNull(context.getDrawable(id));
        }
        for (int id : ids(R.anim.class)) {
            // A positive duration shows that the anim file was parsed, not merely found.
            assertTrue(AnimationUtils.loadAnimation(context, id).getDuration() > 0);
        }
        for (int id : ids(R.string.class)) {
            assertFalse(context.getString(id).isEmpty());
        }
        for (int id : ids(R.color.class)) {
            // Colors are only fetched; a missing one throws NotFoundException.
            context.getColor(id);
        }
        for (int id : ids(R.dimen.class)) {
            assertTrue(resources.getDimension(id) > 0);
        }
        // The two themes must give different windowIsTranslucent values, so a style whose item
        // values were lost fails even though its id resolves.
        assertTrue(translucent(R.style.mintegral_transparent_theme));
        assertFalse(translucent(R.style.mintegral_reward_theme));

        XmlResourceParser xml = resources.getXml(R.xml.mtg_provider_paths);
        // The empty loop skips the start-document event and any others up to the first element.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("paths", xml.getName());
    }

    private boolean translucent(int style) {
        Resources.Theme theme = resources.newTheme();
        // force is true, so the style's values replace whatever the fresh theme already holds.
        theme.applyStyle(style, true);
        TypedArray values = theme.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            // Returns false when the attribute is absent; the finally block recycles the
            // TypedArray even if the read throws.
            return values.getBoolean(0, false);
        } finally {
            values.recycle();
        }
    }
}
