/*
 * Tests the file calls the engine makes on the renderer. "and:" names map to save files in the
 * app's external files folder, and "res:" names map to read-only drawable resources. The calls
 * return counts, handles or status codes directly, while read data is handed to the engine through
 * IFileReadResult. The helpers below read those blocks back from the shadow's readResults. In
 * these tests, handle 0 means an open failed, and a seek returns 0 on success and 1 on failure.
 */
package com.solleza.android.motoxmayhem1lite;

import static com.solleza.android.motoxmayhem1lite.GameHost.engine;
import static com.solleza.android.motoxmayhem1lite.GameHost.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.Environment;

import com.solleza.android.motoxmayhemnative.ShadowNativeInterfaceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's file calls on save files ("and:") and game data ("res:"). */
@RunWith(RobolectricTestRunner.class)
public class GameFilesTest {
	private MotoXMayhemRenderer files;
	private ShadowNativeInterfaceImpl engine;

	@Before
	public void launchGame() {
		MotoXMayhemLite activity = launch().get();
		files = GameHost.renderer(activity);
		engine = engine(activity);
	}

	/**
	 * Returns the most recent block of data handed to the engine.
	 */
	private byte[] lastResult() {
		return engine.readResults.get(engine.readResults.size() - 1);
	}

	/** The lines that IFileGetString hands on until it gives 0, each with its terminating 0. */
	private List<String> lines(int handle) {
		List<String> lines = new ArrayList<String>();
		// Lines are decoded as ISO-8859-1, so each byte becomes exactly one char and a 0xFF byte
		// survives as char 255.
		while (files.IFileGetString(handle) > 0) {
			lines.add(new String(lastResult(), StandardCharsets.ISO_8859_1));
		}
		return lines;
	}

	private void write(String name, String mode, String text) {
		int handle = files.IFileOpen(name, mode);
		// ISO-8859-1 gives one byte per char, so the count written should equal the text length.
		assertEquals(text.length(), files.IFileWrite(text.getBytes(StandardCharsets.ISO_8859_1), handle));
		files.IFileClose(handle);
	}

	@Test
	public void saveFilesAreWrittenAppendedReadSoughtAndDeleted() {
		write("and:save.dat", "wb", "ab\r\ncd");
		write("and:save.dat", "ab", "\nef\rgh");
		// Save files land under Android/data for the package inside external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.solleza.android.motoxmayhem1lite/files/save.dat").isFile());
		assertEquals(1, files.IFileExists("and:save.dat"));
		// The two writes give 6 + 6 = 12 bytes, which shows that append mode kept the first write.
		assertEquals(12, files.IFileGetSize("and:save.dat"));

		int handle = files.IFileOpen("and:save.dat", "rb");
		// The content is ab CR LF cd LF ef CR gh, and it reads back as four lines. So CR LF counts
		// as one break, and a lone LF or a lone CR counts as one break each. Every line ends with
		// its 0.
		assertEquals(Arrays.asList("ab\0", "cd\0", "ef\0", "gh\0"), lines(handle));
		// Origin 0 counts from the start, 1 from the current position and 2 from the end. Seeking
		// to 2 and reading 2 bytes gives the CR LF and leaves the position at 4. Adding 2 moves it
		// to 6, and end minus 2 is 12 - 2 = 10. A request for 10 bytes then returns only the 2
		// that are left.
		assertEquals(0, files.IFileSeek(2, 0, handle));
		assertEquals(2, files.IFileRead(2, handle));
		assertArrayEquals("\r\n".getBytes(), lastResult());
		assertEquals(0, files.IFileSeek(2, 1, handle));
		assertEquals(0, files.IFileSeek(-2, 2, handle));
		assertEquals(2, files.IFileRead(10, handle));
		assertArrayEquals("gh".getBytes(), lastResult());
		files.IFileClose(handle);

		files.IFileDelete("and:save.dat");
		assertEquals(0, files.IFileExists("and:save.dat"));
	}

	@Test
	public void aByte0xFFInASaveFileStaysInItsLine() {
		// A 0xFF byte, which is -1 as a signed Java byte, must not end a line or the file.
		write("and:bytes.dat", "wb", "a\u00ffb\nc");
		assertEquals(Arrays.asList("a\u00ffb\0", "c\0"), lines(files.IFileOpen("and:bytes.dat", "rb")));
	}

	@Test
	public void badModeUnknownHandleAndMissingFileGiveZeroAndSeekOne() {
		// An unknown mode or a missing file gives handle 0.
		assertEquals(0, files.IFileOpen("and:save.dat", "xb"));
		assertEquals(0, files.IFileOpen("and:missing.dat", "rb"));
		assertEquals(0, files.IFileExists("and:missing.dat"));
		assertEquals(0, files.IFileGetSize("and:missing.dat"));
		// Handle 42 was never opened. Reads, line reads and writes on it return 0, and a seek
		// returns 1.
		assertEquals(0, files.IFileRead(4, 42));
		assertEquals(0, files.IFileGetString(42));
		assertEquals(0, files.IFileWrite(new byte[] { 1 }, 42));
		assertEquals(1, files.IFileSeek(0, 0, 42));

		// A handle only allows its own direction: a writer cannot seek or read, and a reader
		// cannot write. Origin 3 is out of range. With nothing written yet, the reader finds no
		// line.
		int writer = files.IFileOpen("and:save.dat", "wb");
		assertEquals(1, files.IFileSeek(0, 0, writer));
		assertEquals(0, files.IFileRead(4, writer));
		int reader = files.IFileOpen("and:save.dat", "rb");
		assertEquals(0, files.IFileWrite(new byte[] { 1 }, reader));
		assertEquals(1, files.IFileSeek(0, 3, reader));
		assertEquals(0, files.IFileGetString(reader));
	}

	@Test
	public void handlesStartAtOneAndTheLowestFreeIsReused() {
		// Handles start at 1. After handle 2 is closed the next open takes 2 again, and the open
		// after that takes 4.
		int first = files.IFileOpen("and:a.dat", "wb");
		int second = files.IFileOpen("and:b.dat", "wb");
		int third = files.IFileOpen("and:c.dat", "wb");
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(first, second, third));
		files.IFileClose(second);
		assertEquals(2, files.IFileOpen("and:b.dat", "ab"));
		assertEquals(4, files.IFileOpen("and:d.dat", "wb"));
	}

	@Test
	public void everyDrawableOpensReadsReadsByLineAndGivesItsSize() throws Exception {
		Resources resources = files.mContext.getResources();
		int bytes0xFF = 0;
		// Every drawable field must be reachable as res:<name>.png and must match its raw resource
		// byte for byte.
		for (Field field : R.drawable.class.getFields()) {
			String name = "res:" + field.getName() + ".png";
			assertEquals(name, 1, files.IFileExists(name));
			byte[] data = readAll(resources.openRawResource(field.getInt(null)));
			assertEquals(name, data.length, files.IFileGetSize(name));

			int handle = files.IFileOpen(name, "rb");
			// Clearing first lets the blocks of this one read be joined and compared. Asking for
			// 10 bytes past the end still returns only the file size.
			engine.readResults.clear();
			assertEquals(name, data.length, files.IFileRead(data.length + 10, handle));
			assertArrayEquals(name, data, join(engine.readResults));
			files.IFileClose(handle);

			handle = files.IFileOpen(name, "rb");
			List<String> lines = lines(handle);
			// The PNG signature has a CR LF after its first four bytes. So every drawable's first
			// line is byte 0x89, then PNG, then the 0 terminator.
			assertEquals(name, "\u0089PNG\0", lines.get(0));
			// Equal 0xFF counts before and after line splitting show that no such byte was dropped
			// or taken as an end. The final total check keeps the test from passing when the
			// drawables hold no 0xFF byte at all.
			assertEquals(name, count0xFF(data), count0xFF(String.join("", lines).getBytes(StandardCharsets.ISO_8859_1)));
			bytes0xFF += count0xFF(data);
			files.IFileClose(handle);
		}
		assertTrue(bytes0xFF > 0);
	}

	@Test
	public void gameDataRefusesWriteModesAndUnknownNames() {
		// res: names cannot be opened for writing, and unknown names fail with 0 for open, exists
		// and size.
		assertEquals(0, files.IFileOpen("res:white.png", "wb"));
		assertEquals(0, files.IFileOpen("res:no_such_art.png", "rb"));
		assertEquals(0, files.IFileExists("res:no_such_art.png"));
		assertEquals(0, files.IFileGetSize("res:no_such_art.png"));
	}

	/**
	 * Reads the stream to its end, then closes it.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Concatenates the blocks in the order they were received.
	 */
	private static byte[] join(List<byte[]> blocks) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] block : blocks) {
			out.writeBytes(block);
		}
		return out.toByteArray();
	}

	private static int count0xFF(byte[] data) {
		int count = 0;
		for (byte b : data) {
			count += (b == (byte) 0xFF) ? 1 : 0;
		}
		return count;
	}
}
