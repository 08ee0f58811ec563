package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.beltelio.common.ExpressionHistoryData;
import com.beltelio.supercalcfree.R;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import calc.ui.HistoryAdapter;
import drawable.wrap.DrawableResource;
import inject.DoubleCheck;
import inject.Provider;
import io.file.FileLoadRegistry;
import io.file.FileStreamLoader;

/** The library calls of job 17, DoubleCheck's and the file loaders' rules, and the list adapters. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Each test gets a fresh folder, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Reads the whole stream it is given. */
    private static class TextDecoder implements ResourceDecoder {
        /**
         * The stream is kept so a test can check it was closed after decoding.
         */
        InputStream stream;

        @Override
        public Resource decode(Object source, int width, int height) throws IOException {
            stream = (InputStream) source;
            return new SimpleResource(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }

        @Override
        public String getId() {
            return "text";
        }
    }

    private static class ColorResource extends DrawableResource {
        ColorResource(Drawable drawable) {
            super(drawable);
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public void recycle() {
        }
    }

    private File file(String text) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void libraryCallsDoTheirWork() throws IOException {
        assertEquals("a<br>b<br>", HtmlUtils.toHtmlLineBreaks("a\nb\n"));

        SessionPrefs.incrementSessionCount(context);
        SessionPrefs.incrementSessionCount(context);
        assertEquals(2, SessionPrefs.getSessionCount(context));

        AtomicInteger calls = new AtomicInteger();
        // The supplier runs once. The second get returns the stored 1 without calling it again.
        Provider once = DoubleCheck.wrap(calls::incrementAndGet);
        assertEquals(1, once.get());
        assertEquals(1, once.get());

        File file = file("hello");
        // The cache decoder returns the very File it was given.
        assertSame(file, new FileLoadRegistry().getCacheDecoder().decode(file, 10, 10).get());
        assertEquals("hello", new FileStreamLoader(new TextDecoder()).decode(file, 0, 0).get());

        ColorDrawable red = new ColorDrawable(Color.RED);
        // get returns a new drawable with the same colour, not the wrapped instance.
        Drawable copy = (Drawable) new ColorResource(red).get();
        assertNotSame(red, copy);
        assertEquals(Color.RED, ((ColorDrawable) copy).getColor());
    }

    @Test
    public void doubleCheckWrapsOnceStoresNullAndCatchesRecursion() {
        Provider wrapped = DoubleCheck.wrap(Object::new);
        // Wrapping an already wrapped provider returns it unchanged, and null is refused.
        assertSame(wrapped, DoubleCheck.wrap(wrapped));
        assertThrows(IllegalArgumentException.class, () -> DoubleCheck.wrap(null));

        AtomicInteger calls = new AtomicInteger();
        Provider nothing = DoubleCheck.wrap(() -> {
            calls.incrementAndGet();
            return null;
        });
        // A null result is stored too, so the supplier runs only once.
        nothing.get();
        nothing.get();
        assertEquals(1, calls.get());

        Provider[] recursive = new Provider[1];
        recursive[0] = DoubleCheck.wrap(() -> {
            // calls is already 1 here, so the first invocation re-enters get before it has stored
            // a result. The test expects that to throw IllegalStateException.
            if (calls.incrementAndGet() == 2) {
                recursive[0].get();
            }
            return new Object();
        });
        assertThrows(IllegalStateException.class, recursive[0]::get);
    }

    @Test
    public void fileLoadersCloseTheirStreamAndRefuseWhatTheyCannotRead() throws IOException {
        FileLoadRegistry registry = new FileLoadRegistry();
        // Every registry shares one encoder instance.
        assertSame(registry.getEncoder(), new FileLoadRegistry().getEncoder());
        assertNotNull(registry.getSourceEncoder());
        // The source decoder refuses any stream with an Error, not an exception.
        assertThrows(Error.class, () -> registry.getSourceDecoder().decode(new ByteArrayInputStream(new byte[0]), 1, 1));

        TextDecoder decoder = new TextDecoder();
        new FileStreamLoader(decoder).decode(file("x"), 0, 0);
        // Reading fails because FileStreamLoader closed the stream after decoding.
        assertThrows(IOException.class, () -> decoder.stream.read());
        assertThrows(FileNotFoundException.class,
                () -> new FileStreamLoader(decoder).decode(new File(folder.getRoot(), "missing"), 0, 0));
        // A null drawable is refused at construction.
        assertThrows(NullPointerException.class, () -> new ColorResource(null));
    }

    @Test
    public void adaptersRebindRecycledRows() {
        TutorialAdapter tutorials = new TutorialAdapter(context);
        View row = tutorials.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.p).getVisibility());
        // A recycled row is reused and has to hide the image it showed for the previous entry.
        assertSame(row, tutorials.getView(1, row, null));
        assertEquals(View.GONE, row.findViewById(R.id.p).getVisibility());

        ExpressionHistoryData data = new ExpressionHistoryData();
        data.add("1+1", "2");
        // Newest first, so sind[90] is at index 0 and the display form is "sinD[90]".
        data.add("sind[90]", "1");
        HistoryAdapter history = new HistoryAdapter(context, data);
        View historyRow = history.getView(0, null, null);
        assertEquals("sinD[90]", ((TextView) historyRow.findViewById(R.id.w)).getText().toString());
        // Clicking i in row 1 removes the older entry, "1+1", from the data as well.
        history.getView(1, historyRow, null).findViewById(R.id.i).performClick();
        assertEquals(1, history.getCount());
        assertEquals("sind[90]", data.get(0));
    }
}
