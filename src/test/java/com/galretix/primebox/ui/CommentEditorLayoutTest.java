/*
 * Drives CommentEditorLayout inside the activity_feedback layout: edits in the editor send
 * messages to the layout's Handler and switch a static maxLength between 200 and 15. Wide (CJK)
 * text sets the 15 limit only after enableLengthLimit() and cuts longer text to 15 characters;
 * plain ASCII text brings 200 back.
 */
package com.galretix.primebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.galretix.primebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentEditorLayoutTest {

    @Test
    public void eachEditWithTextSendsMessageAndWideTextIsCutToTheShorterLimit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_feedback);
        CommentEditorLayout layout = activity.findViewById(R.id.comment_editor_layout);
        final List<Integer> messages = new ArrayList<>();
        layout.setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        EditText editor = activity.findViewById(R.id.editor);

        // Whitespace and then empty text give exactly one message, what 12; messages are posted to
        // the main looper, so it is idled before counting.
        editor.setText("  ");
        editor.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(1, messages.size());
        assertEquals(12, (int) messages.get(0));

        // maxLength is a private static field, so it is read by reflection with a null target.
        Field maxLength = CommentEditorLayout.class.getDeclaredField("maxLength");
        maxLength.setAccessible(true);
        editor.setText("你好");
        assertEquals(200, maxLength.getInt(null));
        layout.enableLengthLimit();
        editor.setText("你好");
        assertEquals(15, maxLength.getInt(null));
        // The limit holds the editor: longer wide text is cut to it.
        editor.setText("你好你好你好你好你好你好你好你好你好你好");
        assertEquals(15, layout.getComment().length());
        editor.setText("hello");
        assertEquals(200, maxLength.getInt(null));
        assertTrue(layout.getComment().equals("hello"));
    }
}
